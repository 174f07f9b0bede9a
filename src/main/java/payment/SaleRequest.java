/*
 * Builds the purchase element from the same five arguments that AuthOnlyRequest takes, added as
 * children in the same order; only the element name differs.
 */
package payment;

import app.payment.TransactionRequest;

/**
 * Sale request: the &lt;purchase&gt; element.
 */
public class SaleRequest extends TransactionRequest {
    public SaleRequest(String orderId,String amount,String pan,
	String expdate,String cryptType) {
	super("purchase",ELEMENT_TYPE);
	addChild(createElementWithText("order_id",orderId));
	addChild(createElementWithText("amount",amount));
	addChild(createElementWithText("pan",pan));
	addChild(createElementWithText("expdate",expdate));
	addChild(createElementWithText("crypt_type",cryptType));
    }
}
