/*
 * Completes one or more workflow tasks by handing each task id to a complete-task handler
 * contributed through the Eclipse extension registry. run first looks the handler up with
 * getCompleteTaskHandlerExtension. It then calls the handler once per task id with the same asset
 * list, effort minutes, comment and version-override flag, passing its own monitor so the handler
 * can report progress. Checked failures from the lookup and from the handlers reach the caller
 * wrapped in InvocationTargetException.
 */
package com.bralatro.common.ui.workflow.runnables;

import com.bralatro.common.core.workflow.extensions.ICompleteTaskHandler;
import com.bralatro.common.core.workflow.model.WorkflowAsset;
import com.bralatro.jump.jdm.service.client.AdaptationClientException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Runnable to execute a workflow complete task job.
 */
public class CompleteTasksRunnable implements IRunnableWithProgress {
	
	/////////////////////////////////////////////////////////////////////////////
	// Fields
	/////////////////////////////////////////////////////////////////////////////

	// Parameters
	protected List<String> _taskIds;
	protected List<WorkflowAsset> _workflowAssets;
	protected int _regularMinutes;
	protected int _sharedMinutes;
	protected String _comment;
	protected boolean _versionOverride;
	
	private static final String EXTENSION_ID = "com.bralatro.common.core.workflow.completeTaskHandler";

	/////////////////////////////////////////////////////////////////////////////
	// Constructors
	/////////////////////////////////////////////////////////////////////////////

	public CompleteTasksRunnable(List<String> taskIds, List<WorkflowAsset> workflowAssets, int regularMinutes, int sharedMinutes, String comment, boolean versionOverride) {
		_taskIds = taskIds;
		_workflowAssets = workflowAssets;
		_regularMinutes = regularMinutes;
		_sharedMinutes = sharedMinutes;
		_comment = comment;
		_versionOverride = versionOverride;
	}

	/////////////////////////////////////////////////////////////////////////////
	// Public Methods
	/////////////////////////////////////////////////////////////////////////////
	
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

		try {
			// A single task id gives the singular title; zero or several ids give the plural one.
			String title = (_taskIds.size() == 1) ? "Completing task..." : "Completing tasks...";
			// The total is the number of workflow assets, not tasks; only the handler, which
			// receives this monitor, reports work against it.
			monitor.beginTask(title, _workflowAssets.size());

			ICompleteTaskHandler completeTaskHandler = getCompleteTaskHandlerExtension();
			if (completeTaskHandler == null) {
				// This RuntimeException matches none of the catch clauses below, so it reaches the
				// caller unwrapped.
				throw new RuntimeException();
			}
		
			// Tasks are completed in list order; an exception from one handler call ends the loop,
			// and later ids are not processed.
			for (String taskId : _taskIds) {
				completeTaskHandler.completeTask(	taskId, _workflowAssets, _regularMinutes, 
													_sharedMinutes, _comment, _versionOverride, monitor);
			}
			
			monitor.done();
			
		} catch (CoreException e) {
			throw new InvocationTargetException(e);
		} catch (IOException e) {
			throw new InvocationTargetException(e);
		} catch (AdaptationClientException e) {
			throw new InvocationTargetException(e);
		}

	}
	
	/**
	 * Returns a new handler instance, or null when the extension point is not registered or no
	 * matching extension has a configuration element. Extensions are scanned from last to first,
	 * so the last one the registry lists wins, and only the first element of that extension is
	 * used. createExecutableExtension instantiates the class named by its "class" attribute and
	 * throws CoreException if that fails.
	 */
	protected ICompleteTaskHandler getCompleteTaskHandlerExtension() throws CoreException {

		IExtensionRegistry registry = Platform.getExtensionRegistry();

		IExtensionPoint point = registry.getExtensionPoint(EXTENSION_ID);
		if (point == null) {
			return null;
		}

		IExtension[] extensions = point.getExtensions();

		for (int i=extensions.length-1; i >= 0; i--) {

			if (EXTENSION_ID.equals(extensions[i].getExtensionPointUniqueIdentifier()) == false) {
				continue;
			}

			IConfigurationElement[] elements = extensions[i].getConfigurationElements();
			if (elements.length > 0) {
				return (ICompleteTaskHandler)elements[0].createExecutableExtension("class");
			}
		}
		
		return null;
	}
	
}
