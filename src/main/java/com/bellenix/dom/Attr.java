package com.bellenix.dom;

/**
 * An attribute of one document.
 */
public interface Attr extends Node, SAttr
{
}
