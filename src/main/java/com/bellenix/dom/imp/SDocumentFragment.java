package com.bellenix.dom.imp;

/**
 * Shared SDocumentFragment.
 *
 */

class SDocumentFragment
    extends Parent
    implements com.bellenix.dom.SDocumentFragment
{

    public static final String CVSVersion = "$Id: DocumentFragment.java,v 1.2 2000/02/04 17:40:05 rroe Exp $";

    // create new empty SDocumentFragment
    SDocumentFragment() {
	// Fragments always carry the fixed name "#document-fragment".
	super( "#document-fragment" );
    }

    SDocumentFragment( SDocumentFragment clone, boolean transitive ) {
	super( clone, transitive );
    }

    SNode cloneNode( org.w3c.dom.Document doc, boolean deep ) {
	// The clone is built from the shared node, deep or shallow as requested.
	return new DocumentFragment( (SDocumentFragment)getSNode(), deep, doc );
    }

    public short getNodeType() {
	return org.w3c.dom.Node.DOCUMENT_FRAGMENT_NODE;
    }

    /**
     * This used for callback registration.
     */
    public Object register() {
	// The registry stores a new fragment built from this one, including its children.
	return new SDocumentFragment( this, true );
    }

    /**
     * A document fragment is never a child node, so unsharing is an error.
     */
    SNode unshare( STree tree ) {
	// Always throws: a fragment is never a child, so it is never unshared.
	throw new DOMException(
	    org.w3c.dom.DOMException.HIERARCHY_REQUEST_ERR,
	    "DocumentFragment is not a child of any node."
	);
    }
}
