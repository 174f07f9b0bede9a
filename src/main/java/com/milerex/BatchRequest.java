package com.milerex;

import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * Represents a batch request.
*/
public class BatchRequest extends TransactionRequest implements ResponseCodes {

    /**
     * Fields start as "" so getNameValueString can encode them without null checks. setAction
     * rejects null and setBatchId ignores it.
     */
    private String m_batchId = "";
    private String m_versionId = "";
	private String m_action = "";

	public static final String SETTLE_ACTION = "SETTLE";
	public static final String PURGE_ACTION = "PURGE";
	public static final String TOTALS_ACTION = "TOTALS";
    /**
     * Read as milliseconds, as Java socket timeouts are, 600000 is ten minutes.
     */
    protected static final int clsSocketTimeout = 600000;

    /**
    * Gets default socket timeout for requests.
	* @return Default socket timeout.
    */
    public static int getDefaultSocketTimeout()
    {
        return clsSocketTimeout;
    }
	

    /**
	* Creates response object for a returned table of variables.
	* @param msr Table containing values.
	* @return Object representing response.
    */
    TransactionResponse getTransResponseObject(Hashtable msr)
            throws TransactionProtocolException
    {
        return new BatchResponse(msr);
    }


    /**
    * Gets the batch ID.
    */
    public String getBatchId() {
        return m_batchId;
    }

    /**
    * Sets the batch ID.
    */
    public void setBatchId(String batch_id) {
        if (batch_id == null)
        {
            return;
        }

        this.m_batchId = batch_id;
    }


    /**
    * Builds the name/value pair String for the current transaction.
    * The String is properly encoded and can be part of a GET request
    * or a POST request.
    */
    String getNameValueString() {
        StringBuffer nv = new StringBuffer();

        String stub = null;

        nv.append("transaction_type=BATCH");
        nv.append("&");

        nv.append("action=");
        // Sends an empty action if setAction was never called.
        nv.append(URLEncoder.encode(getAction()));
        nv.append("&");

        // batch_id is the last pair, so no "&" follows it.
        nv.append("batch_id=");
        stub = getBatchId();
        if (stub != null)
        {
            nv.append(URLEncoder.encode(stub));
        }

        return nv.toString();
    }

    public String getAction() {
		return m_action;
	}
	/**
	 * Only the three exact, case-sensitive action names pass. Null fails all three equals calls
	 * and throws, leaving the previous action.
	 */
	public void setAction(String m_action) throws TransactionProtocolException {

        // Validate the action
		if( !SETTLE_ACTION.equals(m_action) && !PURGE_ACTION.equals(m_action) && !TOTALS_ACTION.equals(m_action) ) {
			throw new TransactionProtocolException("Invalid request field: action is not one of the specified actions.", 3);
		}


		this.m_action = m_action;
	}
}
