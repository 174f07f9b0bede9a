package com.bellenix.dom;

/**
 * The shared part of an element.
 */
public interface SElement extends SNode
{
}
