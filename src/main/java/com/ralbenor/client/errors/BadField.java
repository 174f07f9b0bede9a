package com.ralbenor.client.errors;

import com.ralbenor.errors.ErrorReport;

/**
 ** Caused by bad fields in the request or agent.
 **/
public class BadField extends ErrorReport {
	
	/**
	 * Shared parent of the request-field and agent-field branches.
	 */
	public BadField(String message) {
		
		super(message);
	}
}
