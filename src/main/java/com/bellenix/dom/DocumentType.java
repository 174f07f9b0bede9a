package com.bellenix.dom;

/**
 * A document type of one document, holding its entities and notations by name.
 */
public interface DocumentType extends Node, SDocumentType
{
    public org.w3c.dom.Entity getEntity(String name);

    public void setEntity(org.w3c.dom.Entity entity);

    public void setNotation(org.w3c.dom.Notation notation);
}
