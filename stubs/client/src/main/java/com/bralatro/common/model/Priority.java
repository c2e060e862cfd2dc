// Stand-in for the maker's common model class of the same name (the original cannot be had).
package com.bralatro.common.model;

/**
 * The priority of a task.
 */
public enum Priority {
	HIGH, MEDIUM, LOW
}
