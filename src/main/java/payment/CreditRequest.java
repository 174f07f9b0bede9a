/*
 * Builds the refund element, which names the earlier transaction by txnNumber rather than a card
 * number; TransactionConnection posts it inside the request document.
 */
package payment;

import app.payment.TransactionRequest;

/**
 * Refund of an earlier transaction: the &lt;refund&gt; element.
 */
public class CreditRequest extends TransactionRequest {
    public CreditRequest(String orderId,String amount,
	String txnNumber,String cryptType) {
	super("refund",ELEMENT_TYPE);
	addChild(createElementWithText("order_id",orderId));
	addChild(createElementWithText("amount",amount));
	addChild(createElementWithText("txn_number",txnNumber));
	addChild(createElementWithText("crypt_type",cryptType));
    }
}
