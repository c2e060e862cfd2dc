// Stand-in for the core workflow plug-in's asset model, written from its callers.
package com.bralatro.common.core.workflow.model;

import java.io.File;
import java.io.Serializable;

/**
 * A file handed in when a task is completed.
 */
public class WorkflowAsset implements Serializable {

	private static final long serialVersionUID = 1L;

	protected File _file;

	public WorkflowAsset(File file) {
		_file = file;
	}

	public File getFile() {
		return _file;
	}
}
