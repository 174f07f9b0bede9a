/*
 * Merchant-ID error classed as an agent field; it only forwards the message.
 */
package com.ralbenor.client.errors;

/**
 ** Bad agent parameters.
 **/
public class BadMerchantId extends BadAgentField {

	public BadMerchantId(String message) {
		
		super(message);
	}
}
