// Stand-in for the workflow service client API class of the same name (the original cannot be had).
package com.bralatro.jump.jdm.service.client;

/**
 * The content platform of a personalization task.
 */
public enum AdaptationTaskPlatformTypeEnum {
	WALLPAPER, RINGTONE, SCREENSAVER, VIDEO
}
