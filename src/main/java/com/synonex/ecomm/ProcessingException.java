/*
 * Checked exception that EchoGateway2 throws for unsupported transaction types.
 */
package com.synonex.ecomm;

public class ProcessingException extends Exception {

  public ProcessingException() {
    super();
  }

  public ProcessingException(String s) {
    super(s);
  }

}
