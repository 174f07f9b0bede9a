/*
 * Error report that keeps the server's numeric code alongside a readable message.
 */
package com.ralbenor.client.errors;

import com.ralbenor.errors.ErrorReport;
import com.ralbenor.util.Misc;

/**
 ** Signals that the server returned an error.
 **/
public class ServerErrorReport extends ErrorReport {

	private int errorCode;

	public ServerErrorReport(int errorCode, String errorText) {
		
		// Code 42 with text "busy" gives "Server error 42: busy"; text that Misc.emptyString flags
		// gives "Server error 42".
		super(
			"Server error " + errorCode
				+ (Misc.emptyString(errorText) ? "" : (": " + errorText))
		);
		this.errorCode = errorCode;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
}
