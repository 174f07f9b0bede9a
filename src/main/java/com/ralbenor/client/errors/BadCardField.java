/*
 * Card-field error under BadField; the constructor only forwards the message.
 */
package com.ralbenor.client.errors;

/**
 ** Bad card information.
 **/
public class BadCardField extends BadField {

	public BadCardField(String message) {
		
		super(message);
	}
}
