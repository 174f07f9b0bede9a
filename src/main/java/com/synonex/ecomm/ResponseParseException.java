package com.synonex.ecomm;

/**
 * An exception thrown when a gateway response cannot be parsed. 
 */

public class ResponseParseException extends Exception {

	/**
	 * This is a checked exception, so callers must catch or declare it.
	 */
	public ResponseParseException() {
		super();
	}

	public ResponseParseException(String msg) {
		super(msg);
	}
}
