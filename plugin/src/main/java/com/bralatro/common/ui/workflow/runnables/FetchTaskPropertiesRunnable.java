/*
 * Fetches the full details of one adaptation task by id from the plugin's adaptation client
 * service and keeps them for the caller. Call run first, then read the result with getDetails.
 */
package com.bralatro.common.ui.workflow.runnables;

import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.jump.jdm.service.client.AdaptationClientService;
import com.bralatro.jump.jdm.service.client.AdaptationTaskDTO;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class FetchTaskPropertiesRunnable implements IRunnableWithProgress {

	private String _taskId;
	private AdaptationTaskDTO _task;

	public FetchTaskPropertiesRunnable(String taskId) {
		_taskId = taskId;
	}
	
	/**
	 * Returns null until run has fetched the details; if the service call fails, the field stays
	 * null.
	 */
	public AdaptationTaskDTO getDetails() {
		return _task;
	}
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask(UIWorkflowPlugin.getResourceString("run.propDetails.name"), IProgressMonitor.UNKNOWN);

		try {
			AdaptationClientService service = UIWorkflowPlugin.getDefault().getAdaptationClientService();
			_task = service.getAdaptationTaskDetails(_taskId);
			
			// The details are already stored when this check fires, so getDetails still returns
			// them after a cancel.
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
