/*
 * Abstract W3C DOM EventException subtype whose constructor passes the code and message straight
 * to the superclass.
 */
package com.bellenix.dom.events;

/**
 * Event exception
 */

public abstract class EventException extends org.w3c.dom.events.EventException
{
    public static final String CVSVersion="$Id: EventException.java,v 1.1 2000/02/04 17:40:11 jdoe Exp $";
    public EventException(short code, String message)
    {
        super(code,message);
    }
}
