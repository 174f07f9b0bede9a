/*
 * Names a processing failure; both constructors simply forward to ProcessingException.
 */
package com.synonex.ecomm;

public class ProcessingError extends ProcessingException {
  public ProcessingError() {
    super();
  }

  public ProcessingError(String message) {
    super(message);
  }
}
