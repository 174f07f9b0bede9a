package com.bellenix.dom;

/**
 * A processing instruction of one document.
 */
public interface ProcessingInstruction extends Node, SProcessingInstruction
{
}
