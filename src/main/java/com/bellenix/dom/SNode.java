package com.bellenix.dom;

/**
 * The part of a node that can be shared between documents.
 */
public interface SNode extends org.w3c.dom.Node
{
}
