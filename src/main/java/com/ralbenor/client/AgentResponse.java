/*
 * Turns the NAME=value table that Agent parsed from a server reply into fixed fields, once, in the
 * constructor; the getters return those fields unchanged.
 */
package com.ralbenor.client;

import java.util.Hashtable;

/**
 ** A server reply, as the <TT>Agent</TT> read it.
 **/
final class AgentResponse extends Response {

	private final boolean authorised;
	private final String message;
	private final String result;
	private final Long timeStamp;
	private final Long ralbeNorRef;
	private final String cardType;
	private final String issuer;
	private final String country;

	/**
	 ** Takes the reply's fields by name (see <TT>Agent</TT>).
	 **/
	AgentResponse(Hashtable fields) {
		// Any other STATUS, including DECLINED or none at all, reads as not authorised.
		authorised = "AUTHORISED".equals(fields.get("STATUS"));
		message = (String) fields.get("MESSAGE");
		result = (String) fields.get("RESULT");
		timeStamp = toLong((String) fields.get("TIMESTAMP"));
		ralbeNorRef = toLong((String) fields.get("RALBENOR_REF"));
		cardType = (String) fields.get("CARD_TYPE");
		issuer = (String) fields.get("ISSUER");
		country = (String) fields.get("COUNTRY");
	}

	/**
	 * Missing or blank text gives null, and spaces are trimmed, so " 42 " gives 42. Text that is
	 * not a number makes Long.valueOf throw a NumberFormatException, which Agent.request turns
	 * into a BugReport.
	 */
	private static Long toLong(String s) {
		return (s == null || s.trim().length() == 0) ? null : Long.valueOf(s.trim());
	}

	public boolean isAuthorised() {
		return authorised;
	}

	public String getMessage() {
		return message;
	}

	public String getResult() {
		return result;
	}

	public Long getTimeStamp() {
		return timeStamp;
	}

	public Long getRalbeNorRef() {
		return ralbeNorRef;
	}

	public String getCardType() {
		return cardType;
	}

	public String getIssuer() {
		return issuer;
	}

	public String getCountry() {
		return country;
	}
}
