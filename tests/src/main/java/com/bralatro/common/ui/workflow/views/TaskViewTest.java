/*
 * Drives the task view and checks what it shows. Each test either reads the rows or the content
 * description, changes a workflow preference, or clicks a column header. It then compares the
 * outcome with the expected task names or text.
 */
package com.bralatro.common.ui.workflow.views;

import static com.bralatro.common.ui.workflow.tests.UI.sync;
import static com.bralatro.common.ui.workflow.tests.UI.waitUntil;
import static org.junit.Assert.assertEquals;

import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.jump.jdm.service.client.AdaptationTaskLightDTO;

import java.util.Arrays;

import org.junit.Test;

/**
 * The example's task view, opened in the workbench page against the service stand-in (started
 * afresh for each test).
 */
public class TaskViewTest extends AbstractTaskViewTest {

	/**
	 * Preference writes go through sync, like every other view access in these tests.
	 */
	private void setPreference(String name, String value) {
		sync(() -> UIWorkflowPlugin.getDefault().getPreferenceStore().setValue(name, value));
	}

	@Test
	public void listsTheUsersQueuedAndWorkingTasks() {
		// Before any header click, the rows keep the order T2, T3, T1.
		assertEquals(Arrays.asList("T2", "T3", "T1"), sync(this::rows));
		assertEquals("jdoe: 3 tasks", sync(_view::getContentDescription));
	}

	@Test
	public void asksForTheSettingsWhileThePasswordIsEmpty() {
		setPreference("WorkflowPasswordPref", "");
		// The view empties only after it reacts to the preference change, so this polls instead of
		// asserting at once.
		waitUntil(() -> rows().isEmpty());
		assertEquals(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.desc.configure"), sync(_view::getContentDescription));
	}

	@Test
	public void clearsTheViewWhenTheLoginIsRefused() {
		setPreference("WorkflowPasswordPref", "wrong");
		waitUntil(() -> rows().isEmpty());
		assertEquals("jdoe: no tasks to show", sync(_view::getContentDescription));
	}

	@Test
	public void sortsByTheClickedColumnAndReversesOnTheSecondClick() {
		// The first click sorts column 0 ascending and the second reverses it.
		clickHeader(0);
		assertEquals(Arrays.asList("T1", "T2", "T3"), sync(this::rows));
		clickHeader(0);
		assertEquals(Arrays.asList("T3", "T2", "T1"), sync(this::rows));
	}

	@Test
	public void sortsTasksWithoutDeadlineFirstThenLast() {
		// Column 4 orders T2 first when ascending and last when descending.
		clickHeader(4);
		assertEquals(Arrays.asList("T2", "T3", "T1"), sync(this::rows));
		clickHeader(4);
		assertEquals(Arrays.asList("T1", "T3", "T2"), sync(this::rows));
		// Two tasks without a deadline compare equal.
		AdaptationTaskLightDTO first = new AdaptationTaskLightDTO(), second = new AdaptationTaskLightDTO();
		// Default-constructed tasks are compared directly through the table's comparator.
		assertEquals(0, (int) sync(() -> _view._table.getComparator().compare(_view._table, first, second)));
	}
}
