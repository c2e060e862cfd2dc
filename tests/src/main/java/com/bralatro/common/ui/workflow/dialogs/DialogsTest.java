/*
 * Drives the effort, complete-task and filter dialogs as a user would. Each test builds a dialog,
 * opens it without blocking, sets texts or presses buttons, checks when OK is enabled, presses OK,
 * and then reads the values the dialog produced. The complete and filter dialogs are loaded by
 * class name from the com.bralatro.example.workflow bundle. The effort and complete tests share
 * helpers that expect the first four texts to be regular hours, regular minutes, shared hours and
 * shared minutes, which is the order the asserted totals imply.
 */
package com.bralatro.common.ui.workflow.dialogs;

import static com.bralatro.jump.jdm.service.client.AdaptationTaskStatusEnum.*;
import static com.bralatro.jump.jdm.service.client.AdaptationTaskTypeEnum.*;
import static org.eclipse.jface.dialogs.IDialogConstants.OK_LABEL;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralatro.common.ui.workflow.tests.UI;
import com.bralatro.jump.jdm.service.client.AdaptationTaskFilter;
import com.bralatro.jump.jdm.service.client.AdaptationTaskStatusEnum;
import com.bralatro.jump.jdm.service.client.AdaptationTaskTypeEnum;

import java.io.File;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** The effort and filter dialogs, the latter two as the example makes them, answered as a user would. */
public class DialogsTest {

	@Test
	public void effortDialogAddsHoursAndMinutesAndRefusesBadNumbers() {
		EnterEffortDialog dlg = UI.sync(() -> new EnterEffortDialog(shell(), true));
		answer(dlg, s -> {
			List<Text> texts = UI.find(s, Text.class);
			refusesBadNumbers(s, texts);
			// Regular time is 1 h + 90 min = 150 min. Shared time has empty hours, which count as
			// 0, plus 5 min, giving 5, as asserted below.
			type(texts, "1", "90", "", "5");
		});
		assertEquals(150, dlg.getTotalRegularMinutes());
		assertEquals(5, dlg.getTotalSharedMinutes());
	}

	@Test
	public void completeDialogAddsHoursAndMinutesAndNeedsAnAsset() throws Exception {
		File asset = File.createTempFile("asset", ".zip");
		asset.deleteOnExit();
		AbstractCompleteTaskDialog dlg = UI.sync(() -> (AbstractCompleteTaskDialog) example("CompleteTaskDialog", shell(), true));
		answer(dlg, s -> {
			List<Text> texts = UI.find(s, Text.class);
			// OK starts disabled because no asset path is set. The path goes into the fifth text
			// before refusesBadNumbers runs, since that helper needs OK enabled again each time a
			// bad value is undone.
			assertFalse(UI.button(s, OK_LABEL).isEnabled());
			texts.get(4).setText(asset.getPath());
			refusesBadNumbers(s, texts);
			// Regular time is empty hours plus 30 min = 30. Shared time is 1 h + 90 min = 150.
			type(texts, "", "30", "1", "90");
		});
		assertEquals(30, dlg.getTotalRegularMinutes());
		assertEquals(150, dlg.getTotalSharedMinutes());
		assertEquals(asset, dlg.getPrimaryAssetFile());
	}

	@Test
	public void filterDialogNeedsATypeAndAStatusAndWritesThemIntoTheFilter() {
		AdaptationTaskFilter filter = new AdaptationTaskFilter();
		filter.setTaskTypes(new AdaptationTaskTypeEnum[] { DEVICE_JUMP });
		filter.setTaskStatuses(new AdaptationTaskStatusEnum[] { QUEUED });
		Dialog dlg = UI.sync(() -> (AbstractFilterTasksDialog) example("FilterTasksDialog", shell(), filter));
		answer(dlg, s -> {
			Button ok = UI.button(s, OK_LABEL);
			assertTrue(ok.isEnabled());
			// The filter starts as Device Jump and Queued. Pressing the checked type clears it,
			// which leaves no type selected, so OK disables.
			UI.press(s, "Device Jump");
			assertFalse(ok.isEnabled());
			UI.press(s, "Channel Jump");
			assertTrue(ok.isEnabled());
			UI.press(s, "Queued");
			assertFalse(ok.isEnabled());
			UI.press(s, "Completed");
			UI.press(s, "Working");
			assertTrue(ok.isEnabled());
		});
		assertArrayEquals(new Object[] { CHANNEL_JUMP }, filter.getTaskTypes());
		// The statuses are compared as sets, so the order in which the dialog writes them does not
		// matter.
		assertEquals(EnumSet.of(COMPLETED, WORKING), EnumSet.copyOf(Arrays.asList(filter.getTaskStatuses())));
	}

	/** Opens the dialog without blocking, lets the user work in it, presses OK; closes it anyway. */
	private static void answer(Dialog dlg, Consumer<Shell> user) {
		UI.sync(() -> {
			try {
				// Without blocking, open returns at once so the user callback can act on the
				// shell. The finally block closes the dialog even when an assertion inside fails.
				dlg.setBlockOnOpen(false);
				dlg.open();
				user.accept(dlg.getShell());
				UI.press(dlg.getShell(), OK_LABEL);
			} finally {
				dlg.close();
			}
		});
	}

	/** OK is disabled while one of the four time fields holds a non-number or a negative. */
	private static void refusesBadNumbers(Shell s, List<Text> texts) {
		// Field i gets bad[i]: a non-number, two negatives and a fraction, and each must disable
		// OK. Restoring the old text must enable OK again.
		String[] bad = { "x", "-5", "-1", "1.5" };
		for (int i = 0; i < bad.length; i++) {
			String old = texts.get(i).getText();
			texts.get(i).setText(bad[i]);
			assertFalse(bad[i], UI.button(s, OK_LABEL).isEnabled());
			texts.get(i).setText(old);
			assertTrue(UI.button(s, OK_LABEL).isEnabled());
		}
	}

	private static void type(List<Text> texts, String... values) {
		for (int i = 0; i < values.length; i++)
			texts.get(i).setText(values[i]);
	}

	private static Object example(String dialog, Object... args) throws Exception {
		// getConstructors gives public constructors in no set order, so this relies on the class
		// having a single public constructor. The args must match its parameters.
		return Platform.getBundle("com.bralatro.example.workflow").loadClass("com.bralatro.example.workflow." + dialog)
				.getConstructors()[0].newInstance(args);
	}

	private static Shell shell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}
}
