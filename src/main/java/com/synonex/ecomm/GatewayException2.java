/*
 * Subtype of ProcessingException that adds no behaviour and only passes an optional message to its
 * parent.
 */
package com.synonex.ecomm;

public class GatewayException2 extends ProcessingException {

	public GatewayException2() {
		super();
	}
	
	public GatewayException2(String message) {
		super(message);
	}	

}
