package com.milerex;

import java.util.Date;
import java.util.Hashtable;

/**
 * A transaction response.
 */
public class TransactionResponse implements ResponseCodes{

	// Response parameters
	private static final String PARAM_RESPONSE_CODE				= "response_code";
	private static final String PARAM_RESPONSE_CODE_TEXT		= "response_code_text";
	private static final String PARAM_TIME_STAMP                = "time_stamp";
	private static final String PARAM_RETRY_RECOMMENDED         = "retry_recommended";

	/**
	 * The fields keep Java defaults (0, null, null, false) when the table-based constructor gets a
	 * null table.
	 */
	private int		  responseCode;
	private String	  responseCodeText;
	private Date	  timeStamp;
	private boolean retryRecommended;


	/**
	 * Constructor.  Performs the action of setting up the various fields that make up the
	 * completion code object.
	 *
	 * @param param Reference to a Hashtable containing the name/value pairs which encompass the
	 * transaction response coming from the transaction server.
	 *
	 * @exception TransactionProtocolException Thrown when errors occur in parsing/formatting the
	 * response from the transaction server.
	 */
	TransactionResponse(Hashtable param) throws TransactionProtocolException {
		this(param,null);
	}
	/**
	 * Constructor.  Performs the action of setting up the various fields that make up the
	 * completion code object.
	 *
	 * @param param Reference to a Hashtable containing the name/value pairs which encompass the
	 * transaction response coming from the transaction server.
	 *
	 * @param prefix Prefix prepended to each parameter name, or null for none.
	 *
	 * @exception TransactionProtocolException Thrown when errors occur in parsing/formatting the
	 * response from the transaction server.
	 */
	TransactionResponse(Hashtable param, String prefix) throws TransactionProtocolException {
		// With a null table the object is returned unparsed, with response code 0, which the int
		// constructor would reject.
		if (param == null) { return; } // just skip parsing if hashtable null

		// Keys are prefix + name, e.g. prefix "x_" reads "x_response_code".
		String keyPrefix = (prefix == null ? "" : prefix);
		try {
			// A missing key also lands here, because Integer.parseInt(null) throws
			// NumberFormatException. Any integer is accepted; there is no range check.
			responseCode = Integer.parseInt((String)param.get(keyPrefix+PARAM_RESPONSE_CODE));
		} catch (java.lang.NumberFormatException e) {
			throw new TransactionProtocolException("Invalid response field: response code is not"
												   + " one of the specified response codes.",
												   9);
		}

		// The text is not validated and may be null.
		responseCodeText = (String)param.get(keyPrefix+PARAM_RESPONSE_CODE_TEXT);

		try {
			// The value is epoch milliseconds, e.g. "1000" is one second after the epoch. A
			// missing key throws NumberFormatException and maps to code 9.
			timeStamp = new Date( (new Long((String)param.get(keyPrefix+PARAM_TIME_STAMP))).longValue());
		} catch (java.lang.NumberFormatException e) {
			throw new TransactionProtocolException("Invalid response field: time stamp.",
												   9);
		}

		// make sure this parses as the boolean it's supposed to be: exactly "true" or "false"
		String tmp = (String)param.get(keyPrefix+PARAM_RETRY_RECOMMENDED);
		// The match is case-sensitive, so "True" or "1" is rejected.
		if ("true".equals(tmp)) {
			retryRecommended = true;
		}
		else if ("false".equals(tmp)) {
			retryRecommended = false;
		}
		else {
			throw new TransactionProtocolException("Invalid response field: retry flag.",
					                       9);
		}
	}

	/**
	 * Constructor.  sets the base TransactionResponse field values.
	 *
	 * @param responseCode represents the status of a transaction as either
	 * approved or declined, or if there was an error.
	 *
	 * @param responseCodeText represents the text description of the response code.
	 *
	 * @param timeStamp represents the time the transaction was completed.
	 *
	 * @param retryRecommended represents whether or not a retry was recommended.
	 *
	 * @exception IllegalArgumentException if the response code is below 1 or any other parameter is null.
	 */
	TransactionResponse(int responseCode, String responseCodeText, Date timeStamp, boolean retryRecommended)
	throws IllegalArgumentException {
		// Only responseCode >= 1 is checked for range; retryRecommended is a primitive and cannot
		// be null.
		if (responseCode < 1 || responseCodeText == null || timeStamp == null ) {
			throw new IllegalArgumentException("invalid parameters passed to TransactionResponse constructor");
		}

		this.responseCode = responseCode;
		this.responseCodeText = responseCodeText;
		this.timeStamp = timeStamp;
		this.retryRecommended = retryRecommended;
	}

	/**
	 * Returns the response code of the completion code object.
	 *
	 * @return int Response code.
	 */
	public int getResponseCode() { return responseCode; }

	/**
	 * Returns the response code text of the completion code object.
	 *
	 * @return String Response code text, a text description of the response code.
	 */
	public String getResponseCodeText() { return responseCodeText; }

	/**
	 * Returns the response time stamp of the completion code object.
	 *
	 * @return Date Response time stamp.
	 */
	public Date getTimeStamp() { return timeStamp; }

	/**
	 * Returns the return value of the retry recommended field.
	 *
	 * @return boolean Retry recommended.
	 */
	public boolean getRetryRecommended() { return isRetryRecommended(); }

	/**
	 * Returns the return value of the retry recommended field.
	 *
	 * @return boolean Retry recommended.
	 */
	public boolean isRetryRecommended() { return retryRecommended; }

}
