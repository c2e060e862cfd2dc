// Stand-in for the workflow service client API class of the same name (the original cannot be had).
package com.bralatro.jump.jdm.service.client;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment entered on a task.
 */
public class AdaptationCommentHistoryDTO implements Serializable {

	private Date _date;
	private AdaptationUserDTO _user;
	private String _comment;

	public Date getDate() {
		return _date;
	}

	public void setDate(Date date) {
		_date = date;
	}

	public AdaptationUserDTO getUser() {
		return _user;
	}

	public void setUser(AdaptationUserDTO user) {
		_user = user;
	}

	public String getComment() {
		return _comment;
	}

	public void setComment(String comment) {
		_comment = comment;
	}
}
