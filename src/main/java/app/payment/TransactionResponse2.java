/*
 * Gives typed read access to a response held as a map from field names to values. Each getter
 * looks up one fixed key and casts the result to String. BankTotals is the one entry that may hold
 * something other than a String.
 */
package app.payment;

import java.util.Map;

public class TransactionResponse2 {
	/**
	 * Holds the caller's map by reference, so changes the caller makes to the map later show
	 * through the getters.
	 */
	Map values;
	public TransactionResponse2(Map values) {
		this.values=values;
	}
	public String getCardType() {
		// Each getter returns null when its key is absent, and throws ClassCastException if the
		// stored value is not a String.
		return (String)values.get("CardType");
	}
	public String getTransAmount() {
		return (String)values.get("TransAmount");
	}
	public String getTransId() {
		return (String)values.get("TransID");
	}
	public String getReceiptId() {
		return (String)values.get("ReceiptId");
	}
	public String getTransType() {
		return (String)values.get("TransType");
	}
	public String getReferenceNum() {
		return (String)values.get("ReferenceNum");
	}
	public String getResponseCode() {
		return (String)values.get("ResponseCode");
	}
	public String getIso() {
		return (String)values.get("ISO");
	}
	public BankTotals getBankTotals() {
		Object o=values.get("BankTotals");
		// When the BankTotals entry holds a String, null is returned rather than casting it to
		// BankTotals, which would throw ClassCastException.
		if (o.getClass().getName().equals("java.lang.String")) {
			return null;
		} 
		return (BankTotals)o;
	}
	public String getMessage() {
		return (String)values.get("Message");
	}
	public String getAuthCode() {
		return (String)values.get("AuthCode");
	}
	public String getComplete() {
		return (String)values.get("Complete");
	}
	public String getTransDate() {
		return (String)values.get("TransDate");
	}
	public String getTransTime() {
		return (String)values.get("TransTime");
	}
	public String getTicket() {
		return (String)values.get("Ticket");
	}
	public String getTimedOut() {
		return (String)values.get("TimedOut");
	}
}
