// Stand-in for the workflow service client API class of the same name (the original cannot be had).
package com.bralatro.jump.jdm.service.client;

import java.io.Serializable;

/**
 * A workflow user.
 */
public class AdaptationUserDTO implements Serializable {

	private String _id;
	private String _firstName;
	private String _lastName;

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	public String getFirstName() {
		return _firstName;
	}

	public void setFirstName(String firstName) {
		_firstName = firstName;
	}

	public String getLastName() {
		return _lastName;
	}

	public void setLastName(String lastName) {
		_lastName = lastName;
	}
}
