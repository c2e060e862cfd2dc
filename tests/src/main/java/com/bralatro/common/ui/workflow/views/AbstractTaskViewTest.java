package com.bralatro.common.ui.workflow.views;

import static com.bralatro.common.ui.workflow.tests.UI.sync;
import static com.bralatro.common.ui.workflow.tests.UI.waitUntil;

import com.bralatro.common.ui.workflow.tests.UI;
import com.bralatro.common.ui.workflow.tests.WorkflowServiceFixture;
import com.bralatro.jump.jdm.service.client.AdaptationTaskLightDTO;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Before;

/**
 * Opens the example's task view in the workbench page against the service stand-in (started
 * afresh for each test) and waits for its listing.
 */
public abstract class AbstractTaskViewTest {

	protected static final String VIEW_ID = "com.bralatro.example.workflow.WorkflowTaskView";

	protected AbstractWorkflowTaskView _view;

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
	protected List<String> rows() {
		List<String> ids = new ArrayList<String>();
		for (TableItem item : _view._table.getTable().getItems())
			ids.add(((AdaptationTaskLightDTO) item.getData()).getId());
		return ids;
	}

	protected void clickHeader(int column) {
		sync(() -> _view._table.getTable().getColumn(column).notifyListeners(SWT.Selection, null));
	}
}
