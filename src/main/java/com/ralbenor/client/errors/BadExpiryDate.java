package com.ralbenor.client.errors;

/**
 ** Bad card expiry date.
 **/
public class BadExpiryDate extends BadCardField {

	/**
	 * Card-field error, so a handler for BadRequestField does not receive it.
	 */
	public BadExpiryDate(String message) {
		
		super(message);
	}
}
