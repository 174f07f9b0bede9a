package com.payment;

import java.util.Date;
import java.util.Hashtable;

/**
 * Response code, response text, time stamp and retry flag returned by 
 * the payment gateway.
 *
 * @see         BaseRequest
 * @see         ResponseCodes
 */
public class TransactionResponse2 implements ResponseCodes {

    private static final String RESPONSE_CODE_PARAM       = "response_code",
        RESPONSE_CODE_TEXT_PARAM  = "response_code_text",
        TIME_STAMP_PARAM          = "time_stamp",
        RETRY_RECOMMENDED_PARAM   = "retry_recommended";

    private int responseCode;
    private String responseCodeText;
    private Date timeStamp;
    private boolean retryRecommended;

    TransactionResponse2(Hashtable responseHash) throws GatewayException2 {
        this(responseHash, null);
    }

    /**
     * The prefix is put in front of every key, so a prefix of "x_" reads "x_response_code". A null
     * hash returns with defaults of 0, null, null and false, and no error.
     */
    TransactionResponse2(Hashtable responseHash, String prefix) throws GatewayException2 {
	if (responseHash == null) return; 
	if (prefix == null) prefix = "";

        try {
	    // A missing key passes null to parseInt, which throws NumberFormatException, so that case
	    // also ends as code 9.
	    responseCode = Integer.parseInt((String)responseHash.get(prefix + RESPONSE_CODE_PARAM));
	}
	catch (NumberFormatException ex) {
	    throw new GatewayException2("Invalid response field: response code is not one of the specified response codes.",
                9);
	}


	responseCodeText = (String)responseHash.get(prefix + RESPONSE_CODE_TEXT_PARAM);
	try {
	    // The time stamp is milliseconds since the epoch; a missing or non-numeric value gives
	    // code 9.
	    timeStamp = new Date(new Long((String)responseHash.get(prefix + TIME_STAMP_PARAM)).longValue());
	}
	catch (NumberFormatException ex) {
	    throw new GatewayException2("Invalid response field: time stamp.",
                9);
	}
	String retryRecommendedStr = (String)responseHash.get(prefix + RETRY_RECOMMENDED_PARAM);
	// Only the exact lowercase "true" or "false" is accepted; a missing value or any other text
	// gives code 9.
	if ("true".equals(retryRecommendedStr)) {
	    retryRecommended = true;
	}
	else if ("false".equals(retryRecommendedStr)) {
	    retryRecommended = false;
	}
	else {
            throw new GatewayException2("Invalid response field: retry flag.",
                9);
	}
    }

    /**
     * Construct a new TransactionResponse2 object from the given values.
     *
     * @param responseCode The response code; must be at least 1.
     * @param responseCodeText Additional context relating to the response code; required.
     * @param timeStamp The time stamp of the response; required.
     * @param retryRecommended The retry recommendation.
     * @exception IllegalArgumentException A required parameter is not set or has an invalid setting.
     */
    TransactionResponse2(int responseCode, String responseCodeText, Date timeStamp, boolean retryRecommended) throws IllegalArgumentException {
        // RESPONSE_CODE_1 is 1, so 0 and negative codes are rejected.
        if (responseCode < RESPONSE_CODE_1 ||
	    responseCodeText == null ||
            timeStamp == null) {
	    throw new IllegalArgumentException("invalid parameters passed to TransactionResponse constructor");
	}
	this.responseCode = responseCode;
        this.responseCodeText = responseCodeText;
        this.timeStamp = timeStamp;
        this.retryRecommended = retryRecommended;
    }

    /**
     * Returns the result of a completed transaction request. See ResponseCodes for valid values.
     * @return int returnCode
     */
    public int getResponseCode() {
	return responseCode;
    }

    /**
     * Returns the detail message (if any) about the response code.
     * @return String message
     */
    public String getResponseCodeText() {
        return responseCodeText;
    }

    /**
     * Returns the time stamp of the response.
     * @return Date timeStamp
     */
    public Date getTimeStamp() {
        return timeStamp;
    }

    /**
     * Whether or not the gateway recommends retrying this request.
     *
     * @return boolean the retry recommendation
     */
    public boolean isRetryRecommended() {
	return getRetryRecommended();
    }

    /**
     * Returns the retry recommendation flag.
     */
    public boolean getRetryRecommended() {
        return retryRecommended;
    }

}
