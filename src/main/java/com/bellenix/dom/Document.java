package com.bellenix.dom;

/**
 * A document, which creates its nodes and reads and writes itself as XML.
 */
public interface Document extends Node, SDocument, org.w3c.dom.Document
{
    public org.w3c.dom.DocumentType createDocumentType(String name, String publicId, String systemId, String internalSubset);

    public org.w3c.dom.Entity createEntity(String name, String publicId, String systemId, String notationName);

    public org.w3c.dom.Notation createNotation(String name, String publicId, String systemId);

    /** Parses XML from the reader into this document (flags as in com.bellenix.xml.Parser). */
    public void parseXML(java.io.Reader reader, int flags) throws java.text.ParseException;

    /** Writes this document as XML (options as in com.bellenix.xml.Writer). */
    public void writeXML(java.io.Writer writer, int options) throws java.io.IOException;
}
