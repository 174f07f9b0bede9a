package com.syvenia.xmlgw.sdk;

/**
 * A settle now request sent to the payment gateway.
 */
public class SettleNow extends Request.RequestObject {

	/**
	 * Constructor - Creates a settle now request.
	 *
	 * @param request The Request object that this SettleNow is meant to be sent in.
	 */
	public SettleNow(Request request) {
		// Only the element is created. Every attribute stays unset until its setter is called, so
		// the getters return empty strings until then.
		super(request, "pp.settlenow");
	}

	/**
	 * @see #setBatchIDReplaceToken(java.lang.String)
	 */
	public String getBatchIDReplaceToken() {
		return element.getAttribute("batchidreplacetoken");
	}

	/**
	 * @see #setEmailAddress(java.lang.String)
	 */
	public String getEmailAddress() {
		return element.getAttribute("emailaddress");
	}

	/**
	 * @see #setEmailMessage(java.lang.String)
	 */
	public String getEmailMessage() {
		return element.getAttribute("emailmessage");
	}

	/**
	 * @see #setEmailRecipient(java.lang.String) 
	 */
	public String getEmailRecipient() {
		return element.getAttribute("emailrecipient");
	}

	/**
	 * @see #setEmailSender(java.lang.String)
	 */
	public String getEmailSender() {
		return element.getAttribute("emailsender");
	}

	/**
	 * @see #setEmailSubject(java.lang.String)
	 */
	public String getEmailSubject() {
		return element.getAttribute("emailsubject");
	}

	/**
	 * Sets the batch ID replace token.
	 * @see #getBatchIDReplaceToken()
	 */
	public void setBatchIDReplaceToken(String batchIDReplaceToken) {
		// Each setter overwrites the previous value and stores it exactly as given; the token and
		// the email fields are not checked for format.
		element.setAttribute("batchidreplacetoken",batchIDReplaceToken);
	}

	/**
	 * Sets the email address.
	 */
	public void setEmailAddress(String email) {
		element.setAttribute("emailaddress",email);
	}

	/**
	 * Sets the email message.
	 */
	public void setEmailMessage(String message) {
		element.setAttribute("emailmessage",message);
	}

	/**
	 * Sets the email recipient.
	 */
	public void setEmailRecipient(String emailRecipient) {
		element.setAttribute("emailrecipient",emailRecipient);
	}

	/**
	 * Sets the email sender.
	 *
	 * @see #getEmailSender()
	 */
	public void setEmailSender(String emailSender) {
		element.setAttribute("emailsender",emailSender);
	}

	/**
	 * Sets the email subject.
	 */
	public void setEmailSubject(String subject) {
		element.setAttribute("emailsubject",subject);
	}
}
