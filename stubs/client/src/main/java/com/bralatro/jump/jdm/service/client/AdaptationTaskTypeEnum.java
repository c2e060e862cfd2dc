// Stand-in for the workflow service client API class of the same name (the original cannot be had).
package com.bralatro.jump.jdm.service.client;

/**
 * The type of an adaptation task.
 */
public enum AdaptationTaskTypeEnum {
	CHANNEL_JUMP, DEVICE_JUMP, CHANNEL_PACKAGING, PORTABILITY_ASSESSEMENT, PROFESSIONAL_SERVICES, LOCALIZATION,
	QUALITY_ASSURANCE, PERSONALIZATION
}
