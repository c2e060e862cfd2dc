/*
 * Builds a read-only grid of text fields describing one task: asset, dates, work order, assignees,
 * QA analyst, status, channels and total hours. The fields are created in a fixed order and the
 * four-column GridLayout places them in that order, so moving a creation line moves that field
 * within the grid. Dates, users, channels and hours are turned into text by Formatter. The status
 * text also carries effort hours when the task reports them.
 */
package com.bralatro.common.ui.workflow.dialogs;

import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.common.ui.workflow.util.Formatter;
import com.bralatro.eclipse.ui.form.TextField;
import com.bralatro.jump.jdm.service.client.AdaptationTaskDTO;
import com.bralatro.jump.jdm.service.client.AdaptationTaskStatusEnum;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class TaskDetailsPanel
{
	protected AdaptationTaskDTO _task;
	
	public TaskDetailsPanel(AdaptationTaskDTO task)
	{
		_task = task;
	}

	public Composite construct(Composite parent)
	{
		//Build master panel.
		Composite masterPanel = new Composite(parent, SWT.NONE);
		
		// Widgets fill the four columns in creation order.
		GridLayout gl = new GridLayout();
		gl.numColumns = 4;
		masterPanel.setLayout(gl);
		
		// The same border flag is passed to every field.
		boolean border = true;
		
		TextField appField = new TextField(masterPanel, UIWorkflowPlugin.getResourceString("dialog.TaskDetailsDialog.label.asset"), 2, null, false, border);
		appField.setValue(Formatter.formatApplicationName(_task.getTitleName(), _task.getBrandName()));			

		TextField createdField = new TextField(masterPanel, UIWorkflowPlugin.getResourceString("dialog.TaskDetailsDialog.label.created"), 2, null, false, border);
		createdField.setValue(Formatter.formatDate(_task.getCreated()));			

		TextField woField = new TextField(masterPanel, UIWorkflowPlugin.getResourceString("dialog.TaskDetailsDialog.label.workOrder"), 2, null, false, border);
		woField.setValue(Formatter.formatWorkOrder(_task.getWorkOrderNumber(), _task.getWorkOrderName()));
		
		TextField startedField = new TextField(masterPanel, UIWorkflowPlugin.getResourceString("dialog.TaskDetailsDialog.label.started"), 2, null, false, border);
		startedField.setValue(Formatter.formatDate(_task.getStarted()));			
		
		TextField assignField = new TextField(masterPanel, UIWorkflowPlugin.getResourceString("dialog.TaskDetailsDialog.label.assignees"), 2, null, false, border);
		assignField.setValue(Formatter.formatUsers(_task.getAssignees(), true));

		TextField completedField = new TextField(masterPanel, UIWorkflowPlugin.getResourceString("dialog.TaskDetailsDialog.label.completed"), 2, null, false, border);
		// The completion date is shown only when the assignment status is COMPLETED; otherwise
		// formatDate receives null.
		completedField.setValue(Formatter.formatDate(
			(_task.getAssignmentStatus() == AdaptationTaskStatusEnum.COMPLETED)?
				_task.getCompleted()
				:
				null
		));
		
		TextField qaField = new TextField(masterPanel, UIWorkflowPlugin.getResourceString("dialog.TaskDetailsDialog.label.qaAnalyst"), 2, null, false, border);
		// The QA analyst shown is the task's prior counterpart assignee.
		qaField.setValue(Formatter.formatUser(_task.getPriorCounterpartAssignee(), true));
		
		TextField updatedField = new TextField(masterPanel, UIWorkflowPlugin.getResourceString("dialog.TaskDetailsDialog.label.updated"), 2, null, false, border);
		updatedField.setValue(Formatter.formatDate(_task.getUpdated()));			

		TextField statusField = new TextField(masterPanel, UIWorkflowPlugin.getResourceString("dialog.TaskDetailsDialog.label.status"), 2, null, false, border);
		statusField.setValue(formatStatus());

		TextField channelField = new TextField(masterPanel, UIWorkflowPlugin.getResourceString("dialog.TaskDetailsDialog.label.channel"), 2, null, false, border);
		Map<String,String> channelIdToNameMap = _task.getChannelIdToNameMap();
		// When the task's map is empty, a new single-entry map is built from the task's own
		// channel id and name, leaving the task's map untouched.
		if (channelIdToNameMap.isEmpty())
		{
			channelIdToNameMap = new HashMap<String,String>();
			channelIdToNameMap.put(_task.getChannelId(), _task.getChannelName());
		}
		channelField.setValue(Formatter.formatChannels(channelIdToNameMap));
		
		TextField totalHoursField = new TextField(masterPanel, UIWorkflowPlugin.getResourceString("dialog.TaskDetailsDialog.label.totalHours"), 2, null, false, border);
		// A negative total effort means no value and shows the "na" resource text. Zero is still
		// formatted as hours.
		if (_task.getTotalEffort() >= 0.0f)
		{
			totalHoursField.setValue(Formatter.formatHours(_task.getTotalEffort()));
		}
		else
		{
			totalHoursField.setValue(UIWorkflowPlugin.getResourceString("na"));
		}

		return masterPanel;
	}
	
	/**
	 * Starts from the status text built from the status and completed/total child counts. If
	 * assignment hours and task hours are both non-negative, both are added via
	 * formatStatusEffort2. If only task hours is non-negative, formatStatusEffort1 is used; for
	 * example, assignment -1 and task 3.5 takes that branch. Otherwise the plain status is
	 * returned.
	 */
	private String formatStatus()
	{
		String status = Formatter.getStatusText(_task.getStatus(), _task.getChildTaskCountCompleted(), _task.getChildTaskCountTotal());
		
		float effortHours = _task.getTaskAssignmentEffortHours();
		float totalHours = _task.getTaskEffortHours();
		if (effortHours >= 0.0f && totalHours >= 0.0f)
		{
			return UIWorkflowPlugin.getResourceString(
				"formatStatusEffort2",
				new Object[] { status, Formatter.formatHours(effortHours), Formatter.formatHours(totalHours) }
			);
		}
		else if (totalHours >= 0.0f)
		{
			return UIWorkflowPlugin.getResourceString(
				"formatStatusEffort1",
				new Object[] { status, Formatter.formatHours(totalHours) }
			);
		}
		return status;
	}
}
