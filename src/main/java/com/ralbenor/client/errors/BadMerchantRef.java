package com.ralbenor.client.errors;

/**
 ** The merchant reference is invalid.
 **/
public class BadMerchantRef extends BadRequestField {

	/**
	 * Request-field error, distinct from BadMerchantId on the agent side.
	 */
	public BadMerchantRef(String message) {
		
		super(message);
	}
}
