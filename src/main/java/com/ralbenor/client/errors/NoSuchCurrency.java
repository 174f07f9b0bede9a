package com.ralbenor.client.errors;

import com.ralbenor.errors.ErrorReport;

/**
 ** The currency name does not correspond to any currency.
 **/
public class NoSuchCurrency extends ErrorReport {

	/**
	 * Not a BadField; this class sits directly under ErrorReport.
	 */
	public NoSuchCurrency(String message) {
		
		super(message);
	}
}
