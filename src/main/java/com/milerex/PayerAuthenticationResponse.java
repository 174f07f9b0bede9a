/*
 * Reads the result of an authentication transaction out of a Hashtable of response fields. The
 * constructor hands the table to the TransactionResponse constructor first. It then looks up each
 * field under the key prefix+name, where the prefix is the debug comment or empty. A missing field
 * keeps its default, an empty string for text and 0 for the condition code, so no getter returns
 * null. getStatus can be compared with the STATUS_ constants.
 */
package com.milerex;

import java.util.Hashtable;

public class PayerAuthenticationResponse extends TransactionResponse {
	private static final String PARAM_AUTHENTICATION_URL = "authentication_url";
	private static final String PARAM_CAVV = "cavv";
	private static final String PARAM_HIDDEN_FIELDS = "hidden_fields";
	private static final String PARAM_LOOKUP_PAYLOAD = "lookup_payload";
	private static final String PARAM_SIGNATURE_VERIFIED = "signature_verification";
	private static final String PARAM_STATUS = "status";
	private static final String PARAM_TRANSACTION_CONDITION_CODE = "transaction_condition_code";
	private static final String PARAM_AUTHENTICATION_TRANSACTION_ID = "authentication_transaction_id";
	private static final String PARAM_XID = "x_id";
	private static final String PARAM_ORDER_ID = "order_id";
	static final String PARAM_PAYER_AUTHENTICATION_PREFIX = "authentication_";

	public static final String STATUS_ENROLLED = "Y";
	public static final String STATUS_NOT_ENROLLED = "N";
	public static final String STATUS_ENROLLED_BUT_AUTHENTICATION_UNAVAILABLE = "U";

	/**
	 * An empty-string default means a field absent from the table reads back as "" rather than
	 * null.
	 */
	private String authenticationURL = "";
	private String CAVV = "";
	/**
	 * Stays 0 when the code is missing, empty or not an integer.
	 */
	private int transactionConditionCode = 0;
	private String hiddenFields = "";
	private String lookupPayload = "";
	private String orderID = "";
	private String status = "";
	private String authenticationTransactionID = "";
	private String XID = "";

	PayerAuthenticationResponse(Hashtable resultHashtable)
			throws TransactionProtocolException {
		// Delegates with a null comment, which makes the key prefix empty.
		this(resultHashtable, null);
	}

	PayerAuthenticationResponse(Hashtable resultHashtable,
			String debugResponseComment) throws TransactionProtocolException {
		super(resultHashtable, debugResponseComment);
		// With a comment of "x", the lookups read "xcavv", "xstatus" and so on; each value is cast
		// to String, so a non-String entry under these keys raises ClassCastException.
		String prefix =
			debugResponseComment != null ? debugResponseComment : "";

		// MAY RESPONSE FIELDS
		String authenticationURL =
			((String) resultHashtable.get(new StringBuffer(String.valueOf(prefix)).append(
					"authentication_url").toString()));
		if (authenticationURL != null) {
			this.authenticationURL = authenticationURL;
		}

		String CAVV =
			((String) resultHashtable.get(new StringBuffer(String.valueOf(prefix)).append(
					"cavv").toString()));
		if (CAVV != null) {
			this.CAVV = CAVV;
		}

		String transactionConditionCodeString =
			((String) resultHashtable.get(new StringBuffer(String.valueOf(prefix)).append(
					"transaction_condition_code").toString()));
		// The empty catch swallows a bad number and the field keeps 0, so a malformed code reads
		// the same as an absent one.
		if (transactionConditionCodeString != null) {
			if (transactionConditionCodeString.length() > 0) {
				try {
					transactionConditionCode =
						Integer.parseInt(transactionConditionCodeString);
				} catch (NumberFormatException e) {
				}
			}
		}

		String hiddenFields =
			((String) resultHashtable.get(new StringBuffer(String.valueOf(prefix)).append(
					"hidden_fields").toString()));
		if (hiddenFields != null) {
			this.hiddenFields = hiddenFields;
		}

		String lookupPayload =
			((String) resultHashtable.get(new StringBuffer(String.valueOf(prefix)).append(
					"lookup_payload").toString()));
		if (lookupPayload != null) {
			this.lookupPayload = lookupPayload;
		}

		String orderID =
			((String) resultHashtable.get(new StringBuffer(String.valueOf(prefix)).append(
					"order_id").toString()));
		if (orderID != null) {
			this.orderID = orderID;
		}

		String status =
			((String) resultHashtable.get(new StringBuffer(String.valueOf(prefix)).append(
					"status").toString()));
		if (status != null) {
			this.status = status;
		}

		String authenticationTransactionID =
			((String) resultHashtable.get(new StringBuffer(String.valueOf(prefix)).append(
					"authentication_transaction_id").toString()));
		if (authenticationTransactionID != null) {
			this.authenticationTransactionID = authenticationTransactionID;
		}

		String XID =
			((String) resultHashtable.get(new StringBuffer(String.valueOf(prefix)).append(
					"x_id").toString()));
		if (XID != null) {
			this.XID = XID;
		}
	}

	/**
	 * @return the authenticationURL
	 */
	public String getAuthenticationURL() {
		return authenticationURL;
	}

	/**
	 * @return the cAVV
	 */
	public String getCAVV() {
		return CAVV;
	}

	/**
	 * @return the hiddenFields
	 */
	public String getHiddenFields() {
		return hiddenFields;
	}

	/**
	 * @return the lookupPayload
	 */
	public String getLookupPayload() {
		return lookupPayload;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @return the transactionConditionCode
	 */
	public int getTransactionConditionCode() {
		return transactionConditionCode;
	}

	/**
	 * @return the authenticationTransactionID
	 */
	public String getAuthenticationTransactionID() {
		return authenticationTransactionID;
	}

	/**
	 * @return the XID
	 */
	public String getXID() {
		return XID;
	}

	public String getOrderId() {
		return orderID;
	}
}
