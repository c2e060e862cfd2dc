/*
 * Drives the task view's actions against the fixture service, which the base class starts for each
 * test. A test selects rows, runs an action on the UI thread, answers its dialog through
 * UI.answering, and checks either the table or the task details read back from the service. The
 * tests rely on the fixture data: T1 is queued with shared effort, T2 is working, T3 is queued
 * with nobody to assign, and T4 is completed and hidden by the default filter.
 */
package com.bralatro.common.ui.workflow.views;

import static com.bralatro.common.ui.workflow.tests.UI.find;
import static com.bralatro.common.ui.workflow.tests.UI.press;
import static com.bralatro.common.ui.workflow.tests.UI.sync;
import static com.bralatro.common.ui.workflow.tests.UI.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.common.ui.workflow.dialogs.AbstractCompleteTaskDialog;
import com.bralatro.common.ui.workflow.dialogs.AbstractFilterTasksDialog;
import com.bralatro.common.ui.workflow.dialogs.AssignUsersDialog;
import com.bralatro.common.ui.workflow.dialogs.EnterEffortDialog;
import com.bralatro.common.ui.workflow.dialogs.TaskDetailsDialog;
import com.bralatro.common.ui.workflow.tests.UI;
import com.bralatro.common.ui.workflow.util.Formatter;
import com.bralatro.eclipse.ui.dialogs.MultilineMessageDialog;
import com.bralatro.jump.jdm.service.client.AdaptationClientService;
import com.bralatro.jump.jdm.service.client.AdaptationCommentHistoryDTO;
import com.bralatro.jump.jdm.service.client.AdaptationEffortHistoryItemDTO;
import com.bralatro.jump.jdm.service.client.AdaptationTaskDTO;
import com.bralatro.jump.jdm.service.client.AdaptationTaskLightDTO;
import com.bralatro.jump.jdm.service.client.AdaptationTaskStatusEnum;
import com.bralatro.jump.jdm.service.client.AdaptationTaskTypeEnum;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.ActionFactory;
import org.junit.After;
import org.junit.Test;

/**
 * The view's jobs as a user does them from its toolbar and context menu, checked on what the user
 * sees and on what the service recorded.
 */
public class TaskActionsTest extends AbstractTaskViewTest {

	private static final String OK = IDialogConstants.OK_LABEL;

	/**
	 * Both filter preferences are reset, so a filter saved by one test does not change the three
	 * rows the next test waits for.
	 */
	@After
	public void restoreFilter() {
		IPreferenceStore store = UIWorkflowPlugin.getDefault().getPreferenceStore();
		store.setToDefault("WorkflowTaskStatusFilterPref");
		store.setToDefault("WorkflowTaskTypeFilterPref");
	}

	/** The listed task of that id (read on the UI thread). */
	private AdaptationTaskLightDTO task(String id) {
		// Reads the view's input, so it must run on the UI thread; it returns null for an id that
		// is not listed, such as T4 under the default filter.
		return Arrays.stream((AdaptationTaskLightDTO[]) _view._table.getInput()).filter(t -> t.getId().equals(id))
				.findFirst().orElse(null);
	}

	private void select(String... ids) {
		// Selecting through the viewer notifies its selection listeners, which is what updates the
		// actions' enablement and the status line.
		sync(() -> _view._table.setSelection(new StructuredSelection(Stream.of(ids).map(this::task).toArray()), true));
	}

	private static AdaptationTaskDTO details(String id) throws Exception {
		// Asks the service directly, from the test thread, so a test checks what the service
		// recorded rather than what the table shows.
		AdaptationClientService service = UIWorkflowPlugin.getDefault().getAdaptationClientService();
		return service.getAdaptationTaskDetails(id);
	}

	/** Runs the action, answers the dialog with OK and returns the texts it showed. */
	private static List<String> texts(Runnable action, Class<?> dialogType) {
		// The texts are captured before OK is pressed, because the widgets are disposed once the
		// dialog closes.
		AtomicReference<List<String>> texts = new AtomicReference<List<String>>();
		UI.answering(action, dialogType, shell -> {
			texts.set(find(shell, Text.class).stream().map(Text::getText).collect(Collectors.toList()));
			press(shell, OK);
		});
		return texts.get();
	}

	@Test
	public void showsTheDetailsOfTheSelectedOrDoubleClickedTask() {
		select("T1");
		// The details show the work order number and name joined by " - ".
		assertTrue(texts(_view._showDetailsAction::run, TaskDetailsDialog.class).contains("WO-1 - Ports"));
		select("T2");
		// A double click is imitated by a DefaultSelection event whose item is the selected row.
		Runnable doubleClick = () -> {
			Event e = new Event();
			e.item = _view._table.getTable().getSelection()[0];
			_view._table.getTable().notifyListeners(SWT.DefaultSelection, e);
		};
		// T2's title is followed by its brand in parentheses.
		assertTrue(texts(doubleClick, TaskDetailsDialog.class).contains("Alpha (Orbit)"));
	}

	@Test
	public void assignsTheCheckedUsersOrSaysNoneCanBeAssigned() throws Exception {
		select("T1");
		UI.answering(_view._assignTaskAction::run, AssignUsersDialog.class, shell -> {
			// The label is read from the resource bundle, so the test follows the bundle's
			// wording.
			press(shell, UIWorkflowPlugin.getResourceString("dialog.AssignUsersDialog.button.all"));
			press(shell, OK);
		});
		// After all users are checked, the service lists the assignees in the order of T1's
		// assignable users.
		assertEquals(Arrays.asList("jdoe", "asmith"),
				Stream.of(details("T1").getAssignees()).map(u -> u.getId()).collect(Collectors.toList()));

		// T3 has no assignable users, so the action shows a MessageDialog instead of the assign
		// dialog; the labels are joined with "|" so the notice can be searched.
		select("T3");
		AtomicReference<String> message = new AtomicReference<String>();
		UI.answering(_view._assignTaskAction::run, MessageDialog.class, shell -> {
			message.set(find(shell, Label.class).stream().map(Label::getText).collect(Collectors.joining("|")));
			press(shell, OK);
		});
		assertTrue(message.get().contains(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.message.noAssignees")));
	}

	@Test
	public void startsAQueuedTaskAndShowsTheServiceRefusingAWorkingOne() {
		select("T1");
		sync(_view._startTaskAction::run);
		// The status changes only after the view lists the tasks again, so the test polls instead
		// of checking at once.
		waitUntil(() -> task("T1").getStatus() == AdaptationTaskStatusEnum.WORKING);

		// doStartTasks is called directly because the Start action is disabled for a working task,
		// as the enablement test below shows.
		List<AdaptationTaskLightDTO> working = Arrays.asList(sync(() -> task("T2")));
		assertEquals(Arrays.asList("Task not queued: Task T2 is WORKING; only a queued task can be started."),
				texts(() -> _view.doStartTasks(working), MultilineMessageDialog.class));
	}

	@Test
	public void entersRegularAndSharedEffortWithAComment() throws Exception {
		select("T1");
		UI.answering(_view._enterEffortAction::run, EnterEffortDialog.class, shell -> {
			List<Text> texts = find(shell, Text.class); // regular h, min, shared h, min, comment
			texts.get(0).setText("2");
			// 2 h 15 min regular plus 1 h shared makes 2.25 + 1 = 3.25 hours; the shared minutes
			// field stays empty.
			texts.get(1).setText("15");
			texts.get(2).setText("1");
			texts.get(4).setText("Ported");
			press(shell, OK);
		});
		AdaptationEffortHistoryItemDTO[] items = details("T1").getEffortHistory().getEffortHistoryElement();
		assertEquals(1, items.length);
		assertEquals(3.25f, items[0].getHours(), 0.001f);
		assertEquals("Ported", items[0].getComment());
	}

	@Test
	public void completesAWorkingTaskWithItsAssetThroughTheContributedHandler() throws Exception {
		// A real temporary file is needed so the asset path check can pass; the same path with
		// ".missing" appended does not exist.
		File asset = File.createTempFile("asset", ".zip");
		asset.deleteOnExit();
		select("T2");
		AtomicReference<String> okBefore = new AtomicReference<String>();
		UI.answering(_view._completeTaskAction::run, AbstractCompleteTaskDialog.class, shell -> {
			List<Text> texts = find(shell, Text.class); // regular h, min, asset path, comment
			Button ok = UI.button(shell, OK);
			okBefore.set(ok.isEnabled() + " ");
			texts.get(2).setText(asset.getPath() + ".missing");
			okBefore.set(okBefore.get() + ok.isEnabled());
			texts.get(2).setText(asset.getPath());
			texts.get(3).setText("Done");
			press(shell, OK);
		});
		// OK is disabled both while the asset path is empty and while it names a missing file,
		// giving "false false".
		assertEquals("false false", okBefore.get());
		AdaptationTaskDTO t2 = details("T2");
		assertEquals(AdaptationTaskStatusEnum.COMPLETED, t2.getStatus());
		AdaptationCommentHistoryDTO[] comments = t2.getCommentHistory();
		// The handler appends the asset's file name to the comment, which becomes the last entry
		// of the history.
		assertEquals("Done (assets: " + asset.getName() + ")", comments[comments.length - 1].getComment());
		// Once T2 is completed, the default filter drops it, leaving T3 and T1.
		waitUntil(() -> rows().equals(Arrays.asList("T3", "T1")));
	}

	@Test
	public void savesTheFilterToThePreferencesAndRestoresItWhenTheViewOpensAgain() throws Exception {
		UI.answering(_view._filterAction::run, AbstractFilterTasksDialog.class, shell -> {
			// The dialog starts from the current filter, so pressing Working and Completed toggles
			// them and turns QUEUED,WORKING into QUEUED,COMPLETED; the rows become T4, T3 and T1.
			press(shell, "Working");
			press(shell, "Completed");
			press(shell, OK);
		});
		List<String> filtered = Arrays.asList("T4", "T3", "T1");
		waitUntil(() -> rows().equals(filtered));
		IPreferenceStore store = UIWorkflowPlugin.getDefault().getPreferenceStore();
		Set<String> statuses = new HashSet<String>(Arrays.asList("QUEUED", "COMPLETED"));
		// The statuses are compared as a set, because this test does not fix the order of the
		// stored names.
		assertEquals(statuses, new HashSet<String>(Arrays.asList(store.getString("WorkflowTaskStatusFilterPref").split(","))));
		// The types were left unchanged, so every type name is stored in enum order.
		assertEquals(Stream.of(AdaptationTaskTypeEnum.values()).map(Enum::name).collect(Collectors.joining(",")),
				store.getString("WorkflowTaskTypeFilterPref"));

		sync(() -> UI.page().hideView(_view));
		// The reopened view reads the stored filter back and must list the same rows.
		_view = sync(() -> (AbstractWorkflowTaskView) UI.page().showView(VIEW_ID));
		waitUntil(() -> rows().equals(filtered));
		assertEquals(statuses, Stream.of(_view._filter.getTaskStatuses()).map(Enum::name).collect(Collectors.toSet()));
	}

	private IAction handler(String id) {
		// These are the handlers the view registers for the workbench's global select all and copy
		// commands.
		return _view.getViewSite().getActionBars().getGlobalActionHandler(id);
	}

	/** Whether a label of the window (the status line's message among them) shows the text. */
	private boolean statusLineShows(String text) {
		// Searches every CLabel in the window, so the status line message is found without knowing
		// its widget.
		Shell shell = _view.getSite().getWorkbenchWindow().getShell();
		return find(shell, CLabel.class).stream().anyMatch(l -> text.equals(l.getText()));
	}

	@Test
	public void summarizesTheSelectionInTheStatusLineSelectsAllAndCopies() {
		select("T1");
		// A single selection shows the formatted task in the status line; a multiple selection
		// shows a count instead.
		waitUntil(() -> statusLineShows(Formatter.formatTask(task("T1"))));
		sync(() -> handler(ActionFactory.SELECT_ALL.getId()).run());
		assertEquals(3, sync(() -> ((IStructuredSelection) _view._table.getSelection()).size()).intValue());
		waitUntil(() -> statusLineShows("3 tasks selected"));

		sync(() -> handler(ActionFactory.COPY.getId()).run());
		// Copy is expected to put each row's formatTask line on the clipboard, in table order,
		// joined by newlines.
		String expected = sync(() -> Stream.of(_view._table.getTable().getItems())
				.map(i -> Formatter.formatTask((AdaptationTaskLightDTO) i.getData())).collect(Collectors.joining("\n")));
		assertEquals(expected, sync(() -> {
			Clipboard clipboard = new Clipboard(UI.display());
			try {
				return clipboard.getContents(TextTransfer.getInstance());
			} finally {
				// The clipboard holds native resources, so it is disposed in finally.
				clipboard.dispose();
			}
		}));
	}

	/** Start, Assign, Effort, Complete and Details enabled. */
	private List<Boolean> enabled() {
		return sync(() -> Stream.of(_view._startTaskAction, _view._assignTaskAction, _view._enterEffortAction,
				_view._completeTaskAction, _view._showDetailsAction).map(IAction::isEnabled).collect(Collectors.toList()));
	}

	@Test
	public void enablesTheActionsTheSelectedTaskOffers() {
		select("T1");
		// T1 is queued, so it can be started but not completed. T2 is working, which reverses
		// that. With two rows selected, every action is off, Details included.
		assertEquals(Arrays.asList(true, true, true, false, true), enabled());
		select("T2");
		assertEquals(Arrays.asList(false, true, true, true, true), enabled());
		select("T1", "T2");
		assertEquals(Arrays.asList(false, false, false, false, false), enabled());
	}

	@Test
	public void selectsTheRowOfATaskIdInTheSortedTable() {
		// The first click sorts by the first column and the second reverses it, giving T3, T2, T1.
		clickHeader(0);
		clickHeader(0);
		assertEquals(Arrays.asList("T3", "T2", "T1"), sync(this::rows));
		sync(() -> _view.selectTask("T1"));
		// selectTask finds the row by id in the sorted order, so T1 sits at index 2.
		assertEquals(2, sync(() -> _view._table.getTable().getSelectionIndex()).intValue());
		assertEquals("T1", sync(() -> ((AdaptationTaskLightDTO) ((IStructuredSelection) _view._table.getSelection()).getFirstElement()).getId()));
	}
}
