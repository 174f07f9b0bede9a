package com.bellenix.dom;

/**
 * A comment node.
 */
public interface Comment extends Node, org.w3c.dom.Comment
{
}
