/*
 * Starts each given adaptation task through the plugin's adaptation client service, making one
 * service call per task in list order under an indeterminate progress task.
 */
package com.bralatro.common.ui.workflow.runnables;

import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.jump.jdm.service.client.AdaptationClientService;
import com.bralatro.jump.jdm.service.client.AdaptationTaskLightDTO;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class StartTasksRunnable implements IRunnableWithProgress {

	private List<AdaptationTaskLightDTO> _tasks;

	public StartTasksRunnable(List<AdaptationTaskLightDTO> tasks) {
		_tasks = tasks;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		String title = UIWorkflowPlugin.getResourceString("run.start.name");
		// More than one task selects the plural title; one or zero tasks keep the singular one.
		if (_tasks.size() > 1) {
			title = UIWorkflowPlugin.getResourceString("run.start.name.plural");
		}
		monitor.beginTask(title, IProgressMonitor.UNKNOWN);

		try {
			AdaptationClientService service = UIWorkflowPlugin.getDefault().getAdaptationClientService();
			
			for (AdaptationTaskLightDTO task : _tasks) {
				service.startAdaptationTask(task.getId());
				// Cancellation is checked after each start, so tasks started so far stay started
				// and the rest are skipped. A service failure likewise stops the loop at that
				// task.
				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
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
