// Stand-in for the workflow service client API class of the same name (the original cannot be had).
package com.bralatro.jump.jdm.service.client;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The full details of an adaptation task. The channel map is never null; a negative number of
 * hours means unknown.
 */
public class AdaptationTaskDTO extends AdaptationTaskLightDTO {

	private Date _created;
	private Date _started;
	private Date _updated;
	private Date _completed;
	private AdaptationUserDTO[] _assignees;
	private AdaptationUserDTO[] _assignableUsers;
	private AdaptationTaskStatusEnum _assignmentStatus;
	private AdaptationUserDTO _priorCounterpartAssignee;
	private Map<String, String> _channelIdToNameMap = new HashMap<String, String>();
	private String _channelId;
	private String _channelName;
	private float _totalEffort = -1f;
	private float _taskAssignmentEffortHours = -1f;
	private float _taskEffortHours = -1f;
	private AdaptationCommentHistoryDTO[] _commentHistory;
	private AdaptationEffortHistoryDTO _effortHistory;

	public Date getCreated() {
		return _created;
	}

	public void setCreated(Date created) {
		_created = created;
	}

	public Date getStarted() {
		return _started;
	}

	public void setStarted(Date started) {
		_started = started;
	}

	public Date getUpdated() {
		return _updated;
	}

	public void setUpdated(Date updated) {
		_updated = updated;
	}

	public Date getCompleted() {
		return _completed;
	}

	public void setCompleted(Date completed) {
		_completed = completed;
	}

	public AdaptationUserDTO[] getAssignees() {
		return _assignees;
	}

	public void setAssignees(AdaptationUserDTO[] assignees) {
		_assignees = assignees;
	}

	public AdaptationUserDTO[] getAssignableUsers() {
		return _assignableUsers;
	}

	public void setAssignableUsers(AdaptationUserDTO[] assignableUsers) {
		_assignableUsers = assignableUsers;
	}

	public AdaptationTaskStatusEnum getAssignmentStatus() {
		return _assignmentStatus;
	}

	public void setAssignmentStatus(AdaptationTaskStatusEnum assignmentStatus) {
		_assignmentStatus = assignmentStatus;
	}

	public AdaptationUserDTO getPriorCounterpartAssignee() {
		return _priorCounterpartAssignee;
	}

	public void setPriorCounterpartAssignee(AdaptationUserDTO priorCounterpartAssignee) {
		_priorCounterpartAssignee = priorCounterpartAssignee;
	}

	public Map<String, String> getChannelIdToNameMap() {
		return _channelIdToNameMap;
	}

	public void setChannelIdToNameMap(Map<String, String> channelIdToNameMap) {
		_channelIdToNameMap = channelIdToNameMap;
	}

	public String getChannelId() {
		return _channelId;
	}

	public void setChannelId(String channelId) {
		_channelId = channelId;
	}

	public String getChannelName() {
		return _channelName;
	}

	public void setChannelName(String channelName) {
		_channelName = channelName;
	}

	public float getTotalEffort() {
		return _totalEffort;
	}

	public void setTotalEffort(float totalEffort) {
		_totalEffort = totalEffort;
	}

	public float getTaskAssignmentEffortHours() {
		return _taskAssignmentEffortHours;
	}

	public void setTaskAssignmentEffortHours(float taskAssignmentEffortHours) {
		_taskAssignmentEffortHours = taskAssignmentEffortHours;
	}

	public float getTaskEffortHours() {
		return _taskEffortHours;
	}

	public void setTaskEffortHours(float taskEffortHours) {
		_taskEffortHours = taskEffortHours;
	}

	public AdaptationCommentHistoryDTO[] getCommentHistory() {
		return _commentHistory;
	}

	public void setCommentHistory(AdaptationCommentHistoryDTO[] commentHistory) {
		_commentHistory = commentHistory;
	}

	public AdaptationEffortHistoryDTO getEffortHistory() {
		return _effortHistory;
	}

	public void setEffortHistory(AdaptationEffortHistoryDTO effortHistory) {
		_effortHistory = effortHistory;
	}
}
