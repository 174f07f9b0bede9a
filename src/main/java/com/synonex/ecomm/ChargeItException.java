package com.synonex.ecomm;

/**
 * Payment exception for the Charge It gateway.
 * @see PaymentException
 */
public class ChargeItException extends PaymentException
{
	public ChargeItException()
	{
		super();
	}

	public ChargeItException(String s)
	{
		super(s);
	}
}
