package com.bellenix.dom;

/**
 * A list of shared nodes.
 */
public interface SNodeList
{
}
