package com.bellenix.dom;

/**
 * A CDATA section node.
 */
public interface CDATASection extends Node, org.w3c.dom.CDATASection
{
}
