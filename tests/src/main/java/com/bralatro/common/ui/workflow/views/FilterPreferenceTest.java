/*
 * Checks the round trip of the status filter through WorkflowTaskStatusFilterPref: the view reads
 * the value when it opens, and rememberFilterString writes it. The base class starts the fixture
 * and opens the view for each test. This class's @After returns the preference to its default
 * before the base class closes the view.
 */
package com.bralatro.common.ui.workflow.views;

import static com.bralatro.common.ui.workflow.tests.UI.sync;
import static com.bralatro.jump.jdm.service.client.AdaptationTaskStatusEnum.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.common.ui.workflow.tests.UI;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.After;
import org.junit.Test;

/** The status filter as the view writes it to the preferences and reads it back when it opens. */
public class FilterPreferenceTest extends AbstractTaskViewTest {

	private static final String STATUS_PREF = "WorkflowTaskStatusFilterPref";

	@After
	public void restoreFilter() {
		sync(() -> UIWorkflowPlugin.getDefault().getPreferenceStore().setToDefault(STATUS_PREF));
	}

	/** Closes the view, stores the status filter and opens the view again until it lists rows. */
	private void reopenWithStatusFilter(String statuses, int rows) throws Exception {
		// Hiding the view and storing the value happen in one UI step, so the view created next
		// reads the new value.
		sync(() -> {
			UI.page().hideView(_view);
			UIWorkflowPlugin.getDefault().getPreferenceStore().setValue(STATUS_PREF, statuses);
		});
		_view = sync(() -> (AbstractWorkflowTaskView) UI.page().showView(VIEW_ID));
		UI.waitUntil(() -> _view._table.getTable().getItemCount() == rows);
	}

	@Test
	public void viewReadsTheRememberedStatusFilter() throws Exception {
		IPreferenceStore store = UIWorkflowPlugin.getDefault().getPreferenceStore();
		// With the fixture data, COMPLETED and WORKING keep T4 and T2, so two rows are expected.
		// The space after the comma is expected to be tolerated when the value is read.
		reopenWithStatusFilter("COMPLETED, WORKING", 2);
		assertArrayEquals(new Object[] { COMPLETED, WORKING }, _view._filter.getTaskStatuses());
		// Names are joined with commas and no spaces; a null array stores an empty string.
		sync(() -> _view.rememberFilterString(new Object[] { QUEUED, CANCELLED }, STATUS_PREF));
		assertEquals("QUEUED,CANCELLED", store.getString(STATUS_PREF));
		sync(() -> _view.rememberFilterString(null, STATUS_PREF));
		assertEquals("", store.getString(STATUS_PREF));
	}

	@Test
	public void emptyStatusFilterOpensTheViewWithTasksOfEveryStatus() throws Exception {
		// An empty value means no status restriction, so all four fixture tasks are listed and the
		// filter holds no statuses.
		reopenWithStatusFilter("", 4);
		assertEquals(0, _view._filter.getTaskStatuses().length);
	}
}
