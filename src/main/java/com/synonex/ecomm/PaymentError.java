/*
 * Names a payment failure; both constructors simply forward to ProcessingException.
 */
package com.synonex.ecomm;

public class PaymentError extends ProcessingException {

  public PaymentError() {
    super();
  }

  public PaymentError(String message) {
    super(message);
  }
}
