/*
 * Error report for bad agent parameters, carrying only a message through ErrorReport.
 */
package com.ralbenor.client.errors;

import com.ralbenor.errors.ErrorReport;

/**
 ** Bad agent parameters.
 **/
public class BadAgent extends ErrorReport {

	public BadAgent(String message) {
		
		super(message);
	}
}
