package com.bellenix.dom.imp;

import com.bellenix.dom.NamedSNodeMap;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.TypeInfo;

/**
 * Shared SElement. Its attributes are kept in a list sorted by name, which is unshared into the
 * element's own AttrList before it is changed.
 */
class SElement
    extends Parent
    implements com.bellenix.dom.SElement
{

    SAttrList myAttributes;

    // create new element without attributes or children
    SElement( String name ) {
	super( name );
    }

    // create a copy; the attributes are always copied, the children only when deep
    SElement( SElement clone, boolean deep ) {
	super( clone, deep );
	if( clone.myAttributes != null ) {
	    myAttributes = (SAttrList)clone.myAttributes.getSNode();
	}
    }

    SNode cloneNode( org.w3c.dom.Document doc, boolean deep ) {
	return new Element( (SElement)getSNode(), deep, doc );
    }

    /**
     * Children are ordered by the ChildSortKey given to the search.
     */
    int compareKey( SNode node, Object key ) {
	return -((ChildSortKey)key).compareTo( node );
    }

    /**
     * The element's own attribute list, unshared under it, made on first use.
     */
    private SAttrList getAttrList() {
	if( myAttributes == null ) {
	    myAttributes = new AttrList( (Element)this );
	} else {
	    myAttributes = (SAttrList)myAttributes.unshare( this );
	}
	return myAttributes;
    }

    /**
     * Reads the shared attribute, so this works on shared elements too. Returns null when there
     * is no such attribute.
     */
    public String getAttribute( String name ) {
	SNode a = (myAttributes != null) ? myAttributes.findSNode( name, true, false ) : null;
	return (a != null) ? a.getNodeValue() : null;
    }

    public Attr getAttributeNode( String name ) {
	return (Attr)getAttrList().findNode( name, true, false );
    }

    public Attr getAttributeNodeNS( String namespaceURI, String localName ) {
	return getAttributeNode( localName );
    }

    public String getAttributeNS( String namespaceURI, String localName ) {
	return getAttribute( localName );
    }

    /**
     * A live map over the attribute list.
     */
    public NamedNodeMap getAttributes() {
	return new NodeMap( getAttrList() );
    }

    /**
     * The first attribute name after the given one (from the start when null), in name order,
     * whose value here differs from its value in the other element, or null when none does.
     */
    public String getDifferentAttribute( String name, com.bellenix.dom.Element other ) {
	SElement that = (SElement)other;
	String result = null;
	SAttrList[] lists = { myAttributes, that.myAttributes };
	for( int l = 0; l < lists.length; l++ ) {
	    for( int i = 0, len = (lists[l] != null) ? lists[l].getChildCount() : 0; i < len; i++ ) {
		String n = lists[l].getSNodeAt( i ).getNodeName();
		if( (name == null || n.compareTo( name ) > 0) && !equal( getAttribute( n ), that.getAttribute( n ) ) ) {
		    if( result == null || n.compareTo( result ) < 0 ) {
			result = n;
		    }
		    break;
		}
	    }
	}
	return result;
    }

    /**
     * The next child index from index on at which the children differ from those of the other
     * element from otherIndex on, or -1.
     */
    public int getDifferentChild( int index, com.bellenix.dom.Element other, int otherIndex ) {
	return getNextDifference( index, (STree)other, otherIndex );
    }

    public short getNodeType() {
	return org.w3c.dom.Node.ELEMENT_NODE;
    }

    /**
     * The shared attributes, read without unsharing.
     */
    public NamedSNodeMap getSAttributes() {
	return new NamedSNodeMap() {
	    public int getLength() { return (myAttributes != null) ? myAttributes.getChildCount() : 0; }
	    public com.bellenix.dom.SNode item( int index ) {
		return (index >= 0 && index < getLength()) ? myAttributes.getSNodeAt( index ) : null;
	    }
	    public com.bellenix.dom.SNode getNamedItem( String name ) {
		return (myAttributes != null) ? myAttributes.findSNode( name, true, false ) : null;
	    }
	};
    }

    public TypeInfo getSchemaTypeInfo() {
	return null;
    }

    /**
     * The attributes are mixed into the hash of name and children.
     */
    protected SNode getSNode( int hashcode, Registry registry ) {
	if( hasAttributes() ) {
	    hashcode ^= myAttributes.getSNode().hashCode();
	}
	return super.getSNode( hashcode, registry );
    }

    public String getTagName() {
	return getNodeName();
    }

    public boolean hasAttribute( String name ) {
	return myAttributes != null && myAttributes.findSNode( name, true, false ) != null;
    }

    public boolean hasAttributeNS( String namespaceURI, String localName ) {
	return hasAttribute( localName );
    }

    public boolean hasAttributes() {
	return myAttributes != null && !myAttributes.isEmpty();
    }

    public boolean isRegisteredAs( Object other ) {
	SElement that = (SElement)other;
	SNode mine = hasAttributes() ? myAttributes.getSNode() : null;
	SNode theirs = that.hasAttributes() ? that.myAttributes.getSNode() : null;
	return mine == theirs && super.isRegisteredAs( other );
    }

    /**
     * Stores a child order rule: pairs of a type and a value separated by spaces, such as
     * "Literal account Attribute id". Types ending in "Attribute" name a key attribute of the
     * child, types ending in "Literal" give a fixed key value. A backslash takes the next
     * character as it is.
     */
    static void parseChildOrder( NamedArray rule, String order ) {
	StringBuffer token = new StringBuffer();
	int slot = 0;
	for( int i = 0, len = order.length(); i <= len; i++ ) {
	    char c = (i < len) ? order.charAt( i ) : ' ';
	    if( c == '\\' && i + 1 < len ) {
		token.append( order.charAt( ++i ) );
	    } else if( !Character.isWhitespace( c ) ) {
		token.append( c );
	    } else if( token.length() > 0 ) {
		// types (even slots) are interned, as they are compared by identity
		String s = token.toString();
		rule.set( slot, ((slot & 1) == 0) ? s.intern() : s );
		slot++;
		token.setLength( 0 );
	    }
	}
    }

    /**
     * This is used for callback registration.
     */
    public Object register() {
	return new SElement( this, true );
    }

    public void removeAttribute( String name ) {
	Attr a = getAttributeNode( name );
	if( a != null ) {
	    removeAttributeNode( a );
	}
    }

    public Attr removeAttributeNode( Attr oldAttr ) {
	getAttrList().removeChild( (SNode)oldAttr, false );
	return oldAttr;
    }

    public void removeAttributeNS( String namespaceURI, String localName ) {
	removeAttribute( localName );
    }

    public void setAttribute( String name, String value ) {
	Attr a = getAttributeNode( name );
	if( a == null ) {
	    a = new Attribute( name, getOwnerDocument() );
	    a.setValue( value );
	    setAttributeNode( a );
	} else {
	    a.setValue( value );
	}
    }

    /**
     * Puts the attribute in name order, replacing one of the same name, which is returned.
     */
    public Attr setAttributeNode( Attr newAttr ) {
	NodeMap map = new NodeMap( getAttrList() );
	Attr old = (Attr)map.setNamedItem( newAttr );
	((Element)this).reorderAttribute( newAttr.getName() );
	return old;
    }

    public Attr setAttributeNodeNS( Attr newAttr ) {
	return setAttributeNode( newAttr );
    }

    public void setAttributeNS( String namespaceURI, String qualifiedName, String value ) {
	setAttribute( qualifiedName, value );
    }

    public void setIdAttribute( String name, boolean isId ) {
	throw new DOMException( org.w3c.dom.DOMException.NOT_SUPPORTED_ERR, "ID attributes are not supported" );
    }

    public void setIdAttributeNode( Attr idAttr, boolean isId ) {
	setIdAttribute( idAttr.getName(), isId );
    }

    public void setIdAttributeNS( String namespaceURI, String localName, boolean isId ) {
	setIdAttribute( localName, isId );
    }
}
