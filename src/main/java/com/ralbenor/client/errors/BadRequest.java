package com.ralbenor.client.errors;

import com.ralbenor.errors.ErrorReport;

/**
 ** Caused by bad fields in the request.
 **/
public class BadRequest extends ErrorReport {
	
	/**
	 * Container report: Request.verify adds each failing field report to it as a child Throwable.
	 */
	public BadRequest(String message) {
		
		super(message);
	}
}
