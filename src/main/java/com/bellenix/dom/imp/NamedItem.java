/*
 * A named entry whose name serves as its sort key and whose value is what NamedArray lookups
 * return.
 */
package com.bellenix.dom.imp;

public interface NamedItem {

    public static final String CVSVersion = "$Id: NamedItem.java,v 1.1.1.1 1999/10/07 16:50:19 cvsuser2 Exp $";

    public String getName();

    public Object getValue();
}
