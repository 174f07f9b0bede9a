/*
 * Issue-number error, a BadCardField subclass that only forwards its message.
 */
package com.ralbenor.client.errors;

/**
 ** Bad issue number.
 **/
public class BadIssueNumber extends BadCardField {

	public BadIssueNumber(String message) {
		
		super(message);
	}
}
