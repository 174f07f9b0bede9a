package com.bellenix.dom.imp;

import org.w3c.dom.Node;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.Event;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.w3c.dom.traversal.TreeWalker;

/**
 * Shared SDocument.
 *
 */

class SDocument
    extends Parent
    implements DocumentEvent, DocumentTraversal, com.bellenix.dom.SDocument
{

    public static final String CVSVersion = "$Id: Document.java,v 1.6 2000/02/08 21:46:46 rroe Exp $";//$NON-NLS-1$

    static final String eventsPkg = "com.bellenix.dom.imp.events";
    static Class eventClass;
    /**
     * A missing class is rethrown as NoClassDefFoundError, an Error rather than a checked
     * exception.
     */
    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	} catch( ClassNotFoundException ex ) {
	    // Convert to error
	    throw new NoClassDefFoundError( ex.getMessage() );
	}
    }

    // create new empty SDocument
    SDocument() {
	super( "#document" );
    }

    SDocument( SDocument clone, boolean transitive ) {
	super( clone, transitive );
    }

    /**
     * Used by the Document method of clonedNode.
     */
    public org.w3c.dom.Document cloneDocument( org.w3c.dom.DOMImplementation imp ) {
	// A whole-document clone is always deep.
	return new Document( (SDocument)getSNode(), true, (DOMImplementation)imp );
    }

    SNode cloneNode( org.w3c.dom.Document doc, boolean deep ) {
	return new Document( (SDocument)getSNode(), deep, (DOMImplementation)(doc.getImplementation()) );
    }

    public Event createEvent( String eventType )
	throws org.w3c.dom.DOMException
    {

	// Check that class exists in this package
	Class eventTypeClass;
	try {
	    // eventType is a simple class name in the events package, so "MutationEvent" loads
	    // com.bellenix.dom.imp.events.MutationEvent.
	    eventTypeClass =
	    Class.forName(
		    eventsPkg + "." + eventType //$NON-NLS-1$
	    );

	    // Check that class is the correct type
	    if( !(eventClass != null ? eventClass : (eventClass = classForName( "org.w3c.dom.events.Event" ))).isAssignableFrom( eventTypeClass ) ) { //$NON-NLS-1$
		throw new DOMException( org.w3c.dom.DOMException.NOT_SUPPORTED_ERR, "An event implementation of type '"+eventType+"' does not exist." );
	    }
	} catch( ClassNotFoundException ex ) {
	    // Convert to DOM exception
	    throw new DOMException( org.w3c.dom.DOMException.NOT_SUPPORTED_ERR, "An event implementation of type '"+eventType+"' does not exist." );
	}

	// Attempt to instantiate
	Object instance;
	try {
	    // The class needs an accessible no-argument constructor. Any failure here becomes
	    // NOT_SUPPORTED_ERR.
	    instance = eventTypeClass.newInstance();
	} catch (Exception ex) {
	    // Convert to DOM exception
	    throw new DOMException( org.w3c.dom.DOMException.NOT_SUPPORTED_ERR, "The event implementation of type '"+eventType+"' could not be instantiated using createEvent" );
	}
	return (Event)instance;
    }

    public NodeIterator createNodeIterator( 
	Node root,
	int whatToShow,
	NodeFilter filter,
	boolean entityReferenceExpansion
    ) {
	return new com.bellenix.dom.imp.traversal.NodeIterator( root, whatToShow, filter, entityReferenceExpansion );
    }

    public TreeWalker createTreeWalker( 
	Node root,
	int whatToShow,
	NodeFilter filter,
	boolean entityReferenceExpansion
    ) throws org.w3c.dom.DOMException {
	return new com.bellenix.dom.imp.traversal.TreeWalker( root, whatToShow, filter, entityReferenceExpansion );
    }

    public org.w3c.dom.DocumentType getDoctype() {
	// Doctype can only occur before the first element
	for( int i = 0, len = getChildCount(); i < len; ++i ) {
	    SNode n = getSNodeAt( i );
	    switch( n.getNodeType() ) {
		case Node.DOCUMENT_TYPE_NODE:
		    return (org.w3c.dom.DocumentType)getNodeAt( i );
		case Node.ELEMENT_NODE:
		    return null;
	    }
	}
	return null;
    }

    public org.w3c.dom.Element getDocumentElement() {
	// select last child
	for( int i = getChildCount() - 1; i >= 0; --i ) {
	    SNode n = getSNodeAt( i );
	    switch( n.getNodeType() ) {
		case Node.ELEMENT_NODE:
		    return (org.w3c.dom.Element)getNodeAt( i );
		case Node.DOCUMENT_TYPE_NODE:
		    return null;
	    }
	}
	return null;
    }

    public com.bellenix.dom.SElement getDocumentSElement() {
	// select last child
	for( int i = getChildCount() - 1; i >= 0; --i ) {
	    SNode n = getSNodeAt( i );
	    switch( n.getNodeType() ) {
		case Node.ELEMENT_NODE:
		    // Returns the shared node itself, whereas getDocumentElement returns getNodeAt(i).
		    return (com.bellenix.dom.SElement)n;
		case Node.DOCUMENT_TYPE_NODE:
		    return null;
	    }
	}
	return null;
    }

    /**
     * Always returns null, whatever the id.
     */
    public org.w3c.dom.Element getElementById( String elementId ) {
	// lookup by id is not supported
	return null;
    }

    public short getNodeType() {
	return Node.DOCUMENT_NODE;
    }

    public com.bellenix.dom.SDocumentType getSDocumentType() {
	// Doctype can only occur before the first element
	for( int i = 0, len = getChildCount(); i < len; ++i ) {
	    SNode n = getSNodeAt( i );
	    switch( n.getNodeType() ) {
		case Node.DOCUMENT_TYPE_NODE:
		    return (com.bellenix.dom.SDocumentType)n;
		case Node.ELEMENT_NODE:
		    return null;
	    }

	}
	return null;
    }

    /**
     * This is used for callback registration.
     */
    public Object register() {
	// The registry stores a new SDocument built from this one, including its children.
	return new SDocument( this, true );
    }

    /** 
     * Intentionally does nothing for documents.
     */
    void setNamespaceURI( final String namespaceURI ) {
    }

    /**
     * A document is never a child node, so unsharing is an error.
     */
    SNode unshare( STree tree ) {
	// Always throws: a document has no parent to unshare under.
	throw new DOMException(
	    org.w3c.dom.DOMException.HIERARCHY_REQUEST_ERR,
	    "Document is not a child of any node."
	);
    }
}
