package com.ralbenor.client.errors;

/**
 ** Caused by a bad field in the request.
 **/
public class BadRequestField extends BadField {
	
	/**
	 * Parent of the amount, currency, card, auth code and reference errors.
	 */
	public BadRequestField(String message) {
		
		super(message);
	}
}
