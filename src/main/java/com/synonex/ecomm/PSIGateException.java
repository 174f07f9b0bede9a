/*
 * PaymentException subtype, with an optional message, thrown by the certificate-file gateway
 * plugin.
 */
package com.synonex.ecomm;

public class PSIGateException	extends	PaymentException {

	public PSIGateException() {}


	public PSIGateException(String msg) {
		super(msg);
		return;
	}

}
