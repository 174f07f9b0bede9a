package com.bellenix.dom;

/**
 * A node of one document: its shared part plus its place in the tree and its listeners.
 */
public interface Node extends SNode, org.w3c.dom.events.EventTarget
{
    public void addEventListener(String type, org.w3c.dom.events.EventListener listener, boolean useCapture, com.bellenix.dom.events.EventGroup group);

    public org.w3c.dom.Node cloneNode(boolean deep, org.w3c.dom.Document owner);

    public int compareOrder(org.w3c.dom.Node ref);

    public void removeEventListener(String type, org.w3c.dom.events.EventListener listener, boolean useCapture, com.bellenix.dom.events.EventGroup group);
}
