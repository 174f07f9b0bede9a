/*
 * Holds the field names that DirectOneResponse matches, ignoring case, on each name=value line,
 * and that DirectOneGateway writes into its locally built error responses.
 */
package com.synonex.ecomm;

public interface DirectOneConstants
{
	public final String DO_PAYMENT_NUMBER = "payment_number";		// Transaction ID if transaction was processed
	public final String DO_PAYMENT_REFERENCE = "payment_reference";	
	public final String DO_BANK_REFERENCE = "bank_reference";	
	public final String DO_SUMMARY_CODE = "summary_code";
	public final String DO_RESPONSE_CODE = "response_code";
	public final String DO_RESPONSE_TEXT = "response_text";
}
