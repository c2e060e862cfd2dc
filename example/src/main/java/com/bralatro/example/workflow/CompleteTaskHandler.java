package com.bralatro.example.workflow;

import com.bralatro.common.core.workflow.extensions.ICompleteTaskHandler;
import com.bralatro.common.core.workflow.model.WorkflowAsset;
import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.jump.jdm.service.client.AdaptationClientException;
import com.bralatro.jump.jdm.service.client.AdaptationClientService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Completes a task on the workflow service, sending each asset file's content under its name.
 */
public class CompleteTaskHandler implements ICompleteTaskHandler {

	private static final String PLUGIN_ID = "com.bralatro.example.workflow";

	/**
	 * The files are read before the service is contacted; one unit of work per file. Service
	 * errors pass through so their messages are shown; other failures to get the service become a
	 * CoreException.
	 */
	public void completeTask(String taskId, List<WorkflowAsset> assets, int regularMinutes, int sharedMinutes,
			String comment, boolean versionOverride, IProgressMonitor monitor)
			throws CoreException, IOException, AdaptationClientException {
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		for (WorkflowAsset asset : assets) {
			File f = asset.getFile();
			files.put(f.getName(), Files.readAllBytes(f.toPath()));
			monitor.worked(1);
		}

		AdaptationClientService service;
		try {
			service = UIWorkflowPlugin.getDefault().getAdaptationClientService();
		} catch (AdaptationClientException e) {
			throw e;
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
		}
		service.completeAdaptationTask(taskId, files, regularMinutes, sharedMinutes, comment, versionOverride);
	}
}
