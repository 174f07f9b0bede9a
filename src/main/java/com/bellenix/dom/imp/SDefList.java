package com.bellenix.dom.imp;

/**
 * Shared Entity and Notation MapList Structure.
 *
 */

class SDefList extends Parent {

    public static final String CVSVersion = "$Id: DocumentType.java,v 1.3 2000/02/08 21:46:45 rroe Exp $";

    // create new empty definition list
    SDefList() {
	// A new list has no name; its children are keyed by their node names.
	super( null );
    }

    SDefList( SDefList clone ) {
	super( clone, true );
    }

    /**
     * This node is a container only and is never cloned directly;
     * the def nodes are handled separately and the key ordered nodemap
     * is cloned directly where it is required instead.
     */
    SNode cloneNode( org.w3c.dom.Document doc, boolean deep ) {
	throw new IllegalStateException( "Direct cloning of DefList not supported.");
    }

    public int compareKey( SNode node, Object key ) {
	String key1 = node.getNodeName();
	// The identity test is only a shortcut. Equal text in different String objects still compares
	// as 0.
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
	// The registry stores a new SDefList built from this one.
	return new SDefList( this );
    }

    /**
     * Handle unsharing by creating the document type's own def list.
     */
    SNode unshare( STree tree ) {
	// The document type's own list is built from this shared one.
	return new DefList( this, (DocumentType)tree );
    }
}
