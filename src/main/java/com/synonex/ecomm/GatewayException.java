package com.synonex.ecomm;

public class GatewayException extends PaymentException {

	public GatewayException(){
		super();
	}
	
	/**
	 *	Construct this with a message
	 */
	public GatewayException(String s) {
		super(s);
	}
}
