/*
 * Builds the pre-authorisation transaction element; TransactionConnection.toXml places its text,
 * minus the XML declaration, inside the request document after the store id and API token.
 */
package payment;

import app.payment.TransactionRequest;

/**
 * Pre-authorisation request: the &lt;preauth&gt; element.
 */
public class AuthOnlyRequest extends TransactionRequest {
    public AuthOnlyRequest(String orderId,String amount,String pan,
	String expdate,String cryptType) {
	super("preauth",ELEMENT_TYPE);
	addChild(createElementWithText("order_id",orderId));
	addChild(createElementWithText("amount",amount));
	addChild(createElementWithText("pan",pan));
	addChild(createElementWithText("expdate",expdate));
	addChild(createElementWithText("crypt_type",cryptType));
    }
}
