/*
 * Implements a notation node over the shared SNotation data, adding an owner document, a tree
 * link, a lazily built SNode cache and per-node event listeners. A copy made from a shared node
 * always reuses that node as its SNode, with no deep flag as in Element and Entity. pollute marks
 * the tree changed and drops that cache, and getTree hides the tree when orphans is requested.
 */
package com.bellenix.dom.imp;

import com.bellenix.dom.events.EventGroup;
import com.bellenix.dom.imp.events.EventListenerHash;
import com.bellenix.dom.imp.events.EventListenerList;

import org.w3c.dom.events.EventListener;

final class Notation extends SNotation implements com.bellenix.dom.Notation, Registry.Candidate {

    /** CVS version */
    public static final String CVSVersion = "$Id: Notation.java,v 1.2 2000/02/04 17:40:07 cvsuser1 Exp $";

    private STree myTree;
    private org.w3c.dom.Document myOwner;

    private SNode mySNode;

    private static final Registry Registry = new Registry();

    /**
     * Null until the first listener is added, and null again after the last one is removed.
     */
    private EventListenerHash listenerHash = null;

    Notation(SNotation shared, org.w3c.dom.Document owner) {
	super(shared);
	myOwner = owner;
	mySNode = shared;
    }

    Notation(String name, String publicId, String systemId, org.w3c.dom.Document owner) {
	super(name, publicId, systemId);
	myOwner = owner;
    }

    public void addEventListener(String type, EventListener listener, boolean useCapture, EventGroup group) {
	if (listenerHash == null) {
	    listenerHash = new EventListenerHash(this);
	}
	listenerHash.put(type, listener, useCapture, group);
    }

    protected EventListenerList getEventListenerList(String type) {
	if (listenerHash == null) return null;
	return listenerHash.getEventListenerList(type);
    }

    public org.w3c.dom.Document getOwnerDocument() {
	return myOwner;
    }

    SNode getSNode() {
	if (mySNode == null) {
	    mySNode = getSNode(0, Registry);
	}
	return mySNode;
    }

    /**
     * Returns null when orphans is set.
     */
    STree getTree(boolean orphans) {
	if (orphans) return null;
	return myTree;
    }

    void pollute() {
	if (myTree != null) myTree.pollute();
	mySNode = null;
    }

    public void removeEventListener(String type, EventListener listener, boolean useCapture, EventGroup group) {
	if (listenerHash == null) return;
	if (listenerHash.contains(type, listener, useCapture, group)) {
	    listenerHash.remove(type, listener, useCapture, group);
	    if (listenerHash.size() == 0) listenerHash = null;
	}
    }

    void setTree(STree newTree) {
	myTree = newTree;
    }

    SNode unshare(STree tree) { return this; }
}
