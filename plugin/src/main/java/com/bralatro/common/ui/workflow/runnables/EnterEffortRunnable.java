/*
 * Records regular and shared effort minutes with a comment against one adaptation task. run sends
 * the task id and these values to the plugin's adaptation client service in one call, under an
 * indeterminate progress task. It reports failures through the two exception types that
 * IRunnableWithProgress defines.
 */
package com.bralatro.common.ui.workflow.runnables;

import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.jump.jdm.service.client.AdaptationClientService;
import com.bralatro.jump.jdm.service.client.AdaptationTaskLightDTO;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class EnterEffortRunnable implements IRunnableWithProgress {

	private AdaptationTaskLightDTO _task;
	private int _regularMinutes;
	private int _sharedMinutes;
	private String _comment;

	public EnterEffortRunnable(AdaptationTaskLightDTO task, int regularMinutes, int sharedMinutes, String comment) {
		_task = task;
		_regularMinutes = regularMinutes;
		_sharedMinutes = sharedMinutes;
		_comment = comment;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask(UIWorkflowPlugin.getResourceString("run.effort.name"), IProgressMonitor.UNKNOWN);

		try {
			AdaptationClientService service = UIWorkflowPlugin.getDefault().getAdaptationClientService();
			service.updateAdaptationTaskEffort(_task.getId(), _regularMinutes, _sharedMinutes, _comment);

			// This check runs only after the update returns, so a cancel cannot undo the recorded
			// effort; it only makes the caller see InterruptedException.
			if (monitor.isCanceled()) {
				throw new InterruptedException();
			}
		} catch (InterruptedException e) {
			throw e;
		} catch (Throwable t) {
			// Every other throwable, errors included, is wrapped so the caller receives it as
			// InvocationTargetException; the finally block ends the monitor in all cases.
			throw new InvocationTargetException(t);
		} finally {
			monitor.done();
		}
	}
}
