/*
 * Host error, grouped with agent fields; the constructor just forwards the message.
 */
package com.ralbenor.client.errors;

/**
 ** Bad host parameters.
 **/
public class BadHost extends BadAgentField {

	public BadHost(String message) {
		
		super(message);
	}
}
