package com.bellenix.dom;

/**
 * The shared part of a processing instruction.
 */
public interface SProcessingInstruction extends SNode, org.w3c.dom.ProcessingInstruction
{
}
