package com.bralatro.common.ui.workflow.views;

import static com.bralatro.common.ui.workflow.tests.UI.sync;
import static com.bralatro.jump.jdm.service.client.AdaptationTaskStatusEnum.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.common.ui.workflow.tests.UI;
import com.bralatro.common.ui.workflow.tests.WorkflowServiceFixture;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.Test;

/** The status filter as the view writes it to the preferences and reads it back when it opens. */
public class FilterPreferenceTest {

	private static final String STATUS_PREF = "WorkflowTaskStatusFilterPref";

	@Test
	public void viewReadsTheRememberedStatusFilter() throws Exception {
		IPreferenceStore store = UIWorkflowPlugin.getDefault().getPreferenceStore();
		WorkflowServiceFixture.start();
		sync(() -> store.setValue(STATUS_PREF, "COMPLETED, WORKING"));
		AbstractWorkflowTaskView view = sync(() -> (AbstractWorkflowTaskView) UI.page().showView("com.bralatro.example.workflow.WorkflowTaskView"));
		try {
			UI.waitUntil(() -> view._table.getTable().getItemCount() == 2);
			assertArrayEquals(new Object[] { COMPLETED, WORKING }, view._filter.getTaskStatuses());
			sync(() -> view.rememberFilterString(new Object[] { QUEUED, CANCELLED }, STATUS_PREF));
			assertEquals("QUEUED,CANCELLED", store.getString(STATUS_PREF));
			sync(() -> view.rememberFilterString(null, STATUS_PREF));
			assertEquals("", store.getString(STATUS_PREF));
		} finally {
			sync(() -> {
				UI.page().hideView(view);
				store.setToDefault(STATUS_PREF);
			});
			WorkflowServiceFixture.stop();
		}
	}
}
