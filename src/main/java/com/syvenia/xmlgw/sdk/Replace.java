package com.syvenia.xmlgw.sdk;

/**
 * This is used to change the results of a previous {@link Auth} request.
 */
public class Replace extends Request.RequestObject {

	/**
	 * Creates a request to change a previous Auth request.
	 *
	 * @param request The Request object that this Replace is meant to be sent in.
	 * @param transactionID the ID of the transaction to replace.
	 * @see #setTransactionID(java.lang.String)
	 */
	public Replace(Request request, String transactionID) {
		// The transaction ID is stored as given in the "transactionid" attribute and is not
		// checked.
		super(request, "pp.replace");
		setTransactionID(transactionID);
	}

	/**
	 * Adds a {@link LineItem} to this request.
	 *
	 * @param item The line item to add; it must not already be in use elsewhere.
	 */
	public void addLineItem(LineItem item) {
		// Rejecting an element that already has a parent keeps appendChild from quietly moving it
		// out of another request or parent. Items are only ever appended; this class has no method
		// to remove one.
		if (item.element.getParentNode() != null)
			throw new IllegalStateException("Already in use");
		element.appendChild(item.element);
	}

	/**
	 * @see #setMarkFor(java.lang.String)
	 */
	public String getMarkFor() {
		// Returns an empty string when markfor was never set or was removed by setMarkFor(null).
		return element.getAttribute("markfor");
	}

	/**
	 * @return Returns this parameter as provided in the request, or blank if not provided
	 * @see #setShippingCost(java.lang.String)
	 */
	public String getShippingCost() {
		return element.getAttribute("shippingcost");
	}

	/**
	 * @see #setTaxAmount(java.lang.String)
	 */
	public String getTaxAmount() {
		return element.getAttribute("taxamount");
	}

	/**
	 * This will return the value passed into the constructor or the {@link #setTransactionID(String)}.
	 *
	 * @see #setTransactionID(java.lang.String)
	 */
	public String getTransactionID() {
		return element.getAttribute("transactionid");
	}

	/**
	 * Sets the markfor attribute.
	 *
	 * @param markFor The value to set, or null to remove the attribute.
	 */
	public void setMarkFor(String markFor) {
		// Setting to null is allowed --- it actually deletes the attribute.
		if (markFor == null) {
			element.removeAttribute("markfor");
		} else {
			element.setAttribute("markfor", markFor);
		}
	}

	/**
	 * Sets the shipping cost.
	 * @see #getShippingCost()
	 */
	public void setShippingCost(String shippingCost) {
		// The value is stored as given and is not parsed or checked as an amount.
		element.setAttribute("shippingcost", shippingCost);
	}

	/**
	 * Sets the tax amount.
	 * @see #getTaxAmount()
	 */
	public void setTaxAmount(String taxAmount) {
		// Stored as given, like the shipping cost.
		element.setAttribute("taxamount", taxAmount);
	}

	/**
	 * Use this to change the {@link #Replace(Request, String)} parameter.
	 *
	 * @param transactionID the ID of the transaction to replace.
	 * @see #getTransactionID()
	 */
	public void setTransactionID(String transactionID) {
		element.setAttribute("transactionid",transactionID);
	}
}
