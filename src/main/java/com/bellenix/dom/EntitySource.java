package com.bellenix.dom;

/**
 * A source of XML text for a document or an external entity.
 */
public interface EntitySource
{
    /** The source of an external entity declared in this one. */
    public EntitySource getChildEntity(String publicId, String systemId) throws Exception;

    public java.io.Reader getReader();
}
