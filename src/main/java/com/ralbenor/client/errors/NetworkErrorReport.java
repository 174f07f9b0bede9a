package com.ralbenor.client.errors;

import com.ralbenor.errors.ErrorReport;

/**
 ** Signals that there was an I/O exception while communicating with the
 ** RalbeNor server.
 **/
public class NetworkErrorReport extends ErrorReport {

	/**
	 * The message is fixed. The I/O cause is kept as a child Throwable unless it is null.
	 */
	public NetworkErrorReport(Throwable throwable) {
		
		super("Network error", throwable);
	}
}
