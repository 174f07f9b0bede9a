package com.bellenix.dom.imp;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Live NamedNodeMap over a list kept in name order: the attributes of an element, or the entities
 * or notations of a document type. The list holds its nodes outside the document tree, so they
 * are reached with orphans false.
 */
final class NodeMap implements NamedNodeMap {

    private final Parent myList;

    NodeMap( Parent list ) {
	myList = list;
    }

    public int getLength() {
	return myList.getChildCount();
    }

    public Node getNamedItem( String name ) {
	return (Node)myList.findNode( name, true, false );
    }

    public Node getNamedItemNS( String namespaceURI, String localName ) {
	return getNamedItem( localName );
    }

    public Node item( int index ) {
	return (index >= 0 && index < getLength()) ? (Node)myList.getNodeAt( index ) : null;
    }

    public Node removeNamedItem( String name ) {
	Node old = getNamedItem( name );
	if( old == null ) {
	    throw new DOMException( org.w3c.dom.DOMException.NOT_FOUND_ERR, "No node named " + name );
	}
	myList.removeChild( (SNode)old, false );
	return old;
    }

    public Node removeNamedItemNS( String namespaceURI, String localName ) {
	return removeNamedItem( localName );
    }

    /**
     * Inserts the node before the first one that sorts after its name, replacing a node of the
     * same name, which is returned.
     */
    public Node setNamedItem( Node arg ) {
	String name = arg.getNodeName();
	Node old = getNamedItem( name );
	if( old == arg ) {
	    return null;
	}
	if( old != null ) {
	    myList.removeChild( (SNode)old, false );
	}
	myList.insertBefore( (SNode)arg, myList.findNode( name, true, true ), false );
	return old;
    }

    public Node setNamedItemNS( Node arg ) {
	return setNamedItem( arg );
    }
}
