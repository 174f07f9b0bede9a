package com.bellenix.dom.imp;

import com.bellenix.dom.NamedSNodeMap;
import com.bellenix.dom.SNodeList;
import com.bellenix.dom.imp.events.MutationEvent;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** This is the sharable part of a Processing Instruction Node. */
class SProcessingInstruction extends SNode implements com.bellenix.dom.SProcessingInstruction {

	public static final String CVSVersion = "$Id: ProcessingInstruction.java,v 1.2 2000/02/04 17:40:04 jdoe Exp $";
	private String myName;
	private String myValue;

	/**
	 * Copy taken by register(), so the registry holds its own instance.
	 */
	SProcessingInstruction(SProcessingInstruction that) {
		super();
		myName = that.myName;
		myValue = that.myValue;
	}

	SProcessingInstruction(String name, String text) {
		super();
		myName = name;
		myValue = text;
	}

	public Node appendChild(Node newChild) {
		children();
		return null;// for compiler
	}

	private void children() {
		throw new DOMException((short) 3, "Attempt to manipulate child nodes where they are not permitted.");
	}

	SNode cloneNode(org.w3c.dom.Document owner, boolean deep) {
		return new ProcessingInstruction((SProcessingInstruction) getSNode(), owner);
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

	public String getData() {
		return getNodeValue();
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
		return PROCESSING_INSTRUCTION_NODE;
	}

	public String getNodeValue() {
		return myValue;
	}

	public com.bellenix.dom.NamedSNodeMap getSAttributes() {
		return null;
	}

	/**
	 * The value hashes by content and the name by identity, matching isRegisteredAs, which
	 * compares names with ==.
	 */
	protected SNode getSNode(int hashCode, Registry reg) {
		if (myValue != null) {
			hashCode ^= myValue.hashCode();
		}
		hashCode ^= System.identityHashCode(myName);
		return super.getSNode(hashCode, reg);
	}

	public String getTarget() {
		return getNodeName();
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

	boolean isRegisteredAs(SProcessingInstruction that) {
		return myName == that.myName && compare(myValue, that.myValue);
	}

	public boolean isRegisteredAs(Object nonRegistered) {
		return isRegisteredAs((SProcessingInstruction) nonRegistered);
	}

	public Object register() {
		return new SProcessingInstruction(this);
	}

	public Node removeChild(Node oldChild) throws org.w3c.dom.DOMException {
		children();
		return null;// for compiler
	}

	public Node replaceChild(Node newChild, Node oldChild) throws org.w3c.dom.DOMException {
		children();
		return null;// for compiler
	}

	public void setData(String text) {
		setNodeValue(text);
	}

	/**
	 * pollute comes first. On a shared instance it throws. On an unshared one it drops the cached
	 * shared part, even when the value turns out unchanged.
	 */
	public void setNodeValue(String text) {
		pollute();
		if (!compare(myValue, text)) { // only do this if value changed
			// create mutation event - Dynamic
			String prevValue = myValue;
			// Assigned before dispatch so listeners already read the new value.
			myValue = text; // we will use the new value later
			// Events are built only when the owner document has listeners. The node receives the
			// character data event first, then its parent the subtree event.
			if (((Document) getOwnerDocument()).getTotalListenerCount() > 0) {
				// dispatch mutation events
				dispatchEvent(new MutationEvent("DOMCharacterDataModified", true, false, null, prevValue, myValue, null));
				Node parent = getParentNode();
				if (parent != null) {
					((com.bellenix.dom.Node) parent).dispatchEvent(new MutationEvent("DOMSubtreeModified", true, false, null, null, null, null));
				}
			}
		}
	}

}
