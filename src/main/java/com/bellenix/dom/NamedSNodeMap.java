package com.bellenix.dom;

/**
 * A map of shared nodes by name.
 */
public interface NamedSNodeMap
{
}
