package com.bellenix.dom;

/**
 * The shared part of a notation.
 */
public interface SNotation extends SNode, org.w3c.dom.Notation
{
}
