package com.bellenix.dom.imp;

import com.bellenix.dom.NamedSNodeMap;
import com.bellenix.dom.SNodeList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** This is the sharable part of a Notation Node. */
class SNotation extends SNode implements com.bellenix.dom.SNotation {

	public static final String CVSVersion = "$Id: Notation.java,v 1.2 2000/02/04 17:40:07 jdoe Exp $";
	private String myName;
	private String myPublicId;
	private String mySystemId;

	/**
	 * Used by register() so the registry keeps its own copy, unaffected by later changes to the
	 * candidate.
	 */
	SNotation(SNotation that) {
		super();
		myName = that.myName;
		myPublicId = that.myPublicId;
		mySystemId = that.mySystemId;
	}

	SNotation(String name, String publicId, String systemId) {
		super();
		myName = name;
		myPublicId = publicId;
		mySystemId = systemId;
	}

	public Node appendChild(Node newChild) {
		children();
		return null;// for compiler
	}

	/**
	 * Notations never have children, so every child mutator throws.
	 */
	private void children() {
		throw new DOMException((short) 3, "Attempt to manipulate child nodes where they are not permitted.");
	}

	/**
	 * deep is ignored since there are no children.
	 */
	SNode cloneNode(org.w3c.dom.Document owner, boolean deep) {
		return new Notation((SNotation) getSNode(), owner);
	}

	/**
	 * Null-safe equality; two nulls match.
	 */
	private static boolean compare(String a, String b) {
		if (a != null) {
			return a.equals(b);
		} else {
			return b == null;
		}
	}

	public NamedNodeMap getAttributes() {
		return null;
	}

	public NodeList getChildNodes() {
		return null;
	}

	public SNodeList getChildSNodes() {
		return null;
	}

	public Node getFirstChild() {
		return null;
	}

	public Node getLastChild() {
		return null;
	}

	public String getNodeName() {
		return myName;
	}

	public short getNodeType() {
		return NOTATION_NODE;
	}

	public String getNodeValue() {
		return null;
	}

	public String getPublicId() {
		return myPublicId;
	}

	public com.bellenix.dom.NamedSNodeMap getSAttributes() {
		return null;
	}

	/**
	 * Must agree with isRegisteredAs. Ids hash by content and the name by identity, since names
	 * are compared with ==. Null ids add nothing.
	 */
	protected SNode getSNode(int hashCode, Registry reg) {
		if (myPublicId != null) {
			hashCode ^= myPublicId.hashCode();
		}
		if (mySystemId != null) {
			hashCode ^= mySystemId.hashCode();
		}
		hashCode ^= System.identityHashCode(myName);
		return super.getSNode(hashCode, reg);
	}

	public String getSystemId() {
		return mySystemId;
	}

	/**
	* Parent Nodes which have children will override this method.
	* @return boolean
	*/
	public boolean hasChildNodes() {
		return false;
	}

	public Node insertBefore(Node newChild, Node refChild) throws org.w3c.dom.DOMException {
		children();
		return null;// for compiler
	}

	boolean isRegisteredAs(SNotation that) {
		return myName == that.myName && compare(myPublicId, that.myPublicId) && compare(mySystemId, that.mySystemId);
	}

	public boolean isRegisteredAs(Object nonRegistered) {
		return isRegisteredAs((SNotation) nonRegistered);
	}

	public Object register() {
		return new SNotation(this);
	}

	public Node removeChild(Node oldChild) throws org.w3c.dom.DOMException {
		children();
		return null;// for compiler
	}

	public Node replaceChild(Node newChild, Node oldChild) throws org.w3c.dom.DOMException {
		children();
		return null;// for compiler
	}
	
	/**
	 * A notation's value is always null, so setting it is ignored.
	 */
	public void setNodeValue(String nodeValue) {
		// noop - you cannot dynamically set value
	}

}
