package com.payment;

import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * Generates a batch request object that can process batch
 * actions with the payment gateway. Provide the action and,
 * optionally, the batch identifier before submitting the request.
 */
public class BatchRequest extends BaseRequest implements ResponseCodes
{

    private String batchId = "";
    private String reserved = "";
    private String action = "";

    /**
    * Action code for a settle batch action
    */
    public static final String ACTION_SETTLE = "SETTLE";

    /**
    * Action code for a purge batch action
    */
    public static final String ACTION_PURGE = "PURGE";

    /**
    * Action code for a totals batch action
    */
    public static final String ACTION_TOTALS = "TOTALS";

    /**
     * Hides BaseRequest.TIMEOUT_MS rather than overriding it: 600000 ms is 10 minutes, against 4.5
     * minutes in the base class.
     */
    protected static final int TIMEOUT_MS = 600000; // 10 minutes

    /**
     * Static, so calling it through a BaseRequest-typed reference still returns 270000; call it on
     * the class whose timeout is wanted.
     */
    public static int getTimeout()
        {return TIMEOUT_MS;}

    /**
     * Returns a newly created batch response object representing the 
     * response for this request based on the specified hashtable of 
     * name-value pairs.
     *
     * @param hashtable table of name-value pairs representing the response
     *
     * @exception GatewayException2 When a cartridge level error occurs
     *
     */
    TransactionResponse2 createResponse (Hashtable hashtable) throws GatewayException2
    {
        return new BatchResponse (hashtable);
    }

    /**
     * Returns the batch identifier of this request.
     *
     * @return String batchId
     */
    public String getBatchId()
    {
        return batchId;
    }

    /**
     * Sets the batch identifier for this request. A null value is ignored.
     *
     * @param batchId Gateway assigned identifier for a specific batch
     */
    public void setBatchId( String batchId )
    {
        // Null keeps the previous value, so batchId is never null.
        if( batchId == null ) return;
        this.batchId = batchId;
    }

    /**
     * Generates the query string for this batch request.
     *
     * @return String query string
     */
    String buildQueryString()
    {
        StringBuffer buffer = new StringBuffer();
        String field = null;

        buffer.append( TRANSACTION_TYPE_KEY + "=" + "BATCH" );
        buffer.append( SEPARATOR );

        // Without a prior setAction call the action is empty and the pair is sent as "action=".
        buffer.append( "action" + "=" );
        buffer.append( URLEncoder.encode( getAction() ) );
        buffer.append( SEPARATOR );

        // The last pair has no trailing separator; BaseRequest.buildRequest adds one before any
        // additional fields.
        buffer.append( "batch_id" + "=" );
        if( ( field = getBatchId() ) != null )
            buffer.append( URLEncoder.encode( field ) );

        return buffer.toString();
    }

    /**
     * Returns the action for this batch request.
     *
     * @return String action
     * @see #ACTION_SETTLE
     * @see #ACTION_PURGE
     * @see #ACTION_TOTALS
     */
    public String getAction()
    {
        return action;
    }

    /**
     * Sets the batch action. The action must be one of settle,
     * purge or totals.
     *
     * @param action batch action
     *
     * @see #ACTION_SETTLE
     * @see #ACTION_PURGE
     * @see #ACTION_TOTALS
     *
     * @exception GatewayException2 Action is not a valid value
     *
     */
    public void setAction( String action ) throws GatewayException2
    {
        // The constants are the receivers of equals, so a null action fails the check and throws
        // GatewayException2; on any failure the previous action is kept.
        if( ! ( ACTION_SETTLE.equals( action ) || ACTION_PURGE.equals( action ) || ACTION_TOTALS.equals( action ) ) )
            throw new GatewayException2( "Invalid request field: action is not one of the " +
                                        "specified actions.",
                3 );

        this.action = action;
    }
}
