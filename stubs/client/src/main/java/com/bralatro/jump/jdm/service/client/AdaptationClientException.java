// Stand-in for the workflow service client API class of the same name (the original cannot be had).
package com.bralatro.jump.jdm.service.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A rule of the workflow service was broken. Each message is a String[] {errorCode, messageCode,
 * args...}.
 */
public class AdaptationClientException extends Exception {

	private List<Object> _messages = new ArrayList<Object>();

	/**
	 * @param message one message: {errorCode, messageCode, args...}
	 */
	public AdaptationClientException(String... message) {
		super(String.join(" ", message));
		_messages.add(message);
	}

	/**
	 * @return the messages, String[] items
	 */
	public Collection getMessages() {
		return _messages;
	}
}
