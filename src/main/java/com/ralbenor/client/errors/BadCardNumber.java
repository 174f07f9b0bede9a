/*
 * Card-number error, a BadCardField that forwards its message unchanged.
 */
package com.ralbenor.client.errors;

/**
 ** Bad card number.
 **/
public class BadCardNumber extends BadCardField {

	public BadCardNumber(String message) {
		
		super(message);
	}
}
