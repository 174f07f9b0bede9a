/*
 * Checked base exception for payment errors, with or without a message.
 */
package com.synonex.ecomm;

public class PaymentException extends Exception {

	public PaymentException()
	{
		super();
	}

	public PaymentException(String s)
	{
		super(s);
	}
}
