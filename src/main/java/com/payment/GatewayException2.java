package com.payment;

/**
 * Thrown when processing code detects a problem with the transaction
 * request.
 */
public class GatewayException2 extends Exception
{
    private int errorCode;

    /**
     * Instantiates a new GatewayException2 object with a detailed
     * message and error code for the exception.
     *
     * @param message detailed description of the error
     * @param errorCode general error code representing a general type of error
     *
     */
    public GatewayException2( String message, int errorCode )
    {
        super( message );
        // Stored as given and never checked; within this package 2 accompanies missing fields and
        // 3 invalid ones, as the messages show.
        this.errorCode = errorCode;
    }

    /**
     * Returns a number indicating the type of error that occurred.
     * <p>
     * See the ResponseCodes interface for possible error code values.
     *
     * @return int returns one of the response codes provided in the ResponseCodes class
     *
     * @see #getMessage()
     */
    public int getErrorCode()
    {
        return errorCode;
    }
}
