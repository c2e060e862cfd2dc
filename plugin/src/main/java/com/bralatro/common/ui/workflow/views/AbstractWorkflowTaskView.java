/*
 * A workbench view that shows workflow tasks in a sortable, multi-select table and runs task
 * operations from its toolbar and context menu. createPartControl builds the table and its
 * columns, creates the actions, restores the status filter from preferences and queues a first
 * load. Each load goes through RefreshRunnable, which folds repeated requests into one refresh();
 * refresh() cancels any earlier RefreshTasksJob and schedules a new one carrying the current
 * filter. Selection changes drive updateActions, which enables only those actions that the single
 * selected task lists through _actionMap. Subclasses supply the extra columns, task types, filter
 * and completion dialogs, and hooks that run before and after tasks are started.
 */
package com.bralatro.common.ui.workflow.views;

import com.bralatro.common.model.Priority;
import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.common.ui.workflow.dialogs.AbstractCompleteTaskDialog;
import com.bralatro.common.ui.workflow.dialogs.AbstractFilterTasksDialog;
import com.bralatro.common.ui.workflow.dialogs.AssignUsersDialog;
import com.bralatro.common.ui.workflow.dialogs.EnterEffortDialog;
import com.bralatro.common.ui.workflow.dialogs.TaskDetailsDialog;
import com.bralatro.common.ui.workflow.jobs.RefreshTasksJob;
import com.bralatro.common.ui.workflow.preferences.WorkflowPreferenceConstants;
import com.bralatro.common.ui.workflow.runnables.AssignTaskRunnable;
import com.bralatro.common.ui.workflow.runnables.EnterEffortRunnable;
import com.bralatro.common.ui.workflow.runnables.FetchTaskPropertiesRunnable;
import com.bralatro.common.ui.workflow.runnables.StartTasksRunnable;
import com.bralatro.common.ui.workflow.util.Formatter;
import com.bralatro.eclipse.core.util.PluginUtils;
import com.bralatro.eclipse.core.util.StringUtils;
import com.bralatro.eclipse.ui.UIUtils;
import com.bralatro.eclipse.ui.viewers.TableSorter;
import com.bralatro.eclipse.ui.viewers.TableSorterHeaderListener;
import com.bralatro.jump.jdm.service.client.AdaptationTaskActionEnum;
import com.bralatro.jump.jdm.service.client.AdaptationTaskDTO;
import com.bralatro.jump.jdm.service.client.AdaptationTaskFilter;
import com.bralatro.jump.jdm.service.client.AdaptationTaskLightDTO;
import com.bralatro.jump.jdm.service.client.AdaptationTaskPlatformTypeEnum;
import com.bralatro.jump.jdm.service.client.AdaptationTaskStatusEnum;
import com.bralatro.jump.jdm.service.client.AdaptationTaskTypeEnum;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.eclipse.ui.part.ViewPart;

/**
 * Listens in three roles: to the preference store for connection settings, to its own table for
 * action state and the status line, and to the workbench selection to track the current resource.
 */
public abstract class AbstractWorkflowTaskView extends ViewPart implements IPropertyChangeListener, ISelectionChangedListener, ISelectionListener {

	/**
	 * The column creation calls, the label provider and the sorter all use these indices, so the
	 * six built-in columns must keep this order; subclass columns are created after them.
	 */
	private static final int COLUMN_PRIORITY   = 0;
	private static final int COLUMN_TYPE       = 1;
	private static final int COLUMN_APP        = 2;
	private static final int COLUMN_TARGET     = 3;
	private static final int COLUMN_DEADLINE   = 4;
	private static final int COLUMN_STATUS     = 5;
	
	/**
	 * All of these are created in contributeActions and stay null until createPartControl has run.
	 */
	protected RefreshViewAction   _refreshAction;
	protected StartTaskAction     _startTaskAction;
	protected CompleteTaskAction  _completeTaskAction;
	protected AssignTaskAction    _assignTaskAction;
	protected EnterEffortAction   _enterEffortAction;
	protected ShowDetailsAction   _showDetailsAction;
	protected FilterAction        _filterAction;
	
	protected TableViewer _table;
	private Clipboard _clipboard;

	/**
	 * Maps each AdaptationTaskActionEnum a task may list to the action it enables; all three
	 * completion kinds share one CompleteTaskAction.
	 */
	protected HashMap _actionMap = new HashMap();

	/**
	 * Created in createPartControl and replaced on each accepted filter dialog; refresh() hands
	 * the current object to each new job.
	 */
	protected AdaptationTaskFilter _filter;
	/**
	 * The most recent refresh job, kept so that refresh() and dispose() can cancel it; null when
	 * none is pending.
	 */
	private RefreshTasksJob _lastJob;
	/**
	 * Every refresh request in this class goes through this runnable, so bursts of requests
	 * produce one refresh.
	 */
	protected RefreshRunnable _refreshRunnable = new RefreshRunnable();
	
	/**
	 * Written only when a workbench selection resolves to a resource, so it keeps the last
	 * resource found while non-resource items are selected.
	 */
	protected IResource _currentResource;

	
	/**
	 * Walks the rows in displayed (sorted) order, using the input length as the row count, and
	 * selects only the first row whose id matches; no match leaves the selection as it was.
	 * Selecting through the SWT widget sends no viewer selection event, so action states and the
	 * status line are not recomputed by this call.
	 */
	public void selectTask(String taskId) {
		AdaptationTaskLightDTO[] tasks = (AdaptationTaskLightDTO[]) _table.getInput();
		for(int i=0; i<tasks.length; i++){
			AdaptationTaskLightDTO task = (AdaptationTaskLightDTO)_table.getElementAt(i);
			if(task.getId().equals(taskId)){
				_table.getTable().deselectAll();
				_table.getTable().select(i);
				break;
			}
		}
	}

	/**
	 * Order matters here: the clipboard must exist before CopyAction can use it, and the table
	 * must exist before contributeActions, whose selection-provider actions are built on _table.
	 * The first load is only queued, so it runs after this method returns.
	 */
	public void createPartControl(Composite parent) {
		_clipboard = new Clipboard(parent.getDisplay());
		// MULTI lets start, copy and select-all work on several rows, while details, assign and
		// effort act on the first selected row only.
		_table = new TableViewer(parent, SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL|SWT.FULL_SELECTION);
		_table.setLabelProvider(new TaskLabelProvider());
		_table.setContentProvider(new TaskContentProvider());
		// The sorter starts on the application column; see TaskTableSorter.
		_table.setSorter(new TaskTableSorter());
		_table.addSelectionChangedListener(this);
		Table table = _table.getTable();
		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setFont(parent.getFont());

		// Runs the details action directly, even while it is disabled; doShowTaskDetails returns
		// at once when nothing is selected.
		_table.addDoubleClickListener(new IDoubleClickListener(){
			public void doubleClick(DoubleClickEvent event) {
				_showDetailsAction.run();
			}
			
		});

		// Columns
		TableSorterHeaderListener headerListener = new TableSorterHeaderListener(_table);
		// Priority and type are narrow pixel columns because the label provider gives them icons
		// and no text.
		UIUtils.createPixelColumn(table, UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.column.priority"), COLUMN_PRIORITY, 21, false, headerListener);
		UIUtils.createPixelColumn(table, UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.column.type"), COLUMN_TYPE, 19, false, headerListener);
		UIUtils.createColumn(table, UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.column.asset"), COLUMN_APP, 20, true, headerListener);
		UIUtils.createColumn(table, UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.column.target"), COLUMN_TARGET, 15, true, headerListener);
		UIUtils.createColumn(table, UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.column.deadline"), COLUMN_DEADLINE, 10, true, headerListener);
		UIUtils.createColumn(table, UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.column.status"), COLUMN_STATUS, 10, true, headerListener);

		// Subclass columns are added after the six built-in ones.
		createExtendedColumns(table, headerListener);
		
		// Actions
		contributeActions();

		// Listens to prefs changes.
		UIWorkflowPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
		// Publishes the task selection to the workbench, which the registered context menu and
		// other parts can use.
		getSite().setSelectionProvider(_table);
		// With complete connection preferences the table starts empty under the no-details
		// message; otherwise the description is left alone until the queued refresh shows the
		// configure message.
		if (preferencesOk())
			setContent(null);

		_filter = new AdaptationTaskFilter();
		setTaskTypes();
		
		// Remember status filter from preferences.
		String pref = UIWorkflowPlugin.getDefault().getPreferenceStore().getString(WorkflowPreferenceConstants.PREF_WORKFLOW_TASK_STATUS_FILTER);
		// An empty preference names no statuses.
		String[] split = (pref.trim().length() == 0) ? new String[0] : pref.split(",");
		// Each name is trimmed and passed to valueOf, so a stored "X, Y" yields two statuses; a
		// name valueOf does not accept throws and aborts the rest of part creation.
		AdaptationTaskStatusEnum[] statusFilter = new AdaptationTaskStatusEnum[split.length];
		int i = 0;
		for(String status: split)
			statusFilter[i++] = AdaptationTaskStatusEnum.valueOf(status.trim());
		_filter.setTaskStatuses(statusFilter);
		
		// Deferred with asyncExec, so the first load starts after the part has been created.
		_refreshRunnable.queue();
		
		// Get selected resource.
		updateCurrentResourceLater();
		// Registered after the deferred lookup is queued; both routes write _currentResource
		// through updateCurrentResource.
		getViewSite().getWorkbenchWindow().getSelectionService().addSelectionListener(this);
		
	}

	/** Attempts to select corresponding project. */
	protected abstract void showCorrespondingProject(AdaptationTaskLightDTO task);

	protected abstract void createExtendedColumns(Table table, TableSorterHeaderListener headerListener);

	protected abstract void setTaskTypes();
	
	@Override
	public void dispose() {
		// Undoes each registration made in createPartControl, cancelling the pending refresh job
		// first; the SWT clipboard holds native resources and must be disposed explicitly.
		cancelActiveJobs();
		getViewSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(this);
		getSite().setSelectionProvider(null);
		UIWorkflowPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
		_table.removeSelectionChangedListener(this);
		_clipboard.dispose();
		super.dispose();
	}

	public void setFocus() {
		_table.getTable().setFocus();
	}

	/** Refreshes view contents. */
	public void refresh() {
		// Runs on the UI thread through RefreshRunnable. Cancelling first leaves at most one job
		// live, and the description shows only the username until the job finishes. When the
		// preferences are incomplete, no job is scheduled and the table is emptied under the
		// configure message.
		if (preferencesOk()) {
			cancelActiveJobs();
			String username = UIWorkflowPlugin.getDefault().getPreferenceStore().getString(WorkflowPreferenceConstants.PREF_WORKFLOW_USERNAME);
			setContentDescription(username);
			_lastJob = new RefreshTasksJob(this, _filter);
			PluginUtils.scheduleViewSiteJob(getViewSite(), _lastJob, false);
		} else {
			clearContent(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.desc.configure"));
		}
	}

	// IPropertyChangeListener methods.
	public void propertyChange(PropertyChangeEvent event) {
		// Only connection settings trigger a reload; the filter preferences written by
		// rememberFilterString are not in this list, and doFilterTasks queues its own refresh.
		if (WorkflowPreferenceConstants.PREF_WORKFLOW_SERVICE_URL.equals(event.getProperty())
			|| WorkflowPreferenceConstants.PREF_WORKFLOW_USERNAME.equals(event.getProperty())
			|| WorkflowPreferenceConstants.PREF_WORKFLOW_PASSWORD.equals(event.getProperty())
			|| WorkflowPreferenceConstants.PREF_WORKFLOW_PROXY_ON.equals(event.getProperty())
			|| WorkflowPreferenceConstants.PREF_WORKFLOW_PROXY_HOST.equals(event.getProperty())
			|| WorkflowPreferenceConstants.PREF_WORKFLOW_PROXY_PORT.equals(event.getProperty())) {
			_refreshRunnable.queue();
		}
	}
	
	// ISelectionListener methods.
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
	    updateCurrentResource(selection);
   }

	/**
	 * asyncExec defers the lookup to a later turn of the UI loop, after the view is created, and
	 * then reads the window's current selection.
	 */
	private void updateCurrentResourceLater() {
		// Wait a little...
		Shell shell = getSite().getShell();
		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				updateCurrentResource(PluginUtils.getCurrentSelection(getViewSite().getWorkbenchWindow()));
			}
		});
	}

	private void updateCurrentResource(ISelection selection) {
		// A null result is ignored, so _currentResource is never cleared once set.
		IResource res = PluginUtils.getActiveResource(selection, getViewSite().getWorkbenchWindow());
		if (res!=null)
			_currentResource = res;
		
	}

	// ISelectionChangedListener methods.
	public void selectionChanged(SelectionChangedEvent event) {
		// Fired by the table for user selection and for SelectAllAction.
		updateActions();
		updateStatusMessage(event.getSelection());
	}

	/** Sets view data. */
	public void setContent(List<AdaptationTaskLightDTO> list) {
		String username = UIWorkflowPlugin.getDefault().getPreferenceStore().getString(WorkflowPreferenceConstants.PREF_WORKFLOW_USERNAME);
		if (list == null) {
			clearContent(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.desc.formatNoDetails", username));
		} else {
			AdaptationTaskLightDTO[] tasks = new AdaptationTaskLightDTO[list.size()];
			_table.setInput(list.toArray(tasks));

			int taskCount = list.size();
			if (taskCount == 1)
				setContentDescription(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.desc.formatSingle", new Object[] {username, String.valueOf(taskCount) } ));
			else
				setContentDescription(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.desc.formatPlural", new Object[] { username, String.valueOf(taskCount) } ));
			updateActions();
		}
	}

	/** Filters tasks. */
	public void doFilterTasks() {
		// Cancelling the dialog leaves the filter, the preferences and the table unchanged; OK
		// replaces the whole filter object before saving and reloading.
		AbstractFilterTasksDialog dlg = getFilterTasksDialog();
		if (dlg.open() == Window.OK) {
			_filter = dlg.getFilter();
			saveFilterToPreferences();
			_refreshRunnable.queue();
		}
	}

	protected void saveFilterToPreferences() {
		// Both lists are stored, but this class only reads the status list back, in
		// createPartControl; task types come from the subclass's setTaskTypes.
		rememberFilterString(_filter.getTaskTypes(), WorkflowPreferenceConstants.PREF_WORKFLOW_TASK_TYPE_FILTER);
		rememberFilterString(_filter.getTaskStatuses(), WorkflowPreferenceConstants.PREF_WORKFLOW_TASK_STATUS_FILTER);
	}

	protected abstract AbstractFilterTasksDialog getFilterTasksDialog();

	/**
	 * Joins each element's toString with commas and drops the trailing comma, so two values A and
	 * B become "A,B". A null or empty array stores "", which createPartControl reads back as no
	 * statuses. Because statuses are restored with valueOf, their toString must yield a name
	 * valueOf accepts.
	 */
	protected void rememberFilterString(Object[] filters, String prefName) {
		StringBuffer buf = new StringBuffer();
		// Avoid null pointer exception.
		if (filters == null)
			filters = new Object[0];
		for(Object filter: filters) {
			buf.append(filter.toString());
			buf.append(",");
		}
		if (buf.length() >= 1)
			buf.setLength(buf.length()-1);
		UIWorkflowPlugin.getDefault().getPreferenceStore().setValue(prefName, buf.toString());
	}

	/** Shows selected task details. */
	public void doShowTaskDetails() {
		// Uses the first selected task only; the light DTO carries just an id, so full details are
		// fetched before the dialog opens.
		IStructuredSelection sel = (IStructuredSelection) _table.getSelection();
		AdaptationTaskLightDTO task = (AdaptationTaskLightDTO) sel.getFirstElement();
		if (task == null)
			return;
		FetchTaskPropertiesRunnable run = new FetchTaskPropertiesRunnable(task.getId()); 
		AdaptationTaskDTO details;
		try{
			// Forked, so the fetch runs off the UI thread while the window shows progress; a user
			// cancel arrives as InterruptedException and quietly ends the action.
			getSite().getWorkbenchWindow().run(true, true, run); // true: fork, true: cancelable
			details = run.getDetails();
		} catch(InterruptedException e){
			return;
		} catch(Throwable t){
			showException(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.error.propDetails"), t);
			return;
		}
		
		// The dialog gets the task type from the row and everything else from the fetched details.
		TaskDetailsDialog dlg = getTaskDetailsDialog(getSite().getShell(), task.getTaskType(), details);
		dlg.open();
	}

	/**
	 * Factory hook that subclasses can override to show another details dialog.
	 */
	protected TaskDetailsDialog getTaskDetailsDialog(Shell shell,
			AdaptationTaskTypeEnum type, AdaptationTaskDTO details) {
		return new TaskDetailsDialog(shell, type, details);
	}

	/** 
	 * Completes selected tasks.
	 */
	public abstract void doCompleteTasks();

	/**
	 * Subclass factory for the completion dialog, built from fetched task details; it is not
	 * called in this class.
	 */
	protected abstract AbstractCompleteTaskDialog getCompleteTaskDialog(AdaptationTaskDTO details);

	/** Enters effort on selected task. */
	public void doEnterEffort() {

		// Acts on the first selected task; whether shared effort may be entered comes from that
		// task, and a cancelled dialog sends nothing.
		IStructuredSelection sel = (IStructuredSelection) _table.getSelection();
		AdaptationTaskLightDTO task = (AdaptationTaskLightDTO) sel.getFirstElement();
		if (task == null)
			return;

		EnterEffortDialog dlg = getEnterEffortDialog(getSite().getShell(), task.isSharedEffortAllowed());
		if (dlg.open() != Window.OK)
			return;

		// Hands on the dialog's regular and shared minute totals and its comment with the task.
		EnterEffortRunnable run = new EnterEffortRunnable(task, dlg.getTotalRegularMinutes(), dlg.getTotalSharedMinutes(), dlg.getComment());
		try{
			// Not cancelable, so once started the effort submission runs to the end; the reload is
			// queued only when the run completes without an exception.
			getSite().getWorkbenchWindow().run(true, false, run); // true: fork, false: non-cancelable
			_refreshRunnable.queue();
		} catch(InterruptedException e){
		} catch(Throwable t){
			showException(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.error.effort"), t);
			return;
		}
	}

	/**
	 * Factory hook that subclasses can override to supply another effort dialog.
	 */
	protected EnterEffortDialog getEnterEffortDialog(Shell shell, Boolean sharedEffortAllowed) {
		return new EnterEffortDialog(getSite().getShell(), sharedEffortAllowed);
	}

	/**
	 * Gate called by StartTaskAction with every selected task; returning false skips both the
	 * start and the post hook.
	 */
	protected abstract boolean doPreStartTasks(List<AdaptationTaskLightDTO> tasks);

	/** Starts selected tasks. */
	public void doStartTasks(List<AdaptationTaskLightDTO> tasks) {
		StartTasksRunnable run = new StartTasksRunnable(tasks);
		try{
			ProgressMonitorDialog pmd = new ProgressMonitorDialog(getSite().getShell());
			pmd.run(true, false, run); // true: fork, false: non-cancelable
			_refreshRunnable.queue();
		} catch(InterruptedException e){
		} catch(Throwable t){
			showException(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.error.start"), t);
			return;
		}
	}

	/**
	 * Called by StartTaskAction after doStartTasks returns, whether the start succeeded, failed or
	 * was interrupted.
	 */
	protected abstract void doPostStartTasks(List<AdaptationTaskLightDTO> tasks);

	/** Assigns selected task to users. */
	public void doAssignTasks() {

		// Three steps: a cancelable fetch of the task's details, a check that anyone can be
		// assigned, then the dialog and a non-cancelable assignment. A task with zero assignable
		// users ends with an information message and no dialog.
		IStructuredSelection sel = (IStructuredSelection) _table.getSelection();
		AdaptationTaskLightDTO task = (AdaptationTaskLightDTO) sel.getFirstElement();
		if (task == null)
			return;

		// Get available user list.
		FetchTaskPropertiesRunnable run = new FetchTaskPropertiesRunnable(task.getId()); 
		AdaptationTaskDTO details;
		try{
			getSite().getWorkbenchWindow().run(true, true, run); // true: fork, true: cancelable
			details = run.getDetails();
		} catch(InterruptedException e){
			return;
		} catch(Throwable t){
			showException(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.error.assignees"), t);
			return;
		}
		
		// The null check on details comes first so that the array length is read only on fetched
		// details.
		if ((details == null) || (details.getAssignableUsers().length == 0)) {
			PluginUtils.showInformation(UIWorkflowPlugin.getDefault(), getSite().getShell(),
					UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.message.noAssignees"));
			return;
		}

		// Open dialog.
		AssignUsersDialog dlg = getAssignUsersDialog(details);
		if (dlg.open() != Window.OK)
			return;

		// Assign.
		String[] assignees = dlg.getAssigneeIds();
		String comment = dlg.getComment();
		AssignTaskRunnable arun = new AssignTaskRunnable(task, assignees, comment);
		try{
			getSite().getWorkbenchWindow().run(true, false, arun); // true: fork, false: non-cancelable
			_refreshRunnable.queue();
		} catch(InterruptedException e){
		} catch(Throwable t){
			showException(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.error.assign"), t);
			return;
		}
	}

	/**
	 * Passes the assignable users and the task's current assignees, both from the fetched details.
	 */
	protected AssignUsersDialog getAssignUsersDialog(AdaptationTaskDTO details) {
		return new AssignUsersDialog(getSite().getShell(), details.getAssignableUsers(), details.getAssignees());
	}

	/**
	 * Clearing the field after cancelling means a second call, such as dispose after refresh, does
	 * nothing.
	 */
	private void cancelActiveJobs() {
		if (_lastJob != null) {
			_lastJob.cancel();
			_lastJob = null;
		}
	}

	/**
	 * Zero selected rows, or a selection that is not structured, clears the message; one row shows
	 * that task formatted by Formatter; three rows show the plural message with "3".
	 */
	private void updateStatusMessage(ISelection selection) {
		// Update status line.
		String message = ""; //$NON-NLS-1$
		IStructuredSelection ss = null;
		if (selection instanceof IStructuredSelection)
			ss = (IStructuredSelection) selection;
		if ((ss == null) || (ss.size() == 0)) {
			message = ""; //$NON-NLS-1$
		} else if (ss.size() == 1) {
			message = Formatter.formatTask((AdaptationTaskLightDTO)ss.getFirstElement());
		} else if (ss.size() > 1) {
			message = UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.selection.formatPlural", String.valueOf(ss.size()));
		}
		getViewSite().getActionBars().getStatusLineManager().setMessage(message);

	}

	/**
	 * Refresh and filter follow only the preference check. The four task actions are first
	 * disabled, then re-enabled only when exactly one task is selected, for each action that task
	 * lists and _actionMap knows; a task listing START and COMPLETE_COMPOSITE enables start and
	 * complete. Start is thus enabled only for a single row, though StartTaskAction would start
	 * every selected one. Details needs exactly one selected row, whatever the preferences say.
	 */
	protected void updateActions() {
		boolean prefOk = preferencesOk();
		_refreshAction.setEnabled(prefOk);
		_filterAction.setEnabled(prefOk);
		_startTaskAction.setEnabled(false);
		_completeTaskAction.setEnabled(false);
		_assignTaskAction.setEnabled(false);
		_enterEffortAction.setEnabled(false);
		IStructuredSelection sel = (IStructuredSelection) _table.getSelection();
		if (prefOk && (sel != null) && (sel.size() == 1)) {
			AdaptationTaskLightDTO task = (AdaptationTaskLightDTO) sel.getFirstElement();
			if (task != null && task.getActions() != null) {
				AdaptationTaskActionEnum[] actions = task.getActions();
				for(AdaptationTaskActionEnum ac: actions) {
					Action action = (Action) _actionMap.get(ac);
					if (action != null) 
						action.setEnabled(true);
				}
			}
		}
		_showDetailsAction.setEnabled((sel != null) && (sel.size() == 1));
	}

	/**
	 * Needs username, password and service URL all non-empty; the proxy settings are not checked.
	 */
	protected boolean preferencesOk(){
		IPreferenceStore store = UIWorkflowPlugin.getDefault().getPreferenceStore();
		String username = store.getString(WorkflowPreferenceConstants.PREF_WORKFLOW_USERNAME);
		String password = store.getString(WorkflowPreferenceConstants.PREF_WORKFLOW_PASSWORD);
		String serviceUrl = store.getString(WorkflowPreferenceConstants.PREF_WORKFLOW_SERVICE_URL);
		if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password) || StringUtils.isEmpty(serviceUrl))
			return false;
		return true;
	}

	/**
	 * The actions must exist before _actionMap and the menus are filled, and updateActions at the
	 * end sets their first states.
	 */
	protected void contributeActions() {
	
		_refreshAction = new RefreshViewAction();
		_startTaskAction = new StartTaskAction();
		_completeTaskAction = new CompleteTaskAction();
		_assignTaskAction = new AssignTaskAction();
		_enterEffortAction = new EnterEffortAction();
		_showDetailsAction = new ShowDetailsAction();
		_filterAction = new FilterAction();

		// Initiaze action map
		_actionMap.put(AdaptationTaskActionEnum.START, _startTaskAction);
		_actionMap.put(AdaptationTaskActionEnum.ASSIGN, _assignTaskAction);
		_actionMap.put(AdaptationTaskActionEnum.EFFORT, _enterEffortAction);
		_actionMap.put(AdaptationTaskActionEnum.COMPLETE_DEVICE_JUMP, _completeTaskAction);
		_actionMap.put(AdaptationTaskActionEnum.COMPLETE_CHANNEL_JUMP, _completeTaskAction);
		_actionMap.put(AdaptationTaskActionEnum.COMPLETE_COMPOSITE, _completeTaskAction);
		
		// The workbench copy, select-all and refresh actions are retargetable: in the popup they
		// delegate to the global handlers this view sets below.
		IWorkbenchAction copyWorkbenchAction = ActionFactory.COPY.create(getViewSite().getWorkbenchWindow());
		IWorkbenchAction selectAllWorkbenchAction = ActionFactory.SELECT_ALL.create(getViewSite().getWorkbenchWindow());
		IWorkbenchAction refreshWorkbenchAction = ActionFactory.REFRESH.create(getViewSite().getWorkbenchWindow());
		// Gives the workbench refresh entry the same icon as the view's own refresh action.
		refreshWorkbenchAction.setImageDescriptor(UIWorkflowPlugin.getImageDescriptor("refresh"));
	
		// Initialize toolbar.
		IToolBarManager toolbarMan = getViewSite().getActionBars().getToolBarManager();
		toolbarMan.add(_refreshAction);
		toolbarMan.add(new Separator());
		toolbarMan.add(_assignTaskAction);
		toolbarMan.add(_startTaskAction);
		toolbarMan.add(_completeTaskAction);
		toolbarMan.add(_enterEffortAction);
		toolbarMan.add(_showDetailsAction);
		toolbarMan.add(new Separator());
		toolbarMan.add(_filterAction);
	
		// Initialize context (popup) menu.
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.add(_assignTaskAction);
		menuMgr.add(_startTaskAction);
		menuMgr.add(_completeTaskAction);
		menuMgr.add(_enterEffortAction);
		menuMgr.add(new Separator());
		menuMgr.add(copyWorkbenchAction);
		menuMgr.add(selectAllWorkbenchAction);
		menuMgr.add(new Separator());
		menuMgr.add(refreshWorkbenchAction);
		menuMgr.add(new Separator());
		menuMgr.add(_showDetailsAction);
		menuMgr.add(new Separator("additions")); //$NON-NLS-1$
	
		// The menu is attached to the table and registered with the table as its selection
		// provider, so contributed items see the selected tasks.
		Menu menu = menuMgr.createContextMenu(_table.getControl());
		_table.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, _table);
		IActionBars actionBars = getViewSite().getActionBars();
		// While this view is active, the workbench copy, select-all and refresh commands run these
		// handlers; refresh goes through the same coalesced queue as the toolbar button.
		actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), new CopyAction());
		actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), new SelectAllAction());
		actionBars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), _refreshAction);
	
		actionBars.updateActionBars();
	
		// Update action states.
		updateActions();
	}

	/**
	 * An empty array rather than null keeps the content provider returning elements, so select-all
	 * sees nothing to select.
	 */
	private void clearContent(String msg) {
		setContentDescription(msg);
		_table.setInput(new AdaptationTaskLightDTO[0]);
		updateActions();
	}
	
	protected void showException(String message, Throwable t){
		UIWorkflowPlugin.showException(getSite().getShell(), message, t);
	}

	/** Filter action */
	protected class FilterAction extends Action {

		public FilterAction() {
			setText(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.action.filter.name"));
			setToolTipText(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.action.filter.tip"));
			setImageDescriptor(UIWorkflowPlugin.getImageDescriptor("filter"));
			setEnabled(false);
		}

		public void run() {
			doFilterTasks();
		}

	}

	/** Refresh view action */
	protected class RefreshViewAction extends Action {

		public RefreshViewAction() {
			setText(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.action.refresh.name"));
			setToolTipText(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.action.refresh.tip"));
			setImageDescriptor(UIWorkflowPlugin.getImageDescriptor("refresh"));
			setEnabled(false);
		}

		public void run() {
			_refreshRunnable.queue();
		}

	} 

	/** Assign task action */
	protected class AssignTaskAction extends Action {
		public AssignTaskAction() {
			setText(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.action.assign.name"));
			setToolTipText(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.action.assign.tip"));
			setImageDescriptor(UIWorkflowPlugin.getImageDescriptor("assign"));
			setEnabled(false);
		}
		public void run() {
			doAssignTasks();
		}
	}

	/** Complete task action. */
	protected class CompleteTaskAction extends Action {
		public CompleteTaskAction() {
			setText(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.action.complete.name"));
			setToolTipText(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.action.complete.tip"));
			setImageDescriptor(UIWorkflowPlugin.getImageDescriptor("complete"));
			setEnabled(false);
		}

		public void run() {
			doCompleteTasks();
		}
	}

	/** Start task action. */
	protected class StartTaskAction extends Action {
		public StartTaskAction() {
			setText(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.action.start.name"));
			setToolTipText(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.action.start.tip"));
			setImageDescriptor(UIWorkflowPlugin.getImageDescriptor("start"));
			setEnabled(false);
		}
		/**
		 * Unlike the other task actions, this collects every selected task; the post hook runs
		 * only when the pre hook returns true.
		 */
		public void run() {

			List<AdaptationTaskLightDTO> tasks = new ArrayList<AdaptationTaskLightDTO>();
			IStructuredSelection sel = (IStructuredSelection) _table.getSelection();
			Iterator iter = sel.iterator();
			while(iter.hasNext()){
				AdaptationTaskLightDTO task = (AdaptationTaskLightDTO) iter.next();
				if (task != null)
					tasks.add(task);
			}

			// Any pre-processing
			boolean success = doPreStartTasks(tasks);
			if (success){
				// Start selected tasks.
				doStartTasks(tasks);
				
				// Any post-processing.
				doPostStartTasks(tasks);
			}
		}
	}

	/** Enter effort action. */
	protected class EnterEffortAction extends Action {
		public EnterEffortAction() {
			setText(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.action.effort.name"));
			setToolTipText(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.action.effort.tip"));
			setImageDescriptor(UIWorkflowPlugin.getImageDescriptor("effort"));
			setEnabled(false);
		}
		public void run() {
			doEnterEffort();
		}
	}

	/** Show task details action. */
	protected class ShowDetailsAction extends Action {
		public ShowDetailsAction() {
			setText(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.action.props.name"));
			setToolTipText(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.action.props.tip"));
			setImageDescriptor(UIWorkflowPlugin.getImageDescriptor("details"));
			setEnabled(false);
		}
		public void run() {
			doShowTaskDetails();
		}
	}

	/**
	 * Action for selecting all items in the current table. 
	 */
	protected class SelectAllAction extends SelectionProviderAction {
		public SelectAllAction() {
			super(_table, null);
		}
		public void run() {
			// Builds the selection from every element of the current input; with no input the
			// content provider returns null and nothing changes. Setting it through the viewer
			// notifies listeners, so action states and the status line follow.
			Object[] elements = ((IStructuredContentProvider)_table.getContentProvider()).getElements(_table.getInput());
			if (elements != null) {
				StructuredSelection newSelection = new StructuredSelection(elements);
				getSelectionProvider().setSelection(newSelection);
			}
		}
	}

	/**
	 * Action for copying tasks to the clipboard. 
	 */
	protected class CopyAction extends SelectionProviderAction {
		/**
		 * Starts disabled; SelectionProviderAction calls selectionChanged on each table selection
		 * change to keep the enabled state current.
		 */
		public CopyAction() {
			super(_table, null);
			setEnabled(false);
		}
		public void run() {
			// Writes one formatted line per selected task, in selection order, separated by
			// newlines with the last newline dropped, so two tasks give "first\nsecond"; it is
			// placed on the clipboard as plain text.
			IStructuredSelection selection = getStructuredSelection();
			if (selection == null)
				return;
			if (selection.isEmpty())
				return;
			if (_clipboard != null) {

				List<AdaptationTaskLightDTO> list = selection.toList();
				StringBuffer buf = new StringBuffer();
				for(AdaptationTaskLightDTO task: list){
					buf.append(Formatter.formatTask(task));
					buf.append("\n"); //$NON-NLS-1$
				}
				if (buf.length() > 0)
					buf.setLength(buf.length()-1);

				Object[] data = new Object[] { buf.toString() };
				Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
				_clipboard.setContents(data, types);
			}
		}
		
		@Override
		public void selectionChanged(IStructuredSelection selection) {
			// Enabled for any non-empty selection, including several rows.
			setEnabled(selection != null && !selection.isEmpty());
		}
	}

	/**
	 * Task label provider.
	 *
	 */
	protected class TaskLabelProvider extends LabelProvider implements ITableLabelProvider {

		/**
		 * Deadlines are shown as a short month name, two-digit day and four-digit year, in the
		 * default locale.
		 */
		protected SimpleDateFormat _dateFormat = new SimpleDateFormat("MMM dd, yyyy"); //$NON-NLS-1$
		
		// ITableLabelProvider methods.
		public Image getColumnImage(Object element, int columnIndex) {
			AdaptationTaskLightDTO task = (AdaptationTaskLightDTO) element;
			if (columnIndex == COLUMN_PRIORITY) 
				return Formatter.getPriorityIcon(task.getPriority());
			else if (columnIndex == COLUMN_TYPE)
				return Formatter.getTypeIcon(task.getTaskType(), task.getPlatformType());
			return null;
		}

		/**
		 * Text is given only for application, target, deadline and status; priority and type show
		 * only their icons, and any other index, subclass columns included, gets an empty string
		 * unless a subclass overrides this method.
		 */
		public String getColumnText(Object element, int columnIndex) {
			AdaptationTaskLightDTO task = (AdaptationTaskLightDTO) element;
			String text = ""; //$NON-NLS-1$
			if (columnIndex == COLUMN_APP) {
				text = Formatter.formatApplicationName(task);
			} else if (columnIndex == COLUMN_TARGET){
				text = Formatter.formatTargetName(task);
			} else if (columnIndex == COLUMN_DEADLINE){
				text = (task.getDeadline() == null) ? "" : _dateFormat.format(task.getDeadline()); //$NON-NLS-1$
			} else if (columnIndex == COLUMN_STATUS){
				// The status text also receives the completed and total child task counts.
				text = Formatter.getStatusText(task.getStatus(), task.getChildTaskCountCompleted(), task.getChildTaskCountTotal());
				
			}
			return StringUtils.nonNull(text);
		}

	}

	/**
	 * Task content provider.
	 *
	 */
	private class TaskContentProvider implements IStructuredContentProvider {

		/**
		 * The input is always the task array set by setContent or clearContent and is returned as
		 * is; a null input returns null, which SelectAllAction checks for.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement != null)
				return (AdaptationTaskLightDTO[]) inputElement;
			return null;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
		
	};

	/**
	 * Task sorter.
	 *
	 */
	private class TaskTableSorter extends TableSorter {

		public TaskTableSorter() {
			super(COLUMN_APP);
		}

		/**
		 * Deadline, priority and type get custom comparisons, each multiplied by getDirection to
		 * flip the order; every other column, subclass columns included, falls back to
		 * TableSorter.compare.
		 */
		public int compare(Viewer viewer, Object e1, Object e2) {

			//
			// Sort by column.
			//
			int column = getColumn();
			if (column == COLUMN_DEADLINE) {
				Date d1 = ((AdaptationTaskLightDTO) e1).getDeadline();
				Date d2 = ((AdaptationTaskLightDTO) e2).getDeadline();
				// Two missing deadlines are equal; a missing first deadline is ordered before the
				// second task for a positive direction; a missing second deadline orders it after.
				if (d1 == null)
					return (d2 == null) ? 0 : -1 * getDirection();
				else if(d2 == null)
					return getDirection();
				else
					return d1.compareTo(d2) * getDirection();
			} else if (column == COLUMN_PRIORITY) {
				Priority p1 = ((AdaptationTaskLightDTO) e1).getPriority();
				Priority p2 = ((AdaptationTaskLightDTO) e2).getPriority();
				// Priorities are ordered alphabetically and case-sensitively by their display
				// labels, not by any rank the Priority values might carry.
				return Formatter.getPriorityText(p1).compareTo(Formatter.getPriorityText(p2)) * getDirection();
			} else if (column == COLUMN_TYPE) {
				AdaptationTaskTypeEnum t1 = ((AdaptationTaskLightDTO) e1).getTaskType();
				AdaptationTaskTypeEnum t2 = ((AdaptationTaskLightDTO) e2).getTaskType();
				AdaptationTaskPlatformTypeEnum p1 = ((AdaptationTaskLightDTO) e1).getPlatformType();
				AdaptationTaskPlatformTypeEnum p2 = ((AdaptationTaskLightDTO) e2).getPlatformType();
				// Type order compares the combined type and platform label, ignoring case.
				return Formatter.getTypeText(t1, p1).compareToIgnoreCase(Formatter.getTypeText(t2, p2)) * getDirection();
			} else {
				return super.compare(viewer, e1, e2);
			}

		}

	}
	
	/**
	 * Folds repeated refresh requests into one: a preference page that changes username and
	 * password fires two property changes but causes one refresh().
	 */
	protected class RefreshRunnable implements Runnable {

		private boolean _queued = false;

		/**
		 * A second queue call before the posted run does nothing, since the flag is still set.
		 */
		public void queue(){
			if (!_queued){
				_queued = true;
				// asyncExec makes refresh() run on the UI thread on a later loop turn, so queue
				// can be called from a non-UI thread.
				getSite().getShell().getDisplay().asyncExec(this);
			}
		}

		public void run() {
			// The flag is cleared before refreshing, so a request made during refresh() posts a
			// new run instead of being lost.
			_queued = false;
			refresh();
		}
		
	}

}
