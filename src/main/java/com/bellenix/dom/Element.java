package com.bellenix.dom;

/**
 * An element of one document, with the child order rules of its document.
 */
public interface Element extends Node, SElement, org.w3c.dom.Element
{
    public org.w3c.dom.Node getChild(org.w3c.dom.Node key, int index, boolean match);

    public String getDifferentAttribute(String name, Element other);

    public int getDifferentChild(int index, Element other, int otherIndex);

    public boolean hasChildOrder();

    public boolean isKeyAttribute(String name);

    public boolean isKeyAttribute(String name, String parentName);
}
