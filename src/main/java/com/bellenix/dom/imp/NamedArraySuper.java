/*
 * An Array ordered by comparing the toString forms of entries and keys, whose new arrays are of
 * the same kind.
 */
package com.bellenix.dom.imp;

class NamedArraySuper extends Array {

    public static final String CVSVersion = "$Id: NamedArray.java,v 1.1.1.1 1999/10/07 16:50:19 cvsuser2 Exp $";

    protected int compareKey(Object o, Object key) {
	return o.toString().compareTo(key.toString());
    }

    protected Array getNewArray() {
	return new NamedArraySuper();
    }
}
