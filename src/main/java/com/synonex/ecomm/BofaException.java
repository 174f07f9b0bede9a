package com.synonex.ecomm;

/**
 * Payment exception for the BofA eStores gateway.
 * @see PaymentException
 */
public class BofaException extends PaymentException
{
	public BofaException()
	{
		super();
	}

	public BofaException(String s)
	{
		super(s);
	}
}
