package com.bellenix.dom;

/**
 * A reference to an entity.
 */
public interface EntityReference extends Node, org.w3c.dom.EntityReference
{
}
