/*
 * PaymentException for Paradata errors whose toString returns a fixed name, not the message.
 */
package com.synonex.ecomm;

public class ParadataException extends PaymentException {

	public ParadataException()
	{
		super();
	}

	public ParadataException(String s)
	{
		super(s);
	}

	public String toString()
	{
		return "ParadataException";
	}
}
