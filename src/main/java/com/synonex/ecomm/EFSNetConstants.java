/*
 * Method names that EFSNetGateway.translateChargeType picks from the subsystem transaction type
 * and sends as the request's Method parameter.
 */
package com.synonex.ecomm;

public interface EFSNetConstants
{
	public final String METH_CARD_CHARGE = "CreditCardCharge";
	public final String METH_CARD_SETTLE = "CreditCardSettle";
	public final String METH_CARD_AUTH = "CreditCardAuthorize";
	public final String METH_CARD_CREDIT = "CreditCardCredit";
	public final String METH_CARD_REFUND = "CreditCardRefund";
	public final String METH_CARD_VOICE_AUTH = "CreditCardVoiceAuthorize";	
}
