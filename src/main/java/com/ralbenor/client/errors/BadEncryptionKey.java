package com.ralbenor.client.errors;

/**
 ** Bad encryption key parameters.
 **/
public class BadEncryptionKey extends BadAgentField {

	/**
	 * Agent-field error, separate from CryptoErrorReport, which is not a BadField.
	 */
	public BadEncryptionKey(String message) {
		
		super(message);
	}
}
