// Stand-in for the workflow service client API class of the same name (the original cannot be had).
package com.bralatro.jump.jdm.service.client;

import com.bralatro.common.model.Priority;
import java.io.Serializable;
import java.util.Date;

/**
 * The summary of an adaptation task, as listed by the task view.
 */
public class AdaptationTaskLightDTO implements Serializable {

	private String _id;
	private AdaptationTaskActionEnum[] _actions;
	private Priority _priority;
	private AdaptationTaskTypeEnum _taskType;
	private AdaptationTaskPlatformTypeEnum _platformType;
	private String _titleName;
	private String _brandName;
	private Date _deadline;
	private AdaptationTaskStatusEnum _status;
	private int _childTaskCountCompleted;
	private int _childTaskCountTotal;
	private String _workOrderNumber;
	private String _workOrderName;
	private String _sourceBuildDeviceName;
	private String _sourceBuildVersion;
	private String _sourceBuildVariant;
	private String _targetDevices;
	private String _targetVariant;
	private String _targetChannelName;
	private String[] _targetChannelFeatureNames;
	private String _localeId;
	private boolean _sharedEffortAllowed;

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	public AdaptationTaskActionEnum[] getActions() {
		return _actions;
	}

	public void setActions(AdaptationTaskActionEnum[] actions) {
		_actions = actions;
	}

	public Priority getPriority() {
		return _priority;
	}

	public void setPriority(Priority priority) {
		_priority = priority;
	}

	public AdaptationTaskTypeEnum getTaskType() {
		return _taskType;
	}

	public void setTaskType(AdaptationTaskTypeEnum taskType) {
		_taskType = taskType;
	}

	public AdaptationTaskPlatformTypeEnum getPlatformType() {
		return _platformType;
	}

	public void setPlatformType(AdaptationTaskPlatformTypeEnum platformType) {
		_platformType = platformType;
	}

	public String getTitleName() {
		return _titleName;
	}

	public void setTitleName(String titleName) {
		_titleName = titleName;
	}

	public String getBrandName() {
		return _brandName;
	}

	public void setBrandName(String brandName) {
		_brandName = brandName;
	}

	public Date getDeadline() {
		return _deadline;
	}

	public void setDeadline(Date deadline) {
		_deadline = deadline;
	}

	public AdaptationTaskStatusEnum getStatus() {
		return _status;
	}

	public void setStatus(AdaptationTaskStatusEnum status) {
		_status = status;
	}

	public int getChildTaskCountCompleted() {
		return _childTaskCountCompleted;
	}

	public void setChildTaskCountCompleted(int childTaskCountCompleted) {
		_childTaskCountCompleted = childTaskCountCompleted;
	}

	public int getChildTaskCountTotal() {
		return _childTaskCountTotal;
	}

	public void setChildTaskCountTotal(int childTaskCountTotal) {
		_childTaskCountTotal = childTaskCountTotal;
	}

	public String getWorkOrderNumber() {
		return _workOrderNumber;
	}

	public void setWorkOrderNumber(String workOrderNumber) {
		_workOrderNumber = workOrderNumber;
	}

	public String getWorkOrderName() {
		return _workOrderName;
	}

	public void setWorkOrderName(String workOrderName) {
		_workOrderName = workOrderName;
	}

	public String getSourceBuildDeviceName() {
		return _sourceBuildDeviceName;
	}

	public void setSourceBuildDeviceName(String sourceBuildDeviceName) {
		_sourceBuildDeviceName = sourceBuildDeviceName;
	}

	public String getSourceBuildVersion() {
		return _sourceBuildVersion;
	}

	public void setSourceBuildVersion(String sourceBuildVersion) {
		_sourceBuildVersion = sourceBuildVersion;
	}

	public String getSourceBuildVariant() {
		return _sourceBuildVariant;
	}

	public void setSourceBuildVariant(String sourceBuildVariant) {
		_sourceBuildVariant = sourceBuildVariant;
	}

	public String getTargetDevices() {
		return _targetDevices;
	}

	public void setTargetDevices(String targetDevices) {
		_targetDevices = targetDevices;
	}

	public String getTargetVariant() {
		return _targetVariant;
	}

	public void setTargetVariant(String targetVariant) {
		_targetVariant = targetVariant;
	}

	public String getTargetChannelName() {
		return _targetChannelName;
	}

	public void setTargetChannelName(String targetChannelName) {
		_targetChannelName = targetChannelName;
	}

	public String[] getTargetChannelFeatureNames() {
		return _targetChannelFeatureNames;
	}

	public void setTargetChannelFeatureNames(String[] targetChannelFeatureNames) {
		_targetChannelFeatureNames = targetChannelFeatureNames;
	}

	public String getLocaleId() {
		return _localeId;
	}

	public void setLocaleId(String localeId) {
		_localeId = localeId;
	}

	public boolean isSharedEffortAllowed() {
		return _sharedEffortAllowed;
	}

	public void setSharedEffortAllowed(boolean sharedEffortAllowed) {
		_sharedEffortAllowed = sharedEffortAllowed;
	}
}
