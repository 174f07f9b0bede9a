/*
 * Timeout error classed as an agent field; the constructor only forwards its message.
 */
package com.ralbenor.client.errors;

/**
 ** Bad timeout parameters.
 **/
public class BadTimeout extends BadAgentField {

	public BadTimeout(String message) {
		
		super(message);
	}
}
