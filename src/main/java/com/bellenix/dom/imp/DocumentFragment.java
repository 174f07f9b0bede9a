/*
 * Per-document node for a document fragment. It records its owner document, keeps event listeners
 * in a hash made on the first addEventListener, and caches a shared snapshot built through its own
 * static Registry. pollute drops that snapshot so the next getSNode rebuilds it.
 */
package com.bellenix.dom.imp;

import com.bellenix.dom.events.EventGroup;
import com.bellenix.dom.imp.events.EventListenerHash;
import com.bellenix.dom.imp.events.EventListenerList;

import org.w3c.dom.events.EventListener;

/**
 * Per-document fragment over a shared SDocumentFragment. Inserting it moves its children, so it is
 * never in a tree itself.
 */
final class DocumentFragment extends SDocumentFragment implements com.bellenix.dom.Node, org.w3c.dom.DocumentFragment, Registry.Candidate {

    private org.w3c.dom.Document myOwner;

    private SNode mySNode;

    /**
     * Static and separate from Document's registry, so all fragments share this one when building
     * snapshots.
     */
    private static final Registry Registry = new Registry();

    private EventListenerHash listenerHash = null;

    DocumentFragment(org.w3c.dom.Document owner) {
	super();
	myOwner = owner;
    }

    DocumentFragment(SDocumentFragment shared, boolean deep, org.w3c.dom.Document owner) {
	super(shared, deep);
	myOwner = owner;
	// A deep copy can reuse the shared node as its snapshot until pollute clears it.
	if (deep) mySNode = shared;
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
     * A fragment answers no tree whether or not orphans are asked for.
     */
    STree getTree(boolean orphans) {
	return null;
    }

    void pollute() {
	mySNode = null;
    }

    /**
     * Unknown listeners are ignored, and an emptied hash is dropped so getEventListenerList
     * answers null again.
     */
    public void removeEventListener(String type, EventListener listener, boolean useCapture, EventGroup group) {
	if (listenerHash == null) return;
	if (listenerHash.contains(type, listener, useCapture, group)) {
	    listenerHash.remove(type, listener, useCapture, group);
	    if (listenerHash.size() == 0) listenerHash = null;
	}
    }
}
