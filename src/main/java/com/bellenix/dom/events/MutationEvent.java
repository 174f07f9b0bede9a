/*
 * Extends the W3C DOM MutationEvent, adding only a revision string constant.
 */
package com.bellenix.dom.events;

public interface MutationEvent extends org.w3c.dom.events.MutationEvent
{
    public static final String CVSVersion="$Id: MutationEvent.java,v 1.1 2000/02/04 17:40:12 jdoe Exp $";
}
