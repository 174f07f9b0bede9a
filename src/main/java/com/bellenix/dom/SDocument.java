package com.bellenix.dom;

/**
 * The shared part of a document.
 */
public interface SDocument extends SNode
{
}
