/*
 * Implements a document-owned element node on top of the shared SElement data, adding an owner
 * document, a tree link, a lazily built SNode and per-node event listeners. Many methods look up
 * the owner document's child-order table for this element's name, or for its parent's name. When
 * such a table exists, lookups go through ChildSortKey with findIndex or findNode, and
 * insertBefore chooses the insertion point by sort order. The reference methods walk up the
 * ancestors to the element named in the owner's reference table and search its children. getSNode
 * and pollute share the cached SNode.
 */
package com.bellenix.dom.imp;

import com.bellenix.dom.events.EventGroup;
import com.bellenix.dom.imp.events.EventListenerHash;
import com.bellenix.dom.imp.events.EventListenerList;

import java.io.InputStream;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.events.EventListener;

final class Element extends SElement implements com.bellenix.dom.Element, Registry.Candidate {

    /** CVS version */
    public static final String CVSVersion = "$Id: Element.java,v 1.2 2000/02/04 17:40:06 cvsuser1 Exp $";

    private STree myTree;
    private org.w3c.dom.Document myOwner;

    /**
     * Cached SNode form of this node: set from the shared node by a deep copy, otherwise built on
     * the first getSNode call, and cleared by pollute so that it is rebuilt after a change.
     */
    private SNode mySNode;

    /**
     * One Registry per class, passed to getSNode(int, Registry) when the cached SNode is built.
     */
    private static final Registry Registry = new Registry();

    /**
     * Created by the first addEventListener and reset to null when its last listener is removed,
     * so null means this node has no listeners.
     */
    private EventListenerHash listenerHash = null;

    /**
     * With deep set, the shared node itself serves as this node's SNode, so getSNode does not have
     * to build one.
     */
    Element(SElement shared, boolean deep, org.w3c.dom.Document owner) {
	super(shared, deep);
	myOwner = owner;
	if (deep) mySNode = shared;
    }

    Element(String name, org.w3c.dom.Document owner) {
	super(name);
	myOwner = owner;
    }

    public void addEventListener(String type, EventListener listener, boolean useCapture, EventGroup group) {
	if (listenerHash == null) {
	    listenerHash = new EventListenerHash(this);
	}
	listenerHash.put(type, listener, useCapture, group);
    }

    /**
     * Finds the child at offset index from the position where key sorts among the children. The
     * bias is -1 for a non-negative index and 1 for a negative one, and ~ turns the search result
     * into a position: a result of -4 gives 3, so index 1 selects child 4 and index -1 selects
     * child 2. The bias is reset to 0 so that the match test compares exactly. Returns null for a
     * position outside the child list, a mismatch when match is set, or an element with no child
     * order.
     */
    public Node getChild(String key, int index, boolean match) {
	NamedArray array = ((Document)getOwnerDocument()).getChildOrder(getNodeName());
	if (array != null) {
	    ChildSortKey sortKey = new ChildSortKey(getOwnerDocument(), array, key);
	    sortKey.setBias(index >= 0 ? -1 : 1);
	    int i = index + ~findIndex(sortKey, true, false);
	    if ((i >= 0) && (i < getChildCount())) {
		sortKey.setBias(0);
		SNode child = getSNodeAt(i);
		if (!match || (sortKey.compareTo(child) == 0)) return (Node)getNodeAt(i);
	    }
	}
	return null;
    }

    /**
     * Looks the key up directly with findNode, passing key_is_fragment as findNode's third
     * argument; returns null when this element's name has no child order.
     */
    public Node getChild(String key, boolean key_is_fragment) {
	NamedArray array = ((Document)getOwnerDocument()).getChildOrder(getNodeName());
	if (array != null) {
	    ChildSortKey sortKey = new ChildSortKey(getOwnerDocument(), array, key);
	    return (Node)findNode(sortKey, true, key_is_fragment);
	}
	return null;
    }

    /**
     * Same search as the String overload, but the sort key comes from an existing node, which must
     * be an SNode for the cast to succeed.
     */
    public Node getChild(Node key, int index, boolean match) {
	NamedArray array = ((Document)getOwnerDocument()).getChildOrder(getNodeName());
	if (array != null) {
	    ChildSortKey sortKey = new ChildSortKey(getOwnerDocument(), array, (SNode)key);
	    sortKey.setBias(index >= 0 ? -1 : 1);
	    int i = index + ~findIndex(sortKey, true, false);
	    if ((i >= 0) && (i < getChildCount())) {
		sortKey.setBias(0);
		SNode child = getSNodeAt(i);
		if (!match || (sortKey.compareTo(child) == 0)) return (Node)getNodeAt(i);
	    }
	}
	return null;
    }

    /**
     * Returns null when no listener of any type has been added.
     */
    protected EventListenerList getEventListenerList(String type) {
	if (listenerHash == null) return null;
	return listenerHash.getEventListenerList(type);
    }

    /**
     * Key attributes are defined by the parent's child order, so a node whose parent is missing or
     * is not an element has none and gets null.
     */
    public String[] getKeyAttributes() {
	Node parent = getParentNode();
	if ((parent == null) || (parent.getNodeType() != Node.ELEMENT_NODE)) return null;
	return getKeyAttributes(parent.getNodeName());
    }

    /**
     * At the index of this element's name, the parent's child-order table holds an array of
     * alternating type and value entries, read until the first null. Every value whose type ends
     * in Attribute is collected: for ["fooAttribute", "id", "barLiteral", "v"] only "id" is
     * returned. Returns null, never an empty array, when nothing matches.
     */
    public String[] getKeyAttributes(String parentName) {
	Node parent = getParentNode();
	Array array = ((Document)getOwnerDocument()).getChildOrder(parentName);
	if (array != null) {
	    int i = array.findIndex(getNodeName());
	    if (i >= 0) {
		array = (Array)array.get(i);
		Vector result = new Vector();
		i = 0;
		for (Object o = array.get(0); o != null ; i += 2, o = array.get(i)) {
		    String type = (String)o;
		    if (type.endsWith("Attribute")) {
			result.addElement(array.get(i+1));
		    }
		}
		if (result.size() > 0) {
		    String[] r = new String[result.size()];
		    for (i = 0; i < r.length; i++) {
			r[i] = (String)result.elementAt(i);
		    }
		    return r;
		}
	    }
	}
	return null;
    }

    /**
     * Returns a child position bound for the given key. The sort key is built from the interned
     * key type, name, key and first flag, and ~ decodes the search result into a position. Without
     * a child order the bound covers the whole child list: 0 when first is set, the child count
     * otherwise.
     */
    public int getLimit(String key_type, String name, Object key, boolean first) {
	NamedArray array = ((Document)getOwnerDocument()).getChildOrder(getNodeName());
	if (array != null) {
	    ChildSortKey sortKey = new ChildSortKey(getOwnerDocument(), array, key_type.intern(), name, key, first);
	    return ~findIndex(sortKey, true, false);
	}
	return first ? 0 : getChildCount();
    }

    public org.w3c.dom.Document getOwnerDocument() {
	return myOwner;
    }

    /**
     * The owner's reference table, looked up by this element's name and key_type, gives a key
     * record whose name selects the ancestor to search, starting with this node itself. Names are
     * compared with ==, so both strings must be the same instance; NamedArray interns its name.
     * Only the nearest ancestor with that name is searched, among its children, using a key built
     * from this node and the record. If that ancestor has no child order, the result is null.
     */
    public Node getReference(String key_type) {
	NamedArray array = ((Document)getOwnerDocument()).getReference(getNodeName(), key_type);
	if (array != null) {
	    NamedArray key = (NamedArray)array.get(0);
	    if (key != null) {
		key_type = key.getName();
		for (Node ancestor = this; ancestor != null; ancestor = ancestor.getParentNode()) {
		    if (ancestor instanceof Element) {
			if (ancestor.getNodeName() == key_type) {
			    array = ((Document)getOwnerDocument()).getChildOrder(key_type);
			    if (array != null) {
				ChildSortKey sortKey = new ChildSortKey(getOwnerDocument(), array, this, key);
				return (Node)((Element)ancestor).findNode(sortKey, true, false);
			    }
			    break;
			}
		    }
		}
	    }
	}
	return null;
    }

    /**
     * Same ancestor walk as getReference, but it returns the ancestor itself instead of searching
     * its children.
     */
    public Node getReferenceParent(String key_type) {
	NamedArray array = ((Document)getOwnerDocument()).getReference(getNodeName(), key_type);
	if (array != null) {
	    NamedArray key = (NamedArray)array.get(0);
	    if (key != null) {
		key_type = key.getName();
		for (Node ancestor = this; ancestor != null; ancestor = ancestor.getParentNode()) {
		    if (ancestor instanceof Element) {
			if (ancestor.getNodeName() == key_type) {
			    return ancestor;
			}
		    }
		}
	    }
	}
	return null;
    }

    /**
     * Lists the names of the ancestor's child-order records that fit the key record, comparing
     * them pair by pair. While either type ends in Literal, both types and their following values
     * must be equal. The first pair with a non-literal type on both sides accepts the record, and
     * so does reaching the end of both at the same position. A record that ends before the key, or
     * whose literal differs, is skipped. Returns null when no record fits.
     */
    public String[] getReferenceTypes(String key_type) {
	NamedArray array = ((Document)getOwnerDocument()).getReference(getNodeName(), key_type);
	if (array != null) {
	    NamedArray key = (NamedArray)array.get(0);
	    if (key != null) {
		key_type = key.getName();
		for (Node ancestor = this; ancestor != null; ancestor = ancestor.getParentNode()) {
		    if (ancestor instanceof Element) {
			if (ancestor.getNodeName() == key_type) {
			    array = ((Document)getOwnerDocument()).getChildOrder(key_type);
			    if (array != null) {
				Vector result = new Vector();
				for (int i = 0; ; i++) {
				    NamedArray record = (NamedArray)array.get(i);
				    if (record == null) break;
				    for (int c = 0; ; c++) {
					String a1 = (String)record.get(c);
					String a2 = (String)key.get(c);
					if (a1 == null || a2 == null) {
					    if (a1 == a2) {
						result.addElement(record.getName());
					    }
					    break;
					}
					// After a matching type, ++c moves to the value, and the loop's c++ then steps
					// past that value to the next type.
					if (a1.endsWith("Literal") || a2.endsWith("Literal")) {
					    if (!a1.equals(a2)) break;
					    Object v1 = record.get(++c);
					    Object v2 = key.get(c);
					    if (!v1.equals(v2)) break;
					} else {
					    result.addElement(record.getName());
					    break;
					}
				    }
				}
				if (result.size() > 0) {
				    String[] r = new String[result.size()];
				    for (int i = 0; i < r.length; i++) {
					r[i] = (String)result.elementAt(i);
				    }
				    return r;
				}
			    }
			    break;
			}
		    }
		}
	    }
	}
	return null;
    }

    public InputStream getResource() {
	throw new RuntimeException("Not implemented");
    }

    SNode getSNode() {
	if (mySNode == null) {
	    mySNode = getSNode(0, Registry);
	}
	return mySNode;
    }

    /**
     * The orphans flag is ignored here, unlike in Entity and Notation.
     */
    STree getTree(boolean orphans) {
	return myTree;
    }


    public boolean hasChildOrder() {
	return ((Document)getOwnerDocument()).getChildOrder(getNodeName()) != null;
    }

    /**
     * Unless a fragment is being inserted, a child order decides the position. refChild is kept
     * only when its key compares equal to the new child's key; otherwise the negated comparison
     * sign becomes the bias for findNode, which picks the reference node. A null refChild counts
     * as a comparison result of -1, giving a bias of 1.
     */
    void insertBefore(SNode newChild, SNode refChild, boolean orphans) throws org.w3c.dom.DOMException {
	if (!(newChild instanceof DocumentFragment)) {
	    NamedArray array = ((Document)getOwnerDocument()).getChildOrder(getNodeName());
	    if (array != null) {
		ChildSortKey key = new ChildSortKey(getOwnerDocument(), array, newChild);
		int v = refChild != null ? key.compareTo(refChild) : -1;
		if (v != 0) {
		    key.setBias(-v);
		    refChild = findNode(key, true, true);
		}
	    }
	}
	super.insertBefore(newChild, refChild, orphans);
    }

    /**
     * Returns false when there is no element parent, which also means reorderAttribute only goes
     * on when a parent element exists.
     */
    public boolean isKeyAttribute(String name) {
	Node parent = getParentNode();
	if ((parent == null) || (parent.getNodeType() != Node.ELEMENT_NODE)) return false;
	return isKeyAttribute(name, parent.getNodeName());
    }

    /**
     * Scans the same type and value pairs as getKeyAttributes and reports whether any
     * Attribute-typed entry names the given attribute.
     */
    public boolean isKeyAttribute(String name, String parentName) {
	Array array = ((Document)getOwnerDocument()).getChildOrder(parentName);
	if (array != null) {
	    int i = array.findIndex(getNodeName());
	    if (i >= 0) {
		array = (Array)array.get(i);
		i = 0;
		for (Object o = array.get(0); o != null ; i += 2, o = array.get(i)) {
		    String type = o.toString();
		    if (type.endsWith("Attribute")) {
			String an = (String)array.get(i+1);
			if (name.equals(an)) return true;
		    }
		}
	    }
	}
	return false;
    }

    /**
     * Marks the tree as changed and drops the cached SNode, so the next getSNode call rebuilds it.
     */
    void pollute() {
	if (myTree != null) myTree.pollute();
	mySNode = null;
    }

    public void removeEventListener(String type, EventListener listener, boolean useCapture, EventGroup group) {
	if (listenerHash == null) return;
	if (listenerHash.contains(type, listener, useCapture, group)) {
	    listenerHash.remove(type, listener, useCapture, group);
	    // Dropping the emptied table makes getEventListenerList return null again.
	    if (listenerHash.size() == 0) listenerHash = null;
	}
    }

    /**
     * When a key attribute changes, the node is removed and put back before its old next sibling,
     * so the parent's insertBefore can choose a position that fits the new key.
     */
    void reorderAttribute(String name) {
	if (isKeyAttribute(name)) {
	    SNode nextNode = getNextSibling(true);
	    STree parent = getParentNode(true);
	    parent.removeChild(this, true);
	    parent.insertBefore(this, nextNode, true);
	}
    }

    public void setResource(InputStream resource) {
	throw new RuntimeException("Not implemented");
    }

    void setTree(STree newTree) {
	myTree = newTree;
    }

    /**
     * Returns the node itself; no copy is made.
     */
    SNode unshare(STree tree) { return this; }
}
