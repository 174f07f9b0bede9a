package com.bellenix.dom;

/**
 * A notation of one document.
 */
public interface Notation extends Node, SNotation
{
}
