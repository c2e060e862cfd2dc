// Stand-in for the workflow service client API class of the same name (the original cannot be had).
package com.bralatro.jump.jdm.service.client;

import java.util.List;
import java.util.Map;

/**
 * The workflow service as its clients see it. The caller is the user of the HTTP basic
 * authentication.
 */
public interface AdaptationClientService {

	/**
	 * @return the user, or null if the password is refused
	 */
	AdaptationUserDTO authenticate(String userId, String password) throws AdaptationClientException;

	/**
	 * @return the caller's tasks that the filter selects
	 */
	List<AdaptationTaskLightDTO> getAdaptationTasks(AdaptationTaskFilter filter) throws AdaptationClientException;

	AdaptationTaskDTO getAdaptationTaskDetails(String taskId) throws AdaptationClientException;

	/**
	 * Replaces the task's assignees.
	 */
	void assignAdaptationTask(String taskId, String[] userIds, String comment) throws AdaptationClientException;

	void startAdaptationTask(String taskId) throws AdaptationClientException;

	void updateAdaptationTaskEffort(String taskId, int regularMinutes, int sharedMinutes, String comment)
		throws AdaptationClientException;

	/**
	 * @param assets file name to file content
	 */
	void completeAdaptationTask(String taskId, Map<String, byte[]> assets, int regularMinutes, int sharedMinutes,
		String comment, boolean versionOverride) throws AdaptationClientException;
}
