package com.bellenix.dom;

/**
 * The DOM implementation, which also makes documents with a document type.
 */
public interface DOMImplementation extends org.w3c.dom.DOMImplementation
{
    public org.w3c.dom.Document createXMLDocument(String type, String publicId, String systemId, String internalSubset);
}
