/*
 * Turns adaptation task data into display text and icons for the workflow UI. Status, type and
 * priority values map to resource keys, and UIWorkflowPlugin supplies the localized text or image;
 * unmatched values get the "unknown" key or a null image. The format methods build labels for
 * tasks, applications, sources, targets, channels, users, dates and durations, joining optional
 * parts with commas. formatTask combines several of the others into one line. All methods are
 * static, and the only state they share is the two-slot argument array used by
 * formatApplicationName.
 */
package com.bralatro.common.ui.workflow.util;

import com.bralatro.common.model.Priority;
import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.eclipse.core.util.StringUtils;
import com.bralatro.jump.jdm.service.client.AdaptationTaskDTO;
import com.bralatro.jump.jdm.service.client.AdaptationTaskLightDTO;
import com.bralatro.jump.jdm.service.client.AdaptationTaskPlatformTypeEnum;
import com.bralatro.jump.jdm.service.client.AdaptationTaskStatusEnum;
import com.bralatro.jump.jdm.service.client.AdaptationTaskTypeEnum;
import com.bralatro.jump.jdm.service.client.AdaptationUserDTO;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

public class Formatter {
	
	/**
	 * Argument slots for the two-value application pattern; each formatApplicationName call
	 * overwrites both entries before formatting.
	 */
	private static Object[] _twoFormat = new Object[2];

	/**
	 * Only the queued, working and completed states get a child progress suffix, and only when the
	 * total is positive: working with 2 of 5 children done gives the working text plus " (2/5)". A
	 * null or unlisted status falls back to the "unknown" key, and the constant-first equals calls
	 * make null input harmless.
	 */
	public static String getStatusText(AdaptationTaskStatusEnum s, int childTaskCountCompleted, int childTaskCountTotal) {
		String key = "unknown";
		String suffix = "";
		if (AdaptationTaskStatusEnum.QUEUED.equals(s)) {
			key = "status.queued";
			suffix = (childTaskCountTotal > 0) ? (" (" + childTaskCountCompleted + "/" + childTaskCountTotal + ")") : ""; 
		} else if (AdaptationTaskStatusEnum.WORKING.equals(s)) {
			key = "status.working";
			suffix = (childTaskCountTotal > 0) ? (" (" + childTaskCountCompleted + "/" + childTaskCountTotal + ")") : ""; 
		} else if (AdaptationTaskStatusEnum.CANCELLED.equals(s)) {
			key = "status.cancelled";
		} else if (AdaptationTaskStatusEnum.COMPLETED.equals(s)) {
			key = "status.completed";
			suffix = (childTaskCountTotal > 0) ? (" (" + childTaskCountCompleted + "/" + childTaskCountTotal + ")") : ""; 
		} else if (AdaptationTaskStatusEnum.FINISHED.equals(s)) {
			key = "status.finished";
		} else if (AdaptationTaskStatusEnum.REASSIGNED.equals(s)) {
			key = "status.reassigned";
		} else if (AdaptationTaskStatusEnum.PENDING.equals(s)) {
			key = "status.pending";
		}
		return UIWorkflowPlugin.getResourceString(key) + suffix;
	}
	
	/**
	 * The platform type matters only for personalization tasks, where it picks wallpaper,
	 * ringtone, screensaver or video text. A personalization task with any other platform, or an
	 * unlisted task type, yields the "unknown" text.
	 */
	public static String getTypeText(AdaptationTaskTypeEnum t, AdaptationTaskPlatformTypeEnum p)	{
		
		String key = "unknown";		
		
		if (AdaptationTaskTypeEnum.CHANNEL_JUMP.equals(t)) {
			key = "type.channelJump";
			
		} else if (AdaptationTaskTypeEnum.DEVICE_JUMP.equals(t)) {
			key = "type.deviceJump";
			
		} else if (AdaptationTaskTypeEnum.CHANNEL_PACKAGING.equals(t)) {
			key = "type.channelPackaging";
			
		} else if (AdaptationTaskTypeEnum.PORTABILITY_ASSESSEMENT.equals(t)) {
			key = "type.type.portabilityAssessment";
			
		} else if (AdaptationTaskTypeEnum.PROFESSIONAL_SERVICES.equals(t)) {
			key = "type.professionalServices";
			
		} else if (AdaptationTaskTypeEnum.LOCALIZATION.equals(t)) {
			key = "type.localization";
			
		} else if (AdaptationTaskTypeEnum.QUALITY_ASSURANCE.equals(t)) {
			key = "type.qualityAssurance";
						
		} else if (AdaptationTaskTypeEnum.PERSONALIZATION.equals(t)) {
			
			if (AdaptationTaskPlatformTypeEnum.WALLPAPER.equals(p)) { 
				key = "type.wallpaper";
			
			} else if (AdaptationTaskPlatformTypeEnum.RINGTONE.equals(p)) {
					key = "type.ringtone";
					
			} else if (AdaptationTaskPlatformTypeEnum.SCREENSAVER.equals(p)) {
				key = "type.screensaver";
				
			} else if (AdaptationTaskPlatformTypeEnum.VIDEO.equals(p)) {
				key = "type.video";
			}
		}		
		
		return UIWorkflowPlugin.getResourceString(key);
	}
	
	public static String getPriorityText(Priority p) {
		
		String key = "unknown";
		
		if (Priority.HIGH.equals(p)) {
			key = "priority.high";
		} else if (Priority.MEDIUM.equals(p)) {
			key = "priority.medium";
		} else if (Priority.LOW.equals(p)) {
			key = "priority.low";
		}
		
		return UIWorkflowPlugin.getResourceString(key);
	}
	
	/**
	 * Only high and low priorities have icons; medium, null or any other value returns null, so
	 * callers must handle having no image.
	 */
	public static Image getPriorityIcon(Priority p) {
		
		String key = null;
		
		if (Priority.HIGH.equals(p)) {
			key = "highpriority";
		} else if (Priority.LOW.equals(p)) {
			key = "lowpriority";
		}
		
		if (key != null) {
			return UIWorkflowPlugin.getImage(key);
		}
		return null;
	}	
	
	/**
	 * Channel jump, device jump and the four personalization platforms have icons; every other
	 * combination returns null.
	 */
	public static Image getTypeIcon(AdaptationTaskTypeEnum t, AdaptationTaskPlatformTypeEnum p)	{
		
		String key = null;		
		
		if (AdaptationTaskTypeEnum.CHANNEL_JUMP.equals(t)) {
			key = "channel";
			
		} else if (AdaptationTaskTypeEnum.DEVICE_JUMP.equals(t)) {
			key = "device";		
			
		} else if (AdaptationTaskTypeEnum.PERSONALIZATION.equals(t)) {
			if (AdaptationTaskPlatformTypeEnum.RINGTONE.equals(p)) { 
				key = "ringtone";
			
			} else if (AdaptationTaskPlatformTypeEnum.WALLPAPER.equals(p)) {
				key = "wallpaper";
				
			} else if (AdaptationTaskPlatformTypeEnum.SCREENSAVER.equals(p)) {
				key = "screensaver";
				
			} else if (AdaptationTaskPlatformTypeEnum.VIDEO.equals(p)) {
				key = "video";
			}
		}		
		
		if (key != null) {
			return UIWorkflowPlugin.getImage(key);
		}
		return null;
	}

	/**
	 * Formats a one-line summary of the task: work order, application,
	 * source device, target and status.
	 */
	public static String formatTask(AdaptationTaskLightDTO task) {
		
		// The pattern receives six arguments in this order: work order number, work order name,
		// application name, source device name, target summary and status text.
		return UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.selection.formatTask",
							new Object[] {
									task.getWorkOrderNumber(),
									task.getWorkOrderName(),
									Formatter.formatApplicationName(task),
									task.getSourceBuildDeviceName(),
									Formatter.formatTargetName(task),
									Formatter.getStatusText(task.getStatus(), task.getChildTaskCountCompleted(),
																		task.getChildTaskCountTotal())
							});
	}
	
	public static String formatApplicationName(AdaptationTaskDTO task) {
		return formatApplicationName(task.getTitleName(), task.getBrandName());
	}

	public static String formatApplicationName(AdaptationTaskLightDTO task) {
		return formatApplicationName(task.getTitleName(), task.getBrandName());
	}
	
	/**
	 * An empty brand returns the application name unchanged; otherwise both values go through the
	 * formatAsset pattern.
	 */
	public static String formatApplicationName(String appName, String brandName) {
		
		if (StringUtils.isEmpty(brandName)) {
			return appName;
		}
		
		_twoFormat[0] = appName;
		_twoFormat[1] = brandName;
		return UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.table.formatAsset", _twoFormat);
	}
	
	/**
	 * Builds the device name, then " v" and the version, then ", " and the variant, leaving out
	 * whichever of the last two is empty. For example, device D with version 2.1 and no variant
	 * gives "D v2.1".
	 */
	public static String formatSourceName(AdaptationTaskLightDTO task) {
		
		StringBuffer buf = new StringBuffer();
		
		buf.append(task.getSourceBuildDeviceName());
		if (! StringUtils.isEmpty(task.getSourceBuildVersion())) {
			buf.append(" v");
			buf.append(task.getSourceBuildVersion());
		}		
		if (! StringUtils.isEmpty(task.getSourceBuildVariant())) {
			buf.append(", ");
			buf.append(task.getSourceBuildVariant());
		}
		
		return buf.toString();
	}

	/**
	 * Each present part is appended followed by ", ", and the final separator is cut at the end.
	 * Devices A, no variant, channel C with features f1 and f2, and no locale give "A, C (f1,
	 * f2)". With no parts the result is empty, and the length check keeps the trim from going
	 * negative.
	 */
	public static String formatTargetName(AdaptationTaskLightDTO task) {
		
		StringBuffer buf = new StringBuffer();
		
		if (! StringUtils.isEmpty(task.getTargetDevices())) {
			buf.append(task.getTargetDevices());
			buf.append(", ");
		}
		if (! StringUtils.isEmpty(task.getTargetVariant())) {
			buf.append(task.getTargetVariant());
			buf.append(", ");
		}
		if (! StringUtils.isEmpty(task.getTargetChannelName())) {
			buf.append(task.getTargetChannelName());

			String[] features = task.getTargetChannelFeatureNames();
			if (features != null && features.length > 0) {
				buf.append(" (");
				for (String feature : features) {
					buf.append(feature);
					buf.append(", ");
				}
				// Drops the separator after the last feature before closing the parenthesis; the
				// check above guarantees at least one feature was appended.
				buf.setLength(buf.length()-2);
				buf.append(")");
			}	
			buf.append(", ");
		}
		if (! StringUtils.isEmpty(task.getLocaleId())) {
			// The locale id becomes a Locale and is shown by its display name in the default
			// display locale rather than as the raw id.
			buf.append(new Locale(task.getLocaleId()).getDisplayName());
			buf.append(", ");
		}
		
		if (buf.length() >= 2) {
			buf.setLength(buf.length()-2);
		}
		return buf.toString();
	}
	
	/**
	 * Only the channel names are shown, sorted alphabetically and joined with commas; the ids are
	 * ignored, and an empty map gives an empty string.
	 */
	public static String formatChannels(Map<String, String> channelIdsToNames) {
		StringBuffer buf = new StringBuffer();
		List<String> channels = new ArrayList<String>(channelIdsToNames.values());
		Collections.sort(channels);
		for (String channelName : channels) {
			buf.append(channelName);
			buf.append(", ");
		}
		if (buf.length() < 2) {
			return buf.toString();
		}
		return buf.toString().substring(0, buf.toString().length()-2);
	}
	
	public static String formatWorkOrder(String number, String name) {
		return UIWorkflowPlugin.getResourceString("formatWorkOrder", new Object[] { number, name });
	}
	
	/**
	 * A null array counts as empty and null entries are skipped, so no empty names appear between
	 * commas. When no names remain and none is true, the localized "none" text is returned instead
	 * of an empty string.
	 */
	public static String formatUsers(AdaptationUserDTO[] users, boolean none) {
		StringBuffer buf = new StringBuffer();
		if (users == null) {
			users = new AdaptationUserDTO[0];
		}
		for (AdaptationUserDTO user : users) {
			if (user == null) {
				continue;
			}
			buf.append(formatUser(user, false));
			buf.append(", ");
		}
		if (buf.length() >= 2) {
			buf.setLength(buf.length() - 2);
		}
		if (buf.length() == 0 && none) {
			return UIWorkflowPlugin.getResourceString("none");
		}
		return buf.toString();
	}
	
	public static String formatUser(AdaptationUserDTO user, boolean none) {
		if (user != null) {
			return UIWorkflowPlugin.getResourceString("formatName", new Object[] { user.getFirstName(), user.getLastName() });
		} else {
			return none ? UIWorkflowPlugin.getResourceString("none") : "";
		}
	}
	
	/**
	 * A null date shows the "na" text; otherwise the value uses a medium date and a short time in
	 * the default locale.
	 */
	public static String formatDate(Date d) {
		if (d == null) {
			return UIWorkflowPlugin.getResourceString("na");
		}
		
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
						 .format(d);
	}
	
	public static String formatFloat(float f) {
		return Float.toString(f);
	}
	
	/**
	 * Converts fractional hours to whole minutes, truncating, and splits them into hours and
	 * minutes. For example, 1.75 hours is 105 minutes, giving 1 and 45, and 0.999 hours is 59.94
	 * minutes, truncated to 0 and 59.
	 */
	public static String formatHours(float hours) {
		int totalMins = (int)(hours*60f);
		int h = totalMins/60;
		int m = totalMins%60;
		return UIWorkflowPlugin.getResourceString("formatHours", new Object[] { Integer.toString(h), Integer.toString(m) });
	}
}
