package com.bellenix.dom;

/**
 * The shared part of an attribute.
 */
public interface SAttr extends SNode, org.w3c.dom.Attr
{
    public org.w3c.dom.Element getElement();
}
