package com.bellenix.dom;

/**
 * The shared part of a document fragment.
 */
public interface SDocumentFragment extends SNode
{
}
