/*
 * Builds a completion request as an element named completion holding four text-only children, and
 * reads each value back by its child position.
 */
package app.payment;

public class CompletionRequest extends TransactionRequest {
    public CompletionRequest(String orderId,String amount,
			     String txnNumber,
			     String cryptType) {
	super("completion",ELEMENT_TYPE);
	// The getters below read children by index 0 to 3, so this addChild order must stay as it is.
	addChild(createElementWithText("order_id",orderId));
	addChild(createElementWithText("amount1",amount));
	addChild(createElementWithText("txn_number",txnNumber));
	addChild(createElementWithText("crypt_type",cryptType));
    }

    public CompletionRequest(XmlElement el) {
	super(el);
    }

    public String getOrderId() {
	return getChild(0).getFirstChildText();
    }

    public String getAmount() {
	return getChild(1).getFirstChildText();
    }

    public String getVersion() {
	return "0.0";
    }

    public String getTxnNumber() {
	return getChild(2).getFirstChildText();
    }


    public String getCryptType() {
	return getChild(3).getFirstChildText();
    }
}
