package com.ralbenor.client.errors;

/**
 ** Bad password for the merchant's account.
 **/
public class BadPassword extends BadAgentField {

	/**
	 * The message is stored trimmed. An empty message becomes "Unspecified Error".
	 */
	public BadPassword(String message) {
		
		super(message);
	}
}
