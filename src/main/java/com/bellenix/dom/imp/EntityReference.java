/*
 * Implements an entity reference node that is always built from a name. The constructor that takes
 * a shared node only reuses its name. The entity handed to SEntityReference comes from the owner
 * document's doctype, or, failing that, is a new Entity with that name and no public, system or
 * notation ids. Listeners and the SNode cache work as in the other node classes, but pollute
 * always throws, so any change that marks this node as modified fails.
 */
package com.bellenix.dom.imp;

import com.bellenix.dom.events.EventGroup;
import com.bellenix.dom.imp.events.EventListenerHash;
import com.bellenix.dom.imp.events.EventListenerList;

import org.w3c.dom.Node;
import org.w3c.dom.events.EventListener;

final class EntityReference extends SEntityReference implements com.bellenix.dom.EntityReference, Registry.Candidate {

    /** CVS version */
    public static final String CVSVersion = "$Id: EntityReference.java,v 1.2 2000/02/04 17:40:07 cvsuser1 Exp $";

    private STree myTree;
    private org.w3c.dom.Document myOwner;

    private SNode mySNode;

    private static final Registry Registry = new Registry();

    private EventListenerHash listenerHash = null;

    /**
     * The shared node's content is not copied; the reference is rebuilt from its name against the
     * new owner.
     */
    EntityReference(SEntityReference shared, org.w3c.dom.Document owner) {
	this(shared.getNodeName(), owner);
    }

    EntityReference(String name, org.w3c.dom.Document owner) {
	super(getEntityNode(name, owner));
	myOwner = owner;
    }

    public void addEventListener(String type, EventListener listener, boolean useCapture, EventGroup group) {
	if (listenerHash == null) {
	    listenerHash = new EventListenerHash(this);
	}
	listenerHash.put(type, listener, useCapture, group);
    }

    /**
     * Static because it runs as the argument of the super call, where instance methods cannot be
     * used. The owner's doctype, if present, must be this package's DocumentType, and the entity
     * it returns must be an Entity, or the casts fail.
     */
    private static Entity getEntityNode(String name, org.w3c.dom.Document owner) {
	DocumentType doctype = (DocumentType)owner.getDoctype();
	if (doctype != null) {
	    Node result = doctype.getEntity(name);
	    if (result != null) return (Entity)result;
	}
	return new Entity(name, null, null, null, owner);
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

    STree getTree(boolean orphans) {
	return myTree;
    }

    void pollute() {
	// 7: no modification allowed
	throw new DOMException((short)7, "Entity references are read-only");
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
