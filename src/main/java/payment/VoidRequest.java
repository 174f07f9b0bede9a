/*
 * Builds the purchase correction element; unlike a refund it carries no amount, only the order id,
 * the earlier transaction number and the crypt type.
 */
package payment;

import app.payment.TransactionRequest;

/**
 * Correction (void) of an earlier purchase: the &lt;purchasecorrection&gt; element.
 */
public class VoidRequest extends TransactionRequest {
    public VoidRequest(String orderId,String txnNumber,String cryptType) {
	super("purchasecorrection",ELEMENT_TYPE);
	addChild(createElementWithText("order_id",orderId));
	addChild(createElementWithText("txn_number",txnNumber));
	addChild(createElementWithText("crypt_type",cryptType));
    }
}
