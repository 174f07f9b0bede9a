package com.payment;

import java.util.Date;
import java.util.Hashtable;

/**
 * Adds no fields or methods of its own, so every accessor comes from TransactionResponse2;
 * RecurringRequest.createResponse builds it from the gateway's name-value table.
 */
public class RecurringResponse extends TransactionResponse2
{

    RecurringResponse( Hashtable table ) throws GatewayException2
    {
        super( table );
    }

    /**
     * Instantiates a new RecurringResponse object initialized with the specified data
     *
     * @param responseCode A response code
     * @param message The message string
     * @param timestamp The response time
     * @param debugMode Debug mode flag
     * @exception IllegalArgumentException When the response code is invalid
     *
     */
    RecurringResponse( int responseCode, String message, Date timestamp, boolean debugMode ) throws IllegalArgumentException
    {
        super( responseCode, message, timestamp, debugMode );
    }
}
