package com.bellenix.dom;

/**
 * A text node.
 */
public interface Text extends Node, org.w3c.dom.Text
{
}
