/*
 * Amount error; Request.verifyAmount returns it when the amount or currency is missing.
 */
package com.ralbenor.client.errors;

/**
 ** Bad transaction amount.
 **/
public class BadAmount extends BadRequestField {

	public BadAmount(String message) {
		
		super(message);
	}
}
