/*
 * Gateway-specific ProcessingException, created with or without a message.
 */
package com.synonex.ecomm;

public class PsiGateException extends ProcessingException {

	public PsiGateException() {
		super();
	}

	public PsiGateException(String message) {
		super(message);
	}


}
