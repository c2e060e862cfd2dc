// Stand-in for the core workflow plug-in's extension interface, written from its callers.
package com.bralatro.common.core.workflow.extensions;

import com.bralatro.common.core.workflow.model.WorkflowAsset;
import com.bralatro.jump.jdm.service.client.AdaptationClientException;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Contributed to the extension point completeTaskHandler: completes one task with its assets and
 * effort.
 */
public interface ICompleteTaskHandler {

	void completeTask(String taskId, List<WorkflowAsset> assets, int regularMinutes, int sharedMinutes,
			String comment, boolean versionOverride, IProgressMonitor monitor)
			throws CoreException, IOException, AdaptationClientException;
}
