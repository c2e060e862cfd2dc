package com.bralatro.common.ui.workflow.views;

import static com.bralatro.common.ui.workflow.tests.UI.sync;
import static com.bralatro.common.ui.workflow.tests.UI.waitUntil;
import static org.junit.Assert.assertEquals;

import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.common.ui.workflow.tests.UI;
import com.bralatro.common.ui.workflow.tests.WorkflowServiceFixture;
import com.bralatro.jump.jdm.service.client.AdaptationTaskLightDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The example's task view, opened in the workbench page against the service stand-in (started
 * afresh for each test).
 */
public class TaskViewTest {

	private static final String VIEW_ID = "com.bralatro.example.workflow.WorkflowTaskView";

	private AbstractWorkflowTaskView _view;

	@Before
	public void openView() throws Exception {
		WorkflowServiceFixture.start();
		_view = sync(() -> (AbstractWorkflowTaskView) UI.page().showView(VIEW_ID));
		waitUntil(() -> rows().size() == 3);
	}

	@After
	public void closeView() throws Exception {
		sync(() -> UI.page().hideView(_view));
		WorkflowServiceFixture.stop();
	}

	/** Task ids in the order the table shows them. */
	private List<String> rows() {
		List<String> ids = new ArrayList<String>();
		for (TableItem item : _view._table.getTable().getItems())
			ids.add(((AdaptationTaskLightDTO) item.getData()).getId());
		return ids;
	}

	private void setPreference(String name, String value) {
		sync(() -> UIWorkflowPlugin.getDefault().getPreferenceStore().setValue(name, value));
	}

	private void clickHeader(int column) {
		sync(() -> _view._table.getTable().getColumn(column).notifyListeners(SWT.Selection, null));
	}

	@Test
	public void listsTheUsersQueuedAndWorkingTasks() {
		assertEquals(Arrays.asList("T2", "T3", "T1"), sync(this::rows));
		assertEquals("jdoe: 3 tasks", sync(_view::getContentDescription));
	}

	@Test
	public void asksForTheSettingsWhileThePasswordIsEmpty() {
		setPreference("WorkflowPasswordPref", "");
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
		clickHeader(0);
		assertEquals(Arrays.asList("T1", "T2", "T3"), sync(this::rows));
		clickHeader(0);
		assertEquals(Arrays.asList("T3", "T2", "T1"), sync(this::rows));
	}

	@Test
	public void sortsTasksWithoutDeadlineFirstThenLast() {
		clickHeader(4);
		assertEquals(Arrays.asList("T2", "T3", "T1"), sync(this::rows));
		clickHeader(4);
		assertEquals(Arrays.asList("T1", "T3", "T2"), sync(this::rows));
	}
}
