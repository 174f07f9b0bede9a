package com.synonex.ecomm;

/**
 * Exception thrown during error in plugin processing.
 */
public class TransactionException extends ProcessingException
{
  /**
   * This form has no message. The String form passes its text to ProcessingException.
   */
  public TransactionException() {}
  public TransactionException(String txt) {super(txt);}
}
