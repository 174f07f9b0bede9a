/*
 * Per-document node for a whole document. It is a factory for the node classes of this package,
 * each made with this document as its owner, and it looks up the child order and reference rules
 * for its document type. It also keeps the event listeners registered on the document itself and a
 * count of listeners across the document. getSNode caches a shared snapshot built through the
 * static Registry, and pollute drops it so the next getSNode builds a fresh one.
 */
package com.bellenix.dom.imp;

import com.bellenix.dom.events.EventGroup;
import com.bellenix.dom.imp.events.EventListenerHash;
import com.bellenix.dom.imp.events.EventListenerList;

import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;

import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.Node;
import org.w3c.dom.events.EventListener;

/**
 * Per-document node over a shared SDocument. It creates the nodes it owns, counts the listeners
 * registered anywhere in it (mutation events are built only when there are some), and finds the
 * child order and reference rules registered for its document type.
 */
public final class Document extends SDocument implements com.bellenix.dom.Document, Registry.Candidate {

    /**
     * Returned by getImplementation, and also the source of the per-doctype rule tables that
     * getRules reads.
     */
    private DOMImplementation myImplementation;

    private SNode mySNode;

    /**
     * Static, so every Document instance passes this same registry to getSNode when it builds a
     * snapshot.
     */
    private static final Registry Registry = new Registry();

    /**
     * Null until the first addEventListener, and set back to null once removeEventListener takes
     * out the last entry, so getEventListenerList can answer null at once.
     */
    private EventListenerHash listenerHash = null;

    /**
     * Changed only through incTotalListenerCount and decTotalListenerCount; addEventListener and
     * removeEventListener here do not touch it.
     */
    private int totalListenerCount = 0;

    Document(DOMImplementation implementation) {
	super();
	myImplementation = implementation;
    }

    Document(SDocument shared, boolean deep, DOMImplementation implementation) {
	super(shared, deep);
	myImplementation = implementation;
	// A deep copy can reuse the shared node as its snapshot until pollute clears it.
	if (deep) mySNode = shared;
    }

    public void addEventListener(String type, EventListener listener, boolean useCapture, EventGroup group) {
	if (listenerHash == null) {
	    listenerHash = new EventListenerHash(this);
	}
	listenerHash.put(type, listener, useCapture, group);
    }

    /**
     * Not supported; the DOM allows null for a failed adoption.
     */
    public Node adoptNode(Node source) {
	return null;
    }

    public org.w3c.dom.Attr createAttribute(String name) {
	return new Attribute(name, this);
    }

    public org.w3c.dom.Attr createAttributeNS(String namespaceURI, String qualifiedName) {
	// The node's name is the whole qualified name, prefix included, and the namespace is set on it
	// after construction.
	Attribute a = new Attribute(qualifiedName, this);
	a.setNamespaceURI(namespaceURI);
	return a;
    }

    public org.w3c.dom.CDATASection createCDATASection(String data) {
	return new CDATASection(data, this);
    }

    public org.w3c.dom.Comment createComment(String data) {
	return new Comment(data, this);
    }

    public org.w3c.dom.DocumentFragment createDocumentFragment() {
	return new DocumentFragment(this);
    }

    public org.w3c.dom.DocumentType createDocumentType(String name, String publicId, String systemId, String internalSubset) {
	return new DocumentType(name, publicId, systemId, internalSubset, this);
    }

    public org.w3c.dom.Element createElement(String tagName) {
	return new Element(tagName, this);
    }

    public org.w3c.dom.Element createElementNS(String namespaceURI, String qualifiedName) {
	Element e = new Element(qualifiedName, this);
	e.setNamespaceURI(namespaceURI);
	return e;
    }

    public org.w3c.dom.Entity createEntity(String name, String publicId, String systemId, String notationName) {
	return new Entity(name, publicId, systemId, notationName, this);
    }

    public org.w3c.dom.EntityReference createEntityReference(String name) {
	return new EntityReference(name, this);
    }

    public org.w3c.dom.Notation createNotation(String name, String publicId, String systemId) {
	return new Notation(name, publicId, systemId, this);
    }

    public org.w3c.dom.ProcessingInstruction createProcessingInstruction(String target, String data) {
	return new ProcessingInstruction(target, data, this);
    }

    public org.w3c.dom.Text createTextNode(String data) {
	return new Text(data, this);
    }

    public void decTotalListenerCount() {
	totalListenerCount--;
    }

    /**
     * The child order rule list for children of elements with the given name, or null.
     */
    NamedArray getChildOrder(String name) {
	// For a document whose doctype is named "book", getChildOrder("chapter") returns the "chapter"
	// entry under ChildOrder in the rules registered for "book".
	return getRules(DOMImplementation.ChildOrder, name);
    }

    public String getDocumentURI() {
	return null;
    }

    public DOMConfiguration getDomConfig() {
	return null;
    }

    /**
     * Null when no listener was ever added, or all of them were removed, since the hash is dropped
     * then.
     */
    protected EventListenerList getEventListenerList(String type) {
	if (listenerHash == null) return null;
	return listenerHash.getEventListenerList(type);
    }

    /**
     * Nodes cloned or unshared under this document are owned by it.
     */
    org.w3c.dom.Document getFactoryDocument() {
	return this;
    }

    public org.w3c.dom.DOMImplementation getImplementation() {
	return myImplementation;
    }

    public String getInputEncoding() {
	return null;
    }

    /**
     * A document has no owner document.
     */
    public org.w3c.dom.Document getOwnerDocument() {
	return null;
    }

    /**
     * The reference rule of the given type for elements with the given name, or null.
     */
    NamedArray getReference(String name, String keyType) {
	// The reference rules for an element name are a further table keyed by key type, so the lookup
	// goes one level deeper than getChildOrder.
	NamedArray rules = getRules(DOMImplementation.Reference, name);
	return (rules != null) ? (NamedArray)rules.get(keyType) : null;
    }

    /**
     * Rules are registered under the name of the document type.
     */
    private NamedArray getRules(String type, String name) {
	// Without a doctype there are no rules at all, and a missing level at any step (document
	// rules, rule type, element name) gives null rather than an exception.
	org.w3c.dom.DocumentType doctype = getDoctype();
	NamedArray rules = (doctype != null) ? myImplementation.getDocumentRules(doctype.getName()) : null;
	if (rules != null) rules = (NamedArray)rules.get(type);
	return (rules != null) ? (NamedArray)rules.get(name) : null;
    }

    SNode getSNode() {
	// Built lazily and kept until pollute clears it; a deep copy starts with the shared node
	// already cached.
	if (mySNode == null) {
	    mySNode = getSNode(0, Registry);
	}
	return mySNode;
    }

    public boolean getStrictErrorChecking() {
	return true;
    }

    int getTotalListenerCount() {
	return totalListenerCount;
    }

    /**
     * A document is never a child.
     */
    STree getTree(boolean orphans) {
	return null;
    }

    public String getXmlEncoding() {
	return null;
    }

    public boolean getXmlStandalone() {
	return false;
    }

    public String getXmlVersion() {
	return "1.0";
    }

    /**
     * Copies a node of this implementation into this document.
     */
    public Node importNode(Node importedNode, boolean deep) {
	// The imported node must implement com.bellenix.dom.Node, or the cast throws
	// ClassCastException; cloneNode with this owner makes the copy belong to this document.
	return ((com.bellenix.dom.Node)importedNode).cloneNode(deep, this);
    }

    public void incTotalListenerCount() {
	totalListenerCount++;
    }

    public void normalizeDocument() {
	normalize();
    }

    public void parseXML(Reader reader, int flags) throws ParseException {
	com.bellenix.xml.Parser.parseDocument(this, reader, flags);
    }

    /**
     * Drops the cached snapshot.
     */
    void pollute() {
	mySNode = null;
    }

    public void removeEventListener(String type, EventListener listener, boolean useCapture, EventGroup group) {
	if (listenerHash == null) return;
	// A listener that was never registered is ignored without error.
	if (listenerHash.contains(type, listener, useCapture, group)) {
	    listenerHash.remove(type, listener, useCapture, group);
	    // Dropping the empty hash lets getEventListenerList return null again and makes the next
	    // addEventListener start a new hash.
	    if (listenerHash.size() == 0) listenerHash = null;
	}
    }

    public Node renameNode(Node n, String namespaceURI, String qualifiedName) {
	throw new DOMException(org.w3c.dom.DOMException.NOT_SUPPORTED_ERR, "Renaming nodes is not supported");
    }

    public void setDocumentURI(String documentURI) {
	throw new DOMException(org.w3c.dom.DOMException.NOT_SUPPORTED_ERR, "Document URIs are not supported");
    }

    public void setStrictErrorChecking(boolean strictErrorChecking) {
	// Each of these setters accepts only the value its getter already reports (strict checking,
	// non-standalone, version "1.0") and rejects any other with NOT_SUPPORTED_ERR.
	if (!strictErrorChecking) {
	    throw new DOMException(org.w3c.dom.DOMException.NOT_SUPPORTED_ERR, "Error checking is always strict");
	}
    }

    public void setXmlStandalone(boolean xmlStandalone) {
	if (xmlStandalone) {
	    throw new DOMException(org.w3c.dom.DOMException.NOT_SUPPORTED_ERR, "Standalone documents are not supported");
	}
    }

    public void setXmlVersion(String xmlVersion) {
	if (!"1.0".equals(xmlVersion)) {
	    throw new DOMException(org.w3c.dom.DOMException.NOT_SUPPORTED_ERR, "Only XML 1.0 is supported");
	}
    }

    public void writeXML(java.io.Writer writer, int options) throws IOException {
	com.bellenix.xml.Writer.writeDocument(this, writer, options);
    }
}
