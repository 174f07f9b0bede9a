/*
 * Event group contract: a name, plus equals overloaded for EventGroup rather than Object.
 */
package com.bellenix.dom.events;

public interface EventGroup
{
    public static final String CVSVersion="$Id: EventGroup.java,v 1.1 2000/02/04 17:40:12 jdoe Exp $";
    public String getName();
    public boolean equals(EventGroup set);
}
