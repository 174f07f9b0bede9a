package com.syvenia.xmlgw.sdk;

/**
 * Removes a previously processed transaction, identified by its transaction ID.
 */
public class RemoveTransaction extends Request.RequestObject {

	/**
	 * Constructs an instance of a remove transaction request.
	 *
	 * @param request a request that this request is going to be added to.
	 * @param transactionID the ID of the transaction to remove.
	 * @see #setTransactionID(java.lang.String)
	 */
	public RemoveTransaction(Request request, String transactionID) {
		// Creates the "pp.removetransaction" element in the request's document and stores the ID
		// as its "transactionid" attribute.
		super(request, "pp.removetransaction");
		setTransactionID(transactionID);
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
	 * Use this to change the {@link #RemoveTransaction(Request, String)}
	 * parameter.
	 *
	 * @param transactionID the ID of the transaction to remove.
	 * @see #getTransactionID()
	 */
	public void setTransactionID(String transactionID) {
		// Overwrites any earlier value; the ID is not checked in any way.
		element.setAttribute("transactionid",transactionID);
	}
}
