package com.bellenix.dom;

/**
 * The shared part of a document type.
 */
public interface SDocumentType extends SNode, org.w3c.dom.DocumentType
{
    /** The internal subset as written in the declaration, or null. */
    public String getContent();
}
