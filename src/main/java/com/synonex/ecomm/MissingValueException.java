package com.synonex.ecomm;

/**
 * General exception used when something is missing (or fails validation)
 * inside the gateway code.
 *
 */
public class MissingValueException extends PaymentException {

	/**
	 * Creates a new instance of <code>MissingValueException</code> without detail message.
	 */
	public MissingValueException() {
	}


	/**
	 * Constructs an instance of <code>MissingValueException</code> with the specified detail message.
	 * @param msg the detail message.
	 */
	public MissingValueException(String msg) {
		// authorize reports this message with the prefix "Missing or invalid Param: ".
		super(msg);
	}
}
