/*
 * Agent-field error type under BadField; the constructor just passes the message up.
 */
package com.ralbenor.client.errors;

/**
 ** Bad agent parameters.
 **/
public class BadAgentField extends BadField {

	public BadAgentField(String message) {
		
		super(message);
	}
}
