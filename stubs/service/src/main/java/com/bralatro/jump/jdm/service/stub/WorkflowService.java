// Stand-in for the workflow service's implementation of AdaptationClientService (the original
// cannot be had).
package com.bralatro.jump.jdm.service.stub;

import com.bralatro.common.model.Priority;
import com.bralatro.jump.jdm.service.client.AdaptationClientException;
import com.bralatro.jump.jdm.service.client.AdaptationClientService;
import com.bralatro.jump.jdm.service.client.AdaptationCommentHistoryDTO;
import com.bralatro.jump.jdm.service.client.AdaptationEffortHistoryDTO;
import com.bralatro.jump.jdm.service.client.AdaptationEffortHistoryItemDTO;
import com.bralatro.jump.jdm.service.client.AdaptationTaskActionEnum;
import com.bralatro.jump.jdm.service.client.AdaptationTaskDTO;
import com.bralatro.jump.jdm.service.client.AdaptationTaskFilter;
import com.bralatro.jump.jdm.service.client.AdaptationTaskLightDTO;
import com.bralatro.jump.jdm.service.client.AdaptationTaskPlatformTypeEnum;
import com.bralatro.jump.jdm.service.client.AdaptationTaskStatusEnum;
import com.bralatro.jump.jdm.service.client.AdaptationTaskTypeEnum;
import com.bralatro.jump.jdm.service.client.AdaptationUserDTO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.springframework.beans.BeanUtils;

/**
 * The workflow rules on users and tasks held in memory, loaded from a data file and never written
 * back. The caller of each method is the user in {@link #CALLER}.
 * The keys of the data file are listed at the top of data/sample.properties.
 */
public class WorkflowService implements AdaptationClientService {

	/** The id of the authenticated user of the current request. */
	public static final ThreadLocal<String> CALLER = new ThreadLocal<String>();

	private Map<String, AdaptationUserDTO> _users = new HashMap<String, AdaptationUserDTO>();
	private Map<String, String> _passwords = new HashMap<String, String>();
	private Map<String, AdaptationTaskDTO> _tasks = new LinkedHashMap<String, AdaptationTaskDTO>();

	public WorkflowService(Properties data) throws ParseException {
		for (String id : list(data.getProperty("users"))) {
			AdaptationUserDTO user = new AdaptationUserDTO();
			user.setId(id);
			user.setFirstName(data.getProperty("user." + id + ".firstName"));
			user.setLastName(data.getProperty("user." + id + ".lastName"));
			_users.put(id, user);
			_passwords.put(id, data.getProperty("user." + id + ".password"));
		}
		for (String id : list(data.getProperty("tasks"))) {
			_tasks.put(id, loadTask(data, id, "task." + id + "."));
		}
	}

	private AdaptationTaskDTO loadTask(Properties data, String id, String p) throws ParseException {
		AdaptationTaskDTO t = new AdaptationTaskDTO();
		t.setId(id);
		t.setTaskType(AdaptationTaskTypeEnum.valueOf(data.getProperty(p + "type")));
		String platform = data.getProperty(p + "platform");
		t.setPlatformType(platform == null ? null : AdaptationTaskPlatformTypeEnum.valueOf(platform));
		t.setStatus(AdaptationTaskStatusEnum.valueOf(data.getProperty(p + "status")));
		t.setPriority(Priority.valueOf(data.getProperty(p + "priority")));
		t.setTitleName(data.getProperty(p + "title"));
		t.setBrandName(data.getProperty(p + "brand"));
		t.setDeadline(date(data.getProperty(p + "deadline")));
		t.setCreated(date(data.getProperty(p + "created")));
		t.setStarted(date(data.getProperty(p + "started")));
		t.setUpdated(date(data.getProperty(p + "updated")));
		t.setCompleted(date(data.getProperty(p + "completed")));
		t.setWorkOrderNumber(data.getProperty(p + "workOrderNumber"));
		t.setWorkOrderName(data.getProperty(p + "workOrderName"));
		t.setSourceBuildDeviceName(data.getProperty(p + "sourceDevice"));
		t.setSourceBuildVersion(data.getProperty(p + "sourceVersion"));
		t.setSourceBuildVariant(data.getProperty(p + "sourceVariant"));
		t.setTargetDevices(data.getProperty(p + "targetDevices"));
		t.setTargetVariant(data.getProperty(p + "targetVariant"));
		t.setTargetChannelName(data.getProperty(p + "targetChannel"));
		t.setTargetChannelFeatureNames(list(data.getProperty(p + "targetChannelFeatures")));
		t.setLocaleId(data.getProperty(p + "locale"));
		t.setChildTaskCountCompleted(Integer.parseInt(data.getProperty(p + "childTasksCompleted", "0")));
		t.setChildTaskCountTotal(Integer.parseInt(data.getProperty(p + "childTasksTotal", "0")));
		t.setAssignees(users(list(data.getProperty(p + "assignees"))));
		t.setAssignableUsers(users(list(data.getProperty(p + "assignableUsers"))));
		t.setPriorCounterpartAssignee(_users.get(data.getProperty(p + "priorCounterpart", "")));
		t.setChannelId(data.getProperty(p + "channelId"));
		t.setChannelName(data.getProperty(p + "channelName"));
		for (String channel : list(data.getProperty(p + "channels"))) {
			String[] idName = channel.split(":", 2);
			t.getChannelIdToNameMap().put(idName[0].trim(), idName[1].trim());
		}
		t.setSharedEffortAllowed(Boolean.parseBoolean(data.getProperty(p + "sharedEffortAllowed")));
		t.setTotalEffort(0f);
		t.setTaskEffortHours(0f);
		t.setCommentHistory(new AdaptationCommentHistoryDTO[0]);
		AdaptationEffortHistoryDTO effort = new AdaptationEffortHistoryDTO();
		effort.setEffortHistoryElement(new AdaptationEffortHistoryItemDTO[0]);
		t.setEffortHistory(effort);
		return t;
	}

	/**
	 * @return whether the user exists and the password is his
	 */
	public synchronized boolean checkPassword(String userId, String password) {
		return password != null && password.equals(_passwords.get(userId));
	}

	@Override
	public synchronized AdaptationUserDTO authenticate(String userId, String password) {
		return checkPassword(userId, password) ? _users.get(userId) : null;
	}

	@Override
	public synchronized List<AdaptationTaskLightDTO> getAdaptationTasks(AdaptationTaskFilter filter) {
		List<AdaptationTaskLightDTO> result = new ArrayList<AdaptationTaskLightDTO>();
		for (AdaptationTaskDTO t : _tasks.values()) {
			if (Arrays.asList(t.getAssignees()).contains(_users.get(CALLER.get()))
				&& (filter == null || (selects(filter.getTaskTypes(), t.getTaskType())
				&& selects(filter.getTaskStatuses(), t.getStatus())))) {
				AdaptationTaskLightDTO light = new AdaptationTaskLightDTO();
				BeanUtils.copyProperties(t, light);
				light.setActions(actions(t));
				result.add(light);
			}
		}
		return result;
	}

	@Override
	public synchronized AdaptationTaskDTO getAdaptationTaskDetails(String taskId) throws AdaptationClientException {
		AdaptationTaskDTO t = task(taskId);
		AdaptationTaskDTO details = new AdaptationTaskDTO();
		BeanUtils.copyProperties(t, details);
		details.setActions(actions(t));
		details.setAssignmentStatus(t.getStatus());
		float own = 0f;
		for (AdaptationEffortHistoryItemDTO item : t.getEffortHistory().getEffortHistoryElement()) {
			if (item.getUser().getId().equals(CALLER.get())) {
				own += item.getHours();
			}
		}
		details.setTaskAssignmentEffortHours(own);
		return details;
	}

	@Override
	public synchronized void assignAdaptationTask(String taskId, String[] userIds, String comment)
		throws AdaptationClientException {
		AdaptationTaskDTO t = task(taskId);
		for (String id : userIds) {
			if (!_users.containsKey(id)) {
				throw error("unknownUser", id);
			}
		}
		t.setAssignees(users(userIds));
		updated(t, comment);
	}

	@Override
	public synchronized void startAdaptationTask(String taskId) throws AdaptationClientException {
		AdaptationTaskDTO t = task(taskId);
		if (t.getStatus() != AdaptationTaskStatusEnum.QUEUED) {
			throw error("taskNotQueued", taskId, t.getStatus().name());
		}
		t.setStatus(AdaptationTaskStatusEnum.WORKING);
		t.setStarted(new Date());
		updated(t, null);
	}

	@Override
	public synchronized void updateAdaptationTaskEffort(String taskId, int regularMinutes, int sharedMinutes,
		String comment) throws AdaptationClientException {
		AdaptationTaskDTO t = task(taskId);
		checkEffort(regularMinutes, sharedMinutes);
		addEffort(t, regularMinutes + sharedMinutes, comment);
		updated(t, comment);
	}

	@Override
	public synchronized void completeAdaptationTask(String taskId, Map<String, byte[]> assets, int regularMinutes,
		int sharedMinutes, String comment, boolean versionOverride) throws AdaptationClientException {
		AdaptationTaskDTO t = task(taskId);
		if (t.getStatus() != AdaptationTaskStatusEnum.WORKING) {
			throw error("taskNotWorking", taskId, t.getStatus().name());
		}
		checkEffort(regularMinutes, sharedMinutes);
		t.setStatus(AdaptationTaskStatusEnum.COMPLETED);
		t.setCompleted(new Date());
		if (regularMinutes + sharedMinutes > 0) {
			addEffort(t, regularMinutes + sharedMinutes, comment);
		}
		// The comment entry also names the asset files received and the version override.
		List<String> notes = new ArrayList<String>();
		if (assets != null && !assets.isEmpty()) {
			notes.add("assets: " + String.join(", ", new TreeSet<String>(assets.keySet())));
		}
		if (versionOverride) {
			notes.add("version override");
		}
		String text = comment == null ? "" : comment;
		if (!notes.isEmpty()) {
			text = (text + " (" + String.join("; ", notes) + ")").trim();
		}
		updated(t, text);
	}

	private AdaptationTaskDTO task(String taskId) throws AdaptationClientException {
		AdaptationTaskDTO t = _tasks.get(taskId);
		if (t == null) {
			throw error("taskNotFound", taskId);
		}
		return t;
	}

	private void checkEffort(int regularMinutes, int sharedMinutes) throws AdaptationClientException {
		if (regularMinutes < 0 || sharedMinutes < 0) {
			throw error("negativeEffort", String.valueOf(regularMinutes + sharedMinutes));
		}
	}

	/** Adds an effort entry by the caller and adds its hours to the totals. */
	private void addEffort(AdaptationTaskDTO t, int minutes, String comment) {
		AdaptationEffortHistoryItemDTO item = new AdaptationEffortHistoryItemDTO();
		item.setDate(new Date());
		item.setStatus(t.getStatus().name());
		item.setUser(_users.get(CALLER.get()));
		item.setHours(minutes / 60f);
		item.setComment(comment);
		AdaptationEffortHistoryDTO old = t.getEffortHistory();
		AdaptationEffortHistoryDTO effort = new AdaptationEffortHistoryDTO();
		effort.setTotalHours(old.getTotalHours() + item.getHours());
		effort.setEffortHistoryElement(append(old.getEffortHistoryElement(), item));
		t.setEffortHistory(effort);
		t.setTotalEffort(effort.getTotalHours());
		t.setTaskEffortHours(effort.getTotalHours());
	}

	/** Sets the updated date and enters a non-empty comment by the caller. */
	private void updated(AdaptationTaskDTO t, String comment) {
		t.setUpdated(new Date());
		if (comment != null && !comment.isEmpty()) {
			AdaptationCommentHistoryDTO entry = new AdaptationCommentHistoryDTO();
			entry.setDate(t.getUpdated());
			entry.setUser(_users.get(CALLER.get()));
			entry.setComment(comment);
			t.setCommentHistory(append(t.getCommentHistory(), entry));
		}
	}

	/** The actions that follow the task's status and type. */
	private static AdaptationTaskActionEnum[] actions(AdaptationTaskDTO t) {
		switch (t.getStatus()) {
		case QUEUED:
			return new AdaptationTaskActionEnum[] { AdaptationTaskActionEnum.START, AdaptationTaskActionEnum.ASSIGN,
				AdaptationTaskActionEnum.EFFORT };
		case WORKING:
			AdaptationTaskActionEnum complete = t.getTaskType() == AdaptationTaskTypeEnum.DEVICE_JUMP
				? AdaptationTaskActionEnum.COMPLETE_DEVICE_JUMP
				: t.getTaskType() == AdaptationTaskTypeEnum.CHANNEL_JUMP ? AdaptationTaskActionEnum.COMPLETE_CHANNEL_JUMP
				: AdaptationTaskActionEnum.COMPLETE_COMPOSITE;
			return new AdaptationTaskActionEnum[] { complete, AdaptationTaskActionEnum.ASSIGN,
				AdaptationTaskActionEnum.EFFORT };
		default:
			return new AdaptationTaskActionEnum[0];
		}
	}

	private static <T> boolean selects(T[] allowed, T value) {
		return allowed == null || allowed.length == 0 || Arrays.asList(allowed).contains(value);
	}

	private static <T> T[] append(T[] array, T item) {
		T[] result = Arrays.copyOf(array, array.length + 1);
		result[array.length] = item;
		return result;
	}

	private AdaptationUserDTO[] users(String[] ids) {
		AdaptationUserDTO[] result = new AdaptationUserDTO[ids.length];
		for (int i = 0; i < ids.length; i++) {
			result[i] = _users.get(ids[i]);
		}
		return result;
	}

	private static AdaptationClientException error(String code, String... args) {
		String[] message = new String[args.length + 2];
		message[0] = code;
		message[1] = code;
		System.arraycopy(args, 0, message, 2, args.length);
		return new AdaptationClientException(message);
	}

	private static String[] list(String value) {
		if (value == null || value.trim().isEmpty()) {
			return new String[0];
		}
		String[] items = value.split(",");
		for (int i = 0; i < items.length; i++) {
			items[i] = items[i].trim();
		}
		return items;
	}

	private static Date date(String value) throws ParseException {
		return value == null ? null : new SimpleDateFormat("yyyy-MM-dd").parse(value.trim());
	}
}
