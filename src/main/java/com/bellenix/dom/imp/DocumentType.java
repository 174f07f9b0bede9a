/*
 * Wraps a shared SDocumentType for one document, adding the owner document, a tree link, a cached
 * shared snapshot and lazily made event listeners. getSNode fills the snapshot on first use from
 * the class-wide Registry, and pollute clears it and marks the tree dirty so the next call
 * rebuilds it.
 */
package com.bellenix.dom.imp;

import com.bellenix.dom.events.EventGroup;
import com.bellenix.dom.imp.events.EventListenerHash;
import com.bellenix.dom.imp.events.EventListenerList;

import org.w3c.dom.events.EventListener;

/**
 * Per-document document type over a shared SDocumentType. A document type made before its
 * document gets its owner when the document is created with it.
 */
final class DocumentType extends SDocumentType implements com.bellenix.dom.DocumentType, Registry.Candidate {

    private STree myTree;
    private org.w3c.dom.Document myOwner;

    private SNode mySNode;

    private static final Registry Registry = new Registry();

    private EventListenerHash listenerHash = null;

    DocumentType(SDocumentType shared, boolean deep, org.w3c.dom.Document owner) {
	super(shared, deep);
	myOwner = owner;
	// A deep copy starts with the shared node it was copied from as its cached snapshot.
	if (deep) mySNode = shared;
    }

    DocumentType(String name, String publicId, String systemId, String internalSubset, org.w3c.dom.Document owner) {
	super(name, publicId, systemId, internalSubset);
	myOwner = owner;
    }

    public void addEventListener(String type, EventListener listener, boolean useCapture, EventGroup group) {
	// The listener hash is made only on the first add.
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
	    // The hash starts at 0; the name, identifiers and definitions are mixed in by the
	    // superclasses.
	    mySNode = getSNode(0, Registry);
	}
	return mySNode;
    }

    STree getTree(boolean orphans) {
	// The orphans flag plays no part here.
	return myTree;
    }

    /**
     * Marks the tree dirty and drops the cached snapshot; the definition lists call this too.
     */
    void pollute() {
	if (myTree != null) myTree.pollute();
	// Clearing the snapshot makes the next getSNode reflect the change.
	mySNode = null;
    }

    public void removeEventListener(String type, EventListener listener, boolean useCapture, EventGroup group) {
	if (listenerHash == null) return;
	if (listenerHash.contains(type, listener, useCapture, group)) {
	    listenerHash.remove(type, listener, useCapture, group);
	    // An emptied hash is dropped, so getEventListenerList answers null as if none were ever
	    // added.
	    if (listenerHash.size() == 0) listenerHash = null;
	}
    }

    void setOwnerDocument(org.w3c.dom.Document owner) {
	myOwner = owner;
    }

    void setTree(STree newTree) {
	myTree = newTree;
    }

    /**
     * This node already belongs to one document, so it is returned as it is.
     */
    SNode unshare(STree tree) { return this; }
}
