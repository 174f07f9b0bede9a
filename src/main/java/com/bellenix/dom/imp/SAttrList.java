package com.bellenix.dom.imp;

/**
 * A Shared AttrMap.
 *
 */

class SAttrList extends Parent {

    public static final String CVSVersion = "$Id: Element.java,v 1.2 2000/02/04 17:40:06 rroe Exp $";

    // create new empty attribute list
    SAttrList() {
	// A new list has no name; its children are keyed by their node names.
	super (null);
    }

    /**
     * The copy constructor.
     */
    SAttrList( SAttrList clone ) {
	super (clone, true);
    }

    /**
     * This node is a container only and is never cloned directly;
     * the key ordered nodemap is cloned directly where it is required
     * instead.
     */
    SNode cloneNode( org.w3c.dom.Document doc, boolean deep ) {
	throw new IllegalStateException( "Direct cloning of AttrList not supported.");
    }

    public int compareKey( SNode node, Object key ) {
	String key1 = node.getNodeName();
	// The identity test is only a shortcut. Different String objects with equal text still compare
	// as 0 through compareTo.
	if( key != key1 ) {
	    return key1.compareTo( (String)key );
	}
	return 0;
    }

    public short getNodeType() {
	// -1 is not a DOM node type; it marks this internal container.
	return -1;
    }

    /**
     * Handle registration from superclass.
     */
    public Object register() {
	// The registry stores a new SAttrList built from this one.
	return new SAttrList( this );
    }

    /**
     * Handle unsharing by creating the element's own attribute list.
     */
    SNode unshare( STree tree ) {
	// The element's own list is built from this shared one.
	return new AttrList( this, (Element)tree );
    }
}
