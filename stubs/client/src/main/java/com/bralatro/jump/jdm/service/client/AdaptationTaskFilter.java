// Stand-in for the workflow service client API class of the same name (the original cannot be had).
package com.bralatro.jump.jdm.service.client;

import java.io.Serializable;

/**
 * Selects tasks by type and status; a null or empty array does not restrict.
 */
public class AdaptationTaskFilter implements Serializable {

	private AdaptationTaskTypeEnum[] _taskTypes;
	private AdaptationTaskStatusEnum[] _taskStatuses;

	public AdaptationTaskTypeEnum[] getTaskTypes() {
		return _taskTypes;
	}

	public void setTaskTypes(AdaptationTaskTypeEnum[] taskTypes) {
		_taskTypes = taskTypes;
	}

	public AdaptationTaskStatusEnum[] getTaskStatuses() {
		return _taskStatuses;
	}

	public void setTaskStatuses(AdaptationTaskStatusEnum[] taskStatuses) {
		_taskStatuses = taskStatuses;
	}
}
