// Stand-in for the workflow service client API class of the same name (the original cannot be had).
package com.bralatro.jump.jdm.service.client;

/**
 * An action that the caller may take on a task now.
 */
public enum AdaptationTaskActionEnum {
	START, ASSIGN, EFFORT, COMPLETE_DEVICE_JUMP, COMPLETE_CHANNEL_JUMP, COMPLETE_COMPOSITE
}
