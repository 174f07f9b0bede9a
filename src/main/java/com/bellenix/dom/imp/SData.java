package com.bellenix.dom.imp;

import com.bellenix.dom.NamedSNodeMap;
import com.bellenix.dom.SNodeList;
import com.bellenix.dom.imp.events.MutationEvent;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Shared subclass for Text, Comments and CDATASections.

 *
 */

abstract class SData extends SNode {

    public static final String CVSVersion = "$Id: SData.java,v 1.2 2000/02/04 17:40:04 rroe Exp $";

    /**
     * Most methods call length() or equals() on this value, so they expect it to be non-null.
     */
    String myValue;

    /** Create copy of existing data node */
    SData( SData clone ) {
	super();
	myValue = clone.myValue;
    }

    // create a new node
    SData( String value ) {
	super();
	myValue = value;
    }

    /**
     * Character data has no children, so every child operation throws HIERARCHY_REQUEST_ERR and
     * the return is never reached.
     */
    public Node appendChild( Node newChild ) { children(); return null; }

    public void appendData( String arg ) {
	// String.valueOf makes a null value read as "null" here.
	setNodeValue( new StringBuffer(String.valueOf(myValue)).append(arg).toString() );
    }

    private void children() {
	throw new DOMException( org.w3c.dom.DOMException.HIERARCHY_REQUEST_ERR,
	"Attempt to manipulate child nodes where they are not permitted."
	);
    }

    /**
     * Delete lengthToCount characters starting at offset.
     * Positions past the end of the string are clamped to its end.
     */
    public void deleteData( int offset, int lengthToCount ) throws org.w3c.dom.DOMException {
	// The count is turned into an end index and clamped. For "abcdef" with offset 2 and count 10,
	// the end 12 becomes 6, leaving "ab".
	lengthToCount += offset;
	int len = myValue.length();

	if( offset  > len ) offset  = len;
	if( lengthToCount > len ) lengthToCount = len;
	setNodeValue( new StringBuffer(
		myValue.substring( 0, offset ) )
		.append(myValue.substring( lengthToCount ))
		.toString()
	);
    }

    public NamedNodeMap getAttributes() { return null; }

    public NodeList getChildNodes() { return null; }
    public SNodeList getChildSNodes() { return null; }

    public String getData() { return myValue; }

    public Node getFirstChild() { return null; }

    /** Adjacent text nodes are not joined here, so the whole text is this node's own. */
    public String getWholeText() { return myValue; }

    public Node getLastChild() { return null; }

    public int getLength() { return myValue.length(); }

    public String getNodeValue() {
	return myValue;
    }

    public NamedSNodeMap getSAttributes() { return null; }

    protected SNode getSNode(
		int hashcode,
		Registry registry
	) {
	// Mixing in the text's hash puts nodes with the same text in the same bucket, where
	// isRegisteredAs compares the text itself.
	hashcode ^= myValue.hashCode();
	return super.getSNode( hashcode, registry );
    }

    public boolean hasChildNodes() { return false; }

    /** No content model is known, so no text counts as element content whitespace. */
    public boolean isElementContentWhitespace() { return false; }

    public Node insertBefore(Node a, Node b) throws org.w3c.dom.DOMException { children(); return null; }

    public void insertData( int offset, String arg ) throws org.w3c.dom.DOMException {
	int len = myValue.length();
	// An offset past the end appends: "abc" with offset 5 and "x" gives "abcx".
	if( offset > len ) offset = len;
	setNodeValue( new StringBuffer(myValue.substring( 0, offset ))
		.append(arg)
		.append(myValue.substring( offset ))
		.toString() );
    }	

    /** Used for registry searching */
    boolean isRegisteredAs( SData other ) {
	return myValue.equals( other.myValue );
    }

    public boolean isRegisteredAs( Object other ) {
	// The registered object must be an SData; any other type fails the cast.
	return isRegisteredAs( (SData)other );
    }

    public Node removeChild( Node oldChild ) throws org.w3c.dom.DOMException { children(); return null; }

    public Node replaceChild( Node newChild, Node oldChild ) throws org.w3c.dom.DOMException { children(); return null; }

    public org.w3c.dom.Text replaceWholeText( String content ) throws org.w3c.dom.DOMException {
	setNodeValue( content );
	return (org.w3c.dom.Text)this;
    }

    public void replaceData( int offset, int lengthToCount, String arg ) throws org.w3c.dom.DOMException {
	// Same clamping as deleteData, with arg put in place of the removed range.
	lengthToCount += offset;
	int len = myValue.length();
	if( offset  > len ) offset  = len;
	if( lengthToCount > len ) lengthToCount = len;
	setNodeValue( new StringBuffer(
		myValue.substring( 0, offset ) )
		.append(arg)
		.append(myValue.substring( lengthToCount ))
		.toString()
	);
    }

    public void setData( String arg ) {
	setNodeValue( arg );	
    }	

    public void setNodeValue( String arg ) {

	// An unchanged value skips pollute() and sends no events.
	if (!myValue.equals(arg)) {

	    String attrName = null;
	    String attrPrevValue = null;

	    Node parent = getParentNode();

	    // The attribute's name and old value are captured before the change so DOMAttrModified can
	    // report both.
	    if(parent instanceof Attr) {
		attrName = ((Attr)parent).getName();
		attrPrevValue = ((Attr)parent).getValue();
	    }

	    pollute();

	    // Changing the node value
	    String prevValue = myValue;
	    myValue = arg;

	    // Check for listeners
	    if( ((Document)getOwnerDocument()).getTotalListenerCount() > 0 ) {
		// DOMCharacterDataModified event
		dispatchEvent(new MutationEvent(
		    "DOMCharacterDataModified", true, false, null, prevValue, myValue, null ));
		// DOMSubtreeModified event
		if(parent != null) {
		    ((com.bellenix.dom.Node)parent).dispatchEvent(new MutationEvent(
			"DOMSubtreeModified", true, false, null, null, null, null ));
		}
		if(parent instanceof Attr) {
		    SNode attrListNode = (SNode)parent.getParentNode();
		    if(attrListNode != null) {
			// The owning element is reached through the attribute list's parent, and no event is
			// sent if either is missing.
			Node elNode = (Node)attrListNode.getParentNode(false);
			if(elNode != null) {
			    String attrNewValue = ((Attr)parent).getValue();
			    // DOMAttrModified event
			    ((com.bellenix.dom.Node)elNode).dispatchEvent(new MutationEvent(
				"DOMAttrModified", true, false, null, attrPrevValue, attrNewValue, attrName ));
			    // DOMSubtreeModified event
			    ((com.bellenix.dom.Node)elNode).dispatchEvent(new MutationEvent(
				"DOMSubtreeModified", true, false, null, null, null, null ));
			}
		    }
		}
	    }
	}
    }

    // Returns count characters from start; both ends are clamped to the length
    public String substringData( int start, int count ) throws org.w3c.dom.DOMException {
	// The count is turned into an end index, as in deleteData. For "abcdef", (2, 10) gives "cdef".
	int end = start + count;
	int len = myValue.length();
	if( start  > len ) start  = len;
	if( end > len ) end = len;
	return myValue.substring( start, end );
    }

}
