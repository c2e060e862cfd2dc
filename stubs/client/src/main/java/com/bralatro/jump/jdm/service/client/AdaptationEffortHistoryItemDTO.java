// Stand-in for the workflow service client API class of the same name (the original cannot be had).
package com.bralatro.jump.jdm.service.client;

import java.io.Serializable;
import java.util.Date;

/**
 * One effort entry of a task.
 */
public class AdaptationEffortHistoryItemDTO implements Serializable {

	private Date _date;
	private String _status;
	private AdaptationUserDTO _user;
	private float _hours;
	private String _comment;

	public Date getDate() {
		return _date;
	}

	public void setDate(Date date) {
		_date = date;
	}

	public String getStatus() {
		return _status;
	}

	public void setStatus(String status) {
		_status = status;
	}

	public AdaptationUserDTO getUser() {
		return _user;
	}

	public void setUser(AdaptationUserDTO user) {
		_user = user;
	}

	public float getHours() {
		return _hours;
	}

	public void setHours(float hours) {
		_hours = hours;
	}

	public String getComment() {
		return _comment;
	}

	public void setComment(String comment) {
		_comment = comment;
	}
}
