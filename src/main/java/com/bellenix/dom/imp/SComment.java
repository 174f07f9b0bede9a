package com.bellenix.dom.imp;

/**
 * Shared comment node.
 *
 */

class SComment
    extends SData
    implements com.bellenix.dom.Comment
{

    public static final String CVSVersion = "$Id: Comment.java,v 1.2 2000/02/04 17:40:05 rroe Exp $";

    /** Create copy of existing comment node */
    SComment( SComment clone ) {
	super (clone);
    }

    // create a new node
    SComment( String data ) {
	super( data );
    }

    SNode cloneNode( org.w3c.dom.Document doc, boolean deep ) {
	// The clone is built from the shared node for the given document.
	return new Comment( (SComment)getSNode(), doc );
    }

    public String getNodeName() {
	return "#comment";
    }

    public short getNodeType() {
	return org.w3c.dom.Node.COMMENT_NODE;
    }

    /**
     * This is used for callback registration.
     */
    public Object register() {
	// The registry stores a new node built from this one.
	return new SComment( this );
    }
}
