/*
 * Card-information error classed as a request field; the message is passed straight up.
 */
package com.ralbenor.client.errors;

/**
 ** Bad card information.
 **/
public class BadCard extends BadRequestField {

	public BadCard(String message) {
		
		super(message);
	}
}
