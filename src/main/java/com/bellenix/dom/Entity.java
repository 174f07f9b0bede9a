package com.bellenix.dom;

/**
 * An entity declared in a document type.
 */
public interface Entity extends Node, org.w3c.dom.Entity
{
}
