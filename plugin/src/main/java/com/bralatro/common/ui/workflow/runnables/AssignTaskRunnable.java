/*
 * Assigns one adaptation task to a set of users with a comment, as a progress-reporting operation.
 * run passes the stored task id, user ids and comment to the plugin's adaptation client service in
 * a single call.
 */
package com.bralatro.common.ui.workflow.runnables;

import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.jump.jdm.service.client.AdaptationClientService;
import com.bralatro.jump.jdm.service.client.AdaptationTaskLightDTO;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class AssignTaskRunnable implements IRunnableWithProgress {

	private AdaptationTaskLightDTO _task;
	private String[] _userIds;
	private String _comment;

	public AssignTaskRunnable(AdaptationTaskLightDTO task, String[] userIds, String comment) {
		_task = task;
		_userIds = userIds;
		_comment = comment;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask(UIWorkflowPlugin.getResourceString("run.assign.name"), IProgressMonitor.UNKNOWN);

		try {
			AdaptationClientService service = UIWorkflowPlugin.getDefault().getAdaptationClientService();
			service.assignAdaptationTask(_task.getId(), _userIds, _comment);

			// Cancellation is checked only after the service call returns, so a cancel cannot stop
			// the assignment. It only turns a finished call into an InterruptedException for the
			// caller, while any other throwable arrives wrapped in InvocationTargetException.
			if (monitor.isCanceled()) {
				throw new InterruptedException();
			}
		} catch (InterruptedException e) {
			throw e;
		} catch (Throwable t) {
			throw new InvocationTargetException(t);
		} finally {
			monitor.done();
		}
	}
}
