package com.bellenix.dom.imp;

import com.bellenix.dom.events.EventGroup;
import com.bellenix.dom.imp.events.EventListenerHash;
import com.bellenix.dom.imp.events.EventListenerList;

import org.w3c.dom.events.EventListener;

final class Text extends SText implements com.bellenix.dom.Text, Registry.Candidate {

	public static final String CVSVersion = "$Id: Text.java,v 1.2 2000/02/04 17:40:07 jdoe Exp $";
	private STree myTree;
	private org.w3c.dom.Document myOwner;
	private SNode mySNode;
	/**
	 * One registry shared by every Text node.
	 */
	private static final Registry Registry = new Registry();

	private EventListenerHash listenerHash = null;

	/**
	 * Starts from an already shared part, so getSNode needs no registration.
	 */
	Text(SText that, org.w3c.dom.Document owner) {
		super(that);
		myOwner = owner;
		mySNode = that;
	}

	Text(String value, org.w3c.dom.Document owner) {
		super(value);
		myOwner = owner;
		// don't set shareable node, generate on demand
	}

	public void addEventListener(String type, EventListener listener, boolean useCapture, EventGroup group) {
		// Created with the first listener and dropped when empty, so getEventListenerList returns
		// null for nodes without listeners.
		if (listenerHash == null) {
			listenerHash = new EventListenerHash(this);
		}
		listenerHash.put(type, listener, useCapture, group);
	}

	protected EventListenerList getEventListenerList(String type) {
		return listenerHash == null ? null : listenerHash.getEventListenerList(type);
	}

	public org.w3c.dom.Document getOwnerDocument() {
		return myOwner;
	}

	SNode getSNode() {
		if (mySNode == null) {
			// Registered lazily with seed 0; pollute clears it again.
			mySNode = getSNode(0, Registry);
		}
		return mySNode;
	}

	STree getTree(boolean orphans) {
		return myTree;
	}

	void pollute() {
		if (myTree != null) {
			myTree.pollute();
		}
		mySNode = null;
	}

	public void removeEventListener(String type, EventListener listener, boolean useCapture, EventGroup group) {
		if (listenerHash != null) {
			if (listenerHash.contains(type, listener, useCapture, group)) {
				listenerHash.remove(type, listener, useCapture, group);
				if (listenerHash.size() == 0) {
					listenerHash = null;
				}
			}
		}
	}

	void setTree(STree tree) {
		myTree = tree;
	}

	/**
	 * Already unshared, so no copy is made.
	 */
	SNode unshare(STree factory) {
		return this;
	}

}
