package com.ralbenor.client.errors;

import com.ralbenor.errors.ErrorReport;

/**
 ** Signals that the crypto extensions were not installed correctly.
 **/
public class CryptoErrorReport extends ErrorReport {

	/**
	 * The message is fixed. The cause is kept as a child Throwable unless it is null.
	 */
	public CryptoErrorReport(Throwable throwable) {
		
		super("Java Cryptography Extensions 1.2 are not properly installed",
				throwable);
	}
}
