/*
 * Marker interface adding only a revision string to the W3C DOM Event.
 */
package com.bellenix.dom.events;

public interface Event extends org.w3c.dom.events.Event
{
    public static final String CVSVersion="$Id: Event.java,v 1.1 2000/02/04 17:40:11 jdoe Exp $";
}
