package app.payment;

/**
 * A transaction element sent to the MPG server inside a request
 * envelope (see payment.TransactionConnection).
 */
public class TransactionRequest extends XmlElement {
    /** XmlElement's element type, for the request classes of package payment */
    protected static final int ELEMENT_TYPE=XmlElement.ELEMENT_TYPE;

    protected TransactionRequest(String name,int type) {
	super(name,type);
    }

    protected TransactionRequest(XmlElement el) {
	super(el);
    }
}
