package com.ralbenor.client.errors;

/**
 ** Bad authorisation code in the request.
 **/
public class BadAuthCode extends BadRequestField {

	/**
	 * A BadRequestField, so it can be nested in a BadRequest's Throwables.
	 */
	public BadAuthCode(String message) {
		
		super(message);
	}
}
