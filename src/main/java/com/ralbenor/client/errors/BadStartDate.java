package com.ralbenor.client.errors;

/**
 ** Bad card start date.
 **/
public class BadStartDate extends BadCardField {

	/**
	 * Card-field error, alongside expiry date, issue number and card number.
	 */
	public BadStartDate(String message) {
		
		super(message);
	}
}
