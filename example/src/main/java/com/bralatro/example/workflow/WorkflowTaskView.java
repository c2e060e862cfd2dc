/*
 * Fills the hooks of the shared task view. It reads the saved type filter, creates this plug-in's
 * filter and complete dialogs, and leaves project display, extra columns and the start-task hooks
 * empty. doCompleteTasks fetches the full details of the first selected task in a forked,
 * cancelable operation, then opens the complete dialog configured with whether shared effort is
 * allowed. It gathers the files that dialog reports into assets, runs CompleteTasksRunnable for
 * that one task and queues a refresh. _filter, _table and _refreshRunnable come from the base
 * view.
 */
package com.bralatro.example.workflow;

import com.bralatro.common.core.workflow.model.WorkflowAsset;
import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.common.ui.workflow.dialogs.AbstractCompleteTaskDialog;
import com.bralatro.common.ui.workflow.dialogs.AbstractFilterTasksDialog;
import com.bralatro.common.ui.workflow.preferences.WorkflowPreferenceConstants;
import com.bralatro.common.ui.workflow.runnables.CompleteTasksRunnable;
import com.bralatro.common.ui.workflow.runnables.FetchTaskPropertiesRunnable;
import com.bralatro.common.ui.workflow.views.AbstractWorkflowTaskView;
import com.bralatro.eclipse.ui.viewers.TableSorterHeaderListener;
import com.bralatro.jump.jdm.service.client.AdaptationTaskDTO;
import com.bralatro.jump.jdm.service.client.AdaptationTaskLightDTO;
import com.bralatro.jump.jdm.service.client.AdaptationTaskTypeEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Table;

/**
 * The example task view: the base view with the filter and complete dialogs of this plug-in.
 */
public class WorkflowTaskView extends AbstractWorkflowTaskView {

	/**
	 * Left empty: selecting a task shows no project.
	 */
	protected void showCorrespondingProject(AdaptationTaskLightDTO task) {
	}

	/**
	 * No columns are added beyond the base view's.
	 */
	protected void createExtendedColumns(Table table, TableSorterHeaderListener headerListener) {
	}

	/**
	 * Types from the preference written by saveFilterToPreferences; all types when it is empty.
	 */
	protected void setTaskTypes() {
		String pref = UIWorkflowPlugin.getDefault().getPreferenceStore().getString(WorkflowPreferenceConstants.PREF_WORKFLOW_TASK_TYPE_FILTER);
		// A JFace preference store reads an unset string preference as the empty string, so a
		// fresh setup filters on every type.
		if (pref.trim().length() == 0) {
			_filter.setTaskTypes(AdaptationTaskTypeEnum.values());
			return;
		}
		// Example: "CHANNEL_JUMP, LOCALIZATION" splits into two entries, which are trimmed to
		// CHANNEL_JUMP and LOCALIZATION. A name that matches no constant, including an empty entry
		// between two commas, makes valueOf throw IllegalArgumentException.
		String[] split = pref.split(",");
		AdaptationTaskTypeEnum[] types = new AdaptationTaskTypeEnum[split.length];
		for (int i = 0; i < split.length; i++)
			types[i] = AdaptationTaskTypeEnum.valueOf(split[i].trim());
		_filter.setTaskTypes(types);
	}

	protected AbstractFilterTasksDialog getFilterTasksDialog() {
		return new FilterTasksDialog(getSite().getShell(), _filter);
	}

	protected AbstractCompleteTaskDialog getCompleteTaskDialog(AdaptationTaskDTO details) {
		// details is dereferenced at once, so it must not be null.
		return new CompleteTaskDialog(getSite().getShell(), details.isSharedEffortAllowed());
	}

	/**
	 * Always lets the start go ahead.
	 */
	protected boolean doPreStartTasks(List<AdaptationTaskLightDTO> tasks) {
		return true;
	}

	/**
	 * Nothing is done after tasks start.
	 */
	protected void doPostStartTasks(List<AdaptationTaskLightDTO> tasks) {
	}

	/** Completes the first selected task through the contributed complete-task handler. */
	public void doCompleteTasks() {
		// Only the first selected element is used, so a multi-selection still completes one task.
		IStructuredSelection sel = (IStructuredSelection) _table.getSelection();
		AdaptationTaskLightDTO task = (AdaptationTaskLightDTO) sel.getFirstElement();
		// With nothing selected, no dialog opens.
		if (task == null)
			return;

		FetchTaskPropertiesRunnable run = new FetchTaskPropertiesRunnable(task.getId());
		AdaptationTaskDTO details;
		try{
			getSite().getWorkbenchWindow().run(true, true, run); // true: fork, true: cancelable
			details = run.getDetails();
		} catch(InterruptedException e){
			return;
		} catch(Throwable t){
			// Catching Throwable also covers the InvocationTargetException in which the workbench
			// window's run wraps the runnable's own exception.
			showException(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.error.propDetails"), t);
			return;
		}

		AbstractCompleteTaskDialog dlg = getCompleteTaskDialog(details);
		// Cancelling or closing the dialog ends the method without completing anything.
		if (dlg.open() != Window.OK)
			return;

		// Every file the dialog reports becomes an asset; fields the dialog lacks give null.
		List<File> files = new ArrayList<File>();
		files.add(dlg.getDescriptorAssetFile());
		files.add(dlg.getPrimaryAssetFile());
		if (dlg.getOtherAssetFiles() != null)
			files.addAll(dlg.getOtherAssetFiles());
		List<WorkflowAsset> assets = new ArrayList<WorkflowAsset>();
		// The list keeps the order descriptor, primary, then other files, and null entries are
		// dropped. A dialog that reports only a primary file yields one asset.
		for (File f : files) {
			if (f != null)
				assets.add(new WorkflowAsset(f));
		}

		// A singleton list, so the runnable receives only this task's id.
		CompleteTasksRunnable crun = new CompleteTasksRunnable(Collections.singletonList(task.getId()), assets,
				dlg.getTotalRegularMinutes(), dlg.getTotalSharedMinutes(), dlg.getComment(), dlg.getOverrideVersion());
		try{
			// The run is not cancelable, so only a thrown error leaves this block early.
			getSite().getWorkbenchWindow().run(true, false, crun); // true: fork, false: non-cancelable
			// Skipped when the run throws, so no refresh is queued after a failed completion.
			_refreshRunnable.queue();
		} catch(InterruptedException e){
		} catch(Throwable t){
			showException(UIWorkflowPlugin.getResourceString("view.WorkflowTaskView.error.complete"), t);
		}
	}
}
