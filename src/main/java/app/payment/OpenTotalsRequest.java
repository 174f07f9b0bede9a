/*
 * Wraps one ECR number as the only text child of an opentotals element and reads it back from
 * position zero.
 */
package app.payment;

public class OpenTotalsRequest extends TransactionRequest {
    public OpenTotalsRequest(String ecrNumber) {
	super("opentotals",ELEMENT_TYPE);
	addChild(createElementWithText("ecr_number",ecrNumber));
    }

    public OpenTotalsRequest(XmlElement el) {
	super(el);
    }

    public String getEcrNumber() {
	return getChild(0).getFirstChildText();
    }
}
