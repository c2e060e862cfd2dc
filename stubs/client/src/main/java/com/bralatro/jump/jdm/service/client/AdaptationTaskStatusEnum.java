// Stand-in for the workflow service client API class of the same name (the original cannot be had).
package com.bralatro.jump.jdm.service.client;

/**
 * The status of an adaptation task.
 */
public enum AdaptationTaskStatusEnum {
	QUEUED, WORKING, CANCELLED, COMPLETED, FINISHED, REASSIGNED, PENDING
}
