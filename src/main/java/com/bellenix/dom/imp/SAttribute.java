/*
 * Stands for a shared attribute node whose value is built from its child nodes rather than stored.
 * Reading a value walks the children recursively and joins their values, turning line breaks and
 * tabs in entity reference values into spaces. Setting a value swaps all children for one text
 * node, lets the owning element reorder the attribute, and sends mutation events when the document
 * has listeners. The owning element is reached through the attribute's parent, so a detached
 * attribute has none.
 */
package com.bellenix.dom.imp;

import com.bellenix.dom.imp.events.MutationEvent;

/**
 * Shared implementation of Attr.
 *
 */

class SAttribute
extends Parent
    implements com.bellenix.dom.SAttr
{

    public static final String CVSVersion = "$Id: Attribute.java,v 1.4 2000/02/08 21:46:45 rroe Exp $";

    // create a copy of an existing attribute.
    SAttribute( SAttribute clone, boolean cloneChildren ) {
	super( clone, cloneChildren );
    }

    // create a new named attribute with an empty value
    SAttribute( String name ) {
	super( name );
    }

    /**
     * Handle clone from Parent.
     */
    SNode cloneNode( org.w3c.dom.Document doc, boolean deep ) {
	return new Attribute( (SAttribute)getSNode(), deep, doc );
    }

    public org.w3c.dom.Element getElement() {
	return getElementImpl();
    }

    Element getElementImpl() {
	// The parent is the list holding this attribute; its tree is cast to the owning element, and a
	// detached attribute gives null.
	STree p = getParentNode( false );
	if( p != null ) {
	    return (Element)p.getTree( false );
	}
	return null;
    }

    public String getName() {
	return getNodeName();
    }

    public short getNodeType() {
	return org.w3c.dom.Node.ATTRIBUTE_NODE;
    }

    public String getNodeValue() {
	return getNodeValue( this, true );
    }

    private static String getNodeValue( final SNode node, final boolean stripsSpec ) {

	String resultString = null;
	StringBuffer resultBuffer = null;

	// Only Parent nodes merge their children; any other node just returns its own value.
	if( node instanceof Parent ) {
	    // merge node values of children
	    STree pnode = (STree)node;

	    for( int i = 0, len = pnode.getChildCount(); i < len; ++i ) {
		SNode current = pnode.getSNodeAt(i);

		String r = getNodeValue( current, stripsSpec );

		// normalize whitespace in values coming from entity references
		if(stripsSpec && current instanceof org.w3c.dom.EntityReference){
		    r = normalizeAttValue(r);
		}

		// One null child value makes the whole result null, empty values are skipped, and if every
		// child is empty the result is "".
		if( r == null ) {
		    return null;
		} else if( r.length() > 0 ) {
		    // The buffer is made only at the second non-empty piece, so one piece is returned as
		    // is; children "a", "" and "b" give "ab".
		    if( resultString == null ) {
			// store return value for joining later!
			resultString = r;
		    } else {
			if( resultBuffer == null ) {
			    resultBuffer = new StringBuffer( resultString.length() + r.length() );
			    resultBuffer.append( resultString );
			}
			resultBuffer.append( r );
		    }
		}
	    }
	    if( resultBuffer != null ) {
		return resultBuffer.toString();
	    } else if( resultString != null ) {
		return resultString;
	    } else {
		return "";
	    }
	}
	return node.getNodeValue();
    }

    public org.w3c.dom.Element getOwnerElement() {
	return getElement();
    }

    public org.w3c.dom.TypeInfo getSchemaTypeInfo() {
	return null;
    }

    public boolean getSpecified() {
	return true;
    }

    public String getValue() {
	return getNodeValue( this, true );
    }

    /**
     * ID attributes are not supported.
     */
    public boolean isId() {
	return false;
    }

    private static String normalizeAttValue( String value ) {
	char[] valchars = value.toCharArray();
	StringBuffer normalized = new StringBuffer( valchars.length );
	for( int i = 0; i < valchars.length; ++i ) {
	    switch( valchars[i] ) {
		// A CR LF pair becomes one space, so "a\r\nb" gives "a b"; a lone CR, tab or LF each
		// becomes one space.
		case '\r':
		    if( i < valchars.length - 1 && valchars[i+1] == '\n' ) {
			++i;
		    }
		    // falls through
		case 9:
		case 10:
		    normalized.append( ' ' );
		    break;
		default:
		    normalized.append( valchars[i] );
	    }
	}
	return normalized.toString();
    }

    /**
     * This is used for callback registration.
     */
    public Object register() {
	return new SAttribute( this, true );
    }

    public void setNodeValue( String arg ) {
	String prevValue = null;

	// The old value is read and compared only when the sole child is text; an equal value returns
	// before any change or event, otherwise prevValue stays null in the event.
	if( getChildCount() == 1 )  {
	    SNode t = getSNodeAt(0);
	    if( t.getNodeType() == org.w3c.dom.Node.TEXT_NODE ) {
		prevValue = getNodeValue( this, false );
		if( arg.equals( prevValue ) ) return;
	    }
	}
	// remove children and replace with text
	removeAllChildNodes();
	insertBefore( new Text( arg, getOwnerDocument() ), null, true );
	Element e = getElementImpl();
	// The reorder and the events need an owning element, and events are sent only when the
	// document has listeners.
	if( e != null ) {
	    e.reorderAttribute( getNodeName() );
	    // check for listeners
	    if( ((Document)getOwnerDocument()).getTotalListenerCount() > 0 ) {
		// AttrModified event
		e.dispatchEvent( new MutationEvent(
		    "DOMAttrModified", true, false, null, prevValue, arg, getName() ) );
		// DOMSubtreeModified event
		e.dispatchEvent( new MutationEvent(
		    "DOMSubtreeModified", true, false, null, null, null, null ) );
	    }
	}
    }

    public void setValue( String arg ) {
	setNodeValue( arg );
    }
}
