package com.bellenix.dom.imp;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Shared part of every named node that holds children: the root of its child tree, with the
 * node's name and namespace. Two parents register as the same shared node when name, namespace
 * and children agree.
 */
abstract class Parent extends STree {

    private String myName;
    private String myNamespaceURI;

    // create a new named parent without children
    Parent( String name ) {
	super();
	// Names are interned, as the child order rules compare them by identity.
	myName = (name != null) ? name.intern() : null;
    }

    // create a copy; a deep copy takes over the shared nodes of the children
    Parent( Parent clone, boolean deep ) {
	super( clone, deep );
	myName = clone.myName;
	myNamespaceURI = clone.myNamespaceURI;
    }

    /**
     * A parent is one leaf of its own parent's tree, however many children it holds.
     */
    int getContribution() {
	return 1;
    }

    /**
     * Descendant elements with the given name ("*" for all), in document order, as they are now.
     */
    public NodeList getElementsByTagName( String name ) {
	final Vector found = new Vector();
	for( Node n = getFirstChild(); n != null; ) {
	    if( n.getNodeType() == Node.ELEMENT_NODE && (name.equals( "*" ) || name.equals( n.getNodeName() )) ) {
		found.addElement( n );
	    }
	    // depth first: down, else along, else up and along
	    Node next = n.getFirstChild();
	    while( next == null && n != this ) {
		next = n.getNextSibling();
		n = n.getParentNode();
	    }
	    n = next;
	}
	return new NodeList() {
	    public int getLength() { return found.size(); }
	    public Node item( int index ) {
		return (index >= 0 && index < found.size()) ? (Node)found.elementAt( index ) : null;
	    }
	};
    }

    public NodeList getElementsByTagNameNS( String namespaceURI, String localName ) {
	return getElementsByTagName( localName );
    }

    public String getNamespaceURI() {
	return myNamespaceURI;
    }

    public String getNodeName() {
	return myName;
    }

    /**
     * The name and namespace are mixed into the hash of the children.
     */
    protected SNode getSNode( int hashcode, Registry registry ) {
	if( myName != null ) {
	    hashcode ^= myName.hashCode();
	}
	if( myNamespaceURI != null ) {
	    hashcode ^= myNamespaceURI.hashCode();
	}
	return super.getSNode( hashcode, registry );
    }

    /**
     * The text of the children, leaving out comments and processing instructions. A document or
     * document type has none.
     */
    public String getTextContent() {
	if( getNodeType() == DOCUMENT_NODE || getNodeType() == DOCUMENT_TYPE_NODE ) {
	    return null;
	}
	StringBuffer text = new StringBuffer();
	for( Node n = getFirstChild(); n != null; n = n.getNextSibling() ) {
	    if( n.getNodeType() != Node.COMMENT_NODE && n.getNodeType() != Node.PROCESSING_INSTRUCTION_NODE ) {
		text.append( n.getTextContent() );
	    }
	}
	return text.toString();
    }

    /**
     * Each parent is the root of its own child tree.
     */
    boolean isRoot() {
	return true;
    }

    public boolean isRegisteredAs( Object other ) {
	Parent that = (Parent)other;
	return myName == that.myName && equal( myNamespaceURI, that.myNamespaceURI ) && super.isRegisteredAs( other );
    }

    /**
     * Null-safe equality; two nulls match.
     */
    static boolean equal( Object a, Object b ) {
	return (a != null) ? a.equals( b ) : b == null;
    }

    void setNamespaceURI( String namespaceURI ) {
	pollute();
	myNamespaceURI = namespaceURI;
    }

    /**
     * Replaces the children by one text node; no effect on a document or document type.
     */
    public void setTextContent( String text ) {
	if( getNodeType() == DOCUMENT_NODE || getNodeType() == DOCUMENT_TYPE_NODE ) {
	    return;
	}
	removeAllChildNodes();
	if( text != null && text.length() > 0 ) {
	    insertBefore( new Text( text, getFactoryDocument() ), null, true );
	}
    }
}
