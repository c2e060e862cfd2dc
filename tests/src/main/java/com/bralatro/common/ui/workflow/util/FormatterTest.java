/*
 * Checks Formatter's static display rules against the plug-in's messages bundle: status text with
 * child-task counts, target names, hours shown as hours and minutes, user lists and type text. The
 * tests only call static methods and need neither the service nor any widget.
 */
package com.bralatro.common.ui.workflow.util;

import static com.bralatro.jump.jdm.service.client.AdaptationTaskPlatformTypeEnum.*;
import static com.bralatro.jump.jdm.service.client.AdaptationTaskStatusEnum.*;
import static com.bralatro.jump.jdm.service.client.AdaptationTaskTypeEnum.*;
import static org.junit.Assert.assertEquals;

import com.bralatro.jump.jdm.service.client.AdaptationTaskLightDTO;
import com.bralatro.jump.jdm.service.client.AdaptationUserDTO;

import java.util.Locale;

import org.junit.Test;

/** The display rules of Formatter, with the strings of the plug-in's messages bundle. */
public class FormatterTest {

	@Test
	public void statusTextCountsChildTasksOnlyOfQueuedWorkingAndCompletedTasks() {
		// Counts are appended for queued, working and completed tasks with a non-zero total. A
		// zero total (Queued 0/0) or any other status gets the bare name, and a null status gives
		// Unknown.
		assertEquals("Queued (3/5)", Formatter.getStatusText(QUEUED, 3, 5));
		assertEquals("Working (0/2)", Formatter.getStatusText(WORKING, 0, 2));
		assertEquals("Completed (1/1)", Formatter.getStatusText(COMPLETED, 1, 1));
		assertEquals("Queued", Formatter.getStatusText(QUEUED, 0, 0));
		assertEquals("Cancelled", Formatter.getStatusText(CANCELLED, 1, 2));
		assertEquals("Finished", Formatter.getStatusText(FINISHED, 1, 2));
		assertEquals("Unknown", Formatter.getStatusText(null, 1, 2));
	}

	@Test
	public void targetNameJoinsTheGivenParts() {
		AdaptationTaskLightDTO task = new AdaptationTaskLightDTO();
		// A task with no target parts yields an empty string, not null.
		assertEquals("", Formatter.formatTargetName(task));
		task.setTargetChannelName("Carrier");
		// An empty feature array adds no parentheses after the channel.
		task.setTargetChannelFeatureNames(new String[0]);
		assertEquals("Carrier", Formatter.formatTargetName(task));
		task.setTargetDevices("N6280");
		task.setTargetVariant("B");
		task.setTargetChannelFeatureNames(new String[] { "MMS", "Java" });
		task.setLocaleId("fr");
		// The order is devices, variant, channel with its features in parentheses, then the
		// locale's display name. The locale part is computed through Locale, so the expected text
		// follows the JVM's default language.
		assertEquals("N6280, B, Carrier (MMS, Java), " + Locale.FRENCH.getDisplayName(), Formatter.formatTargetName(task));
	}

	@Test
	public void hoursAreTruncatedToWholeMinutes() {
		// Minutes are truncated: 1.75 h gives 1 h and 0.75 × 60 = 45 min, while 0.999 h gives
		// 59.94 min, shown as 59 rather than rounded up to 60.
		assertEquals("1 h 45 min", Formatter.formatHours(1.75f));
		assertEquals("0 h 59 min", Formatter.formatHours(0.999f));
		assertEquals("2 h 0 min", Formatter.formatHours(2f));
	}

	@Test
	public void usersSkipNullsAndShowNoneOnlyWhenAsked() {
		// Null entries are skipped. When nothing is left, None is shown only if the flag is true;
		// with the flag false the result is an empty string.
		assertEquals("John Doe, Anna Smith", Formatter.formatUsers(new AdaptationUserDTO[] { user("John", "Doe"), null, user("Anna", "Smith") }, true));
		assertEquals("None", Formatter.formatUsers(null, true));
		assertEquals("None", Formatter.formatUsers(new AdaptationUserDTO[] { null }, true));
		assertEquals("", Formatter.formatUsers(new AdaptationUserDTO[0], false));
	}

	@Test
	public void typeTextOfPersonalizationFollowsThePlatform() {
		// For PERSONALIZATION the platform chooses the text, and a null platform gives Unknown.
		// Other types ignore the platform, so CHANNEL_JUMP with VIDEO is still Channel Jump.
		assertEquals("Wallpaper", Formatter.getTypeText(PERSONALIZATION, WALLPAPER));
		assertEquals("Ringtone", Formatter.getTypeText(PERSONALIZATION, RINGTONE));
		assertEquals("Screensaver", Formatter.getTypeText(PERSONALIZATION, SCREENSAVER));
		assertEquals("Video", Formatter.getTypeText(PERSONALIZATION, VIDEO));
		assertEquals("Unknown", Formatter.getTypeText(PERSONALIZATION, null));
		assertEquals("Channel Jump", Formatter.getTypeText(CHANNEL_JUMP, VIDEO));
		assertEquals("Portability Assessment", Formatter.getTypeText(PORTABILITY_ASSESSEMENT, null));
		assertEquals("Unknown", Formatter.getTypeText(null, null));
	}

	private static AdaptationUserDTO user(String first, String last) {
		AdaptationUserDTO user = new AdaptationUserDTO();
		user.setFirstName(first);
		user.setLastName(last);
		return user;
	}
}
