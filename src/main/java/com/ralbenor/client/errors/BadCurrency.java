/*
 * Currency error; Request.verifyCurrency returns it when no currency is set.
 */
package com.ralbenor.client.errors;

/**
 ** Bad currency.
 **/
public class BadCurrency extends BadRequestField {

	public BadCurrency(String message) {
		
		super(message);
	}
}
