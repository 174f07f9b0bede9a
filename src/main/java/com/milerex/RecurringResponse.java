/*
 * Gives recurring requests their own response type; both constructors pass their arguments
 * unchanged to the TransactionResponse constructors and keep no state of their own.
 */
package com.milerex;

import java.util.Date;
import java.util.Hashtable;

public class RecurringResponse extends TransactionResponse {
    /*
    Method constructors are specified to throw an exception.
    */

    RecurringResponse(Hashtable h) throws TransactionProtocolException {
        super(h);
    }

    RecurringResponse(int status, String statusMsg, Date tTime, boolean preAuth)
        throws IllegalArgumentException {
        super(status, statusMsg, tTime, preAuth);
    }

}
