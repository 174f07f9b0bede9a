package com.ralbenor.client.errors;

/**
 ** Bad host port parameters.
 **/
public class BadPort extends BadAgentField {

	/**
	 * Agent-field error, kept apart from the host check in BadHost.
	 */
	public BadPort(String message) {
		
		super(message);
	}
}
