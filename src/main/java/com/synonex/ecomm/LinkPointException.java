/*
 * Payment exception the gateway raises when a merchant's .p12 cert file is missing, unreadable or
 * its path cannot be resolved.
 */
package com.synonex.ecomm;

/**
* Custom LinkPoint Exception.
*/
public class LinkPointException extends PaymentException
{

    public LinkPointException()
    {
        super();
    }

    /**
     * The gateway wraps this message in an r_error element to build its error response.
     */
    public LinkPointException(String msg)
    {
        super(msg);
    }
}
