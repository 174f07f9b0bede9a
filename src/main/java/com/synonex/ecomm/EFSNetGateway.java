/*
 * Builds a form-encoded credit card request for the EFSNet gateway and posts it over HTTPS,
 * returning an EFSNetResponse for success and failure alike. authorize first maps the subsystem
 * transaction type to an EFSNet method, then adds fields that depend on the type. Refunds and
 * settlements get the original amount and ID, voids get the ID, authorizations get card and
 * billing data, and voice captures get the authorization number. Failures before sending are
 * wrapped by makeEFSNetResponse into a body in the gateway's own format, so callers parse every
 * outcome the same way.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.net.URLEncoder;

/**
 * Interface to the EFSNet credit card payment gateway.
 */

public class EFSNetGateway extends PaymentGateway
	implements EFSNetConstants
{
    /**
     * Sent as the ApplicationID field on every request.
     */
    private static final String ApplicationID 	= "CCAuthorize v3.5.2";
    protected String TestHostname				= "testefsnet.concordebiz.com";
    /**
     * The same path is posted to on both the test and live hosts.
     */
    protected String TestCGIPath 				= "/EFSnet.dll";
    protected String LiveHostname				= "efsnet.concordebiz.com";
    protected StringBuffer ReqBuff 				= null;
	
	/**
	 * Only the value is URL-encoded; keys are passed through as given. Null or empty values are
	 * skipped.
	 */
	private void addReqParam(String key, String value, boolean append)
	{
		if (value == null || value.equals(""))
			return;
		ReqBuff.append(((append) ? "&" : "") + key + "=" + URLEncoder.encode(value));			
	}

	public PaymentResponse sendTransaction()
	{
		return authorize();
	}
	
	public EFSNetResponse authorize()
	{
		try
		{
			ReqBuff = new StringBuffer();
			String trxnType = "";
			try
			{
				// An unknown type returns code -1 at once, before any other field is checked.
				trxnType = translateChargeType();
				addReqParam("Method", trxnType, false);
			}
			catch(Exception e)
			{
				// No need to proceed, the transaction type is not recognized by EFSNet.
				return new EFSNetResponse(makeEFSNetResponse(e.getMessage(), "-1"));
			}
			
			// Any method other than exactly CC returns code -2 without contacting the gateway.
			if (!getPaymentMethod().equals("CC"))
			{
				// Only credit card transactions are handled here.
				return new EFSNetResponse(makeEFSNetResponse("[Internal Error] Only credit card transactions supported at this time.", "-2"));
			}
			
			String amt = getAmount();
			String origAmt = getOriginalAmount();
			
			// Only null is rejected here with code -3; an empty amount goes on to formatAmount.
			if (amt == null)
				return new EFSNetResponse(makeEFSNetResponse("[Internal Error] Invalid or missing transaction amount.", "-3"));

			amt = formatAmount(amt);
			// A blank original amount defaults to the formatted transaction amount, so settlements
			// and refunds still carry OriginalTransactionAmount.
			origAmt = (isNullOrZeroLengthString(origAmt)) ? amt : formatAmount(origAmt);
			
			addReqParam("StoreID", getLogin(), true);
			addReqParam("StoreKey", getEncryptionKey(), true);
			addReqParam("ApplicationID", ApplicationID, true);
			addReqParam("ReferenceNumber", getInvoiceNum(), true);
			addReqParam("TransactionAmount", amt, true);
			if (getType().equalsIgnoreCase("CREDIT") || getType().equalsIgnoreCase("PRIOR_AUTH_CAPTURE"))
			{
				// Pass the original amount and original transaction ID for settlements and refunds.
				addReqParam("OriginalTransactionAmount", origAmt, true);
				addReqParam("OriginalTransactionID", getEmptyStringIfNull(getTransactionId()), true);
			}

			if (getType().equalsIgnoreCase("VOID"))
			{
				// A VOID without a transaction ID throws, and the outer catch returns code -1 with
				// the message prefixed.
				if (isNullOrZeroLengthString(getTransactionId()))
				{
					throw new Exception("[Internal Error] Original Transaction's TransactionID must be sent for VOID");
				}

				// Add the TransactionID only for VOIDS.
				addReqParam("TransactionID", getEmptyStringIfNull(getTransactionId()), true);
			}

			// Billing and customer information is only passed with AUTH_ONLY and AUTH_CAPTURE transactions.
			if (getType().equalsIgnoreCase("AUTH_ONLY") || getType().equalsIgnoreCase("AUTH_CAPTURE"))
			{
				addReqParam("ExpirationMonth", this.monthFromDate(getExp()), true);
				// The expiry year is sent twice: ExpirationYear keeps the year from its third
				// character on, while CreditCardExpiryYear carries the whole year.
				addReqParam("ExpirationYear", 	this.yearFromDate(getExp()).substring(2), true);
				addReqParam("CreditCardExpiryMonth", this.monthFromDate(getExp()), true);
				addReqParam("CreditCardExpiryYear", 	this.yearFromDate(getExp()), true);
				addReqParam("CardVerificationValue", getCardVerificationValue(), true);	// CVM
				addReqParam("BillingName", getEmptyStringIfNull(getFirstName()) + " " + getEmptyStringIfNull(getLastName()), true);
				addReqParam("BillingAddress", getEmptyStringIfNull(getAddress()), true);
				addReqParam("BillingPostalCode", getEmptyStringIfNull(getZIP()), true);
				addReqParam("BillingCity", getEmptyStringIfNull(getCity()), true);
				addReqParam("BillingState", getEmptyStringIfNull(getBillingState()), true);
				addReqParam("BillingPhone", getEmptyStringIfNull(getPhone()), true);
				addReqParam("BillingCountry", getEmptyStringIfNull(getCountry()), true);
				addReqParam("BillingEmail", getEmptyStringIfNull(getEmail()), true);
			}
			
			// Auth#'s are only passed with CAPTURE_ONLY transactions.
			if (getType().equalsIgnoreCase("CAPTURE_ONLY"))
			{
				addReqParam("AuthorizationNumber", getEmptyStringIfNull(getBankAuthorizationCode()), true);
			}
			
			if (!isNullOrZeroLengthString(getTax()))
			{
				addReqParam("SalesTaxAmount", getTax(), true);
			}
			
			// Log the request with the card number, store key and card verification value
			// masked; the real card number is only appended to the request that is sent.
			FMPluginBroker.debug(this, ReqBuff.toString().replaceAll("(^|&)(StoreKey|CardVerificationValue)=[^&]*", "$1$2=XXX") + "&CreditCardNumber=XXX");
			
			// AccountNumber carries the card number. It is added last, after the log line, so it
			// appears only in the request that is posted.
			addReqParam("AccountNumber", getCC(), true);
		}
		catch(Exception e)
		{
			String errMsg = "Error while creating EFSNet request:" + e.getMessage();
			System.out.println(errMsg);
			return new EFSNetResponse(makeEFSNetResponse(errMsg, "-1"));
		}
		
		try
		{
			// The query goes in the POST body rather than the path, and sendTestRequest() picks
			// the host.
			HttpsRequest req = new HttpsPostRequest(	((sendTestRequest()) ? TestHostname : LiveHostname), 
														TestCGIPath, 
														443, null, 
														ReqBuff.toString(), 
														null);
			req.doRequest();
			// The gateway's body is handed to EFSNetResponse; any exception while sending or
			// reading it returns code -2.
			return new EFSNetResponse(req.getResponse().toString());
		}
		catch(Exception e)
		{
			System.out.println(e);
			return new EFSNetResponse(makeEFSNetResponse("Exception thrown: " + e.getMessage(), "-2"));
		}
	}

	/**
	 * Maps subsystem types case-insensitively: AUTH_CAPTURE to charge, AUTH_ONLY to authorize,
	 * CREDIT to refund, PRIOR_AUTH_CAPTURE to settle, CAPTURE_ONLY to voice authorize, and VOID to
	 * VoidTransaction. Any other value throws, and so does a null type.
	 */
	private String translateChargeType() throws Exception
	{
		String ct = getType();
		if (ct.equalsIgnoreCase("AUTH_CAPTURE"))
			return METH_CARD_CHARGE;
		if (ct.equalsIgnoreCase("AUTH_ONLY"))
			return METH_CARD_AUTH;
		if (ct.equalsIgnoreCase("CREDIT"))
			return METH_CARD_REFUND;
		if (ct.equalsIgnoreCase("PRIOR_AUTH_CAPTURE"))
			return METH_CARD_SETTLE;
		if (ct.equalsIgnoreCase("CAPTURE_ONLY"))
			return METH_CARD_VOICE_AUTH;
		if (ct.equalsIgnoreCase("VOID"))
            return "VoidTransaction";
		throw new Exception("[Internal Error] Invalid or unsupported transaction type: " + ct);
	}
	
	/**
	 * Codes used in this class are -1 for an unsupported type or a build failure, -2 for a
	 * non-card method or a send failure, and -3 for a missing amount. The ID and approval fields
	 * are set to zero.
	 */
	private String makeEFSNetResponse(String msg, String respCode)
	{
		return "ResponseCode=" + respCode + "&" +
				"ResultCode=000&" +
				"ResultMessage=" + msg + "&" +
				"TransactionID=0&" +
				"ApprovalNumber=0&" +
				"ApprovalNumber=0&" +
				"AuthorizationNumber=0";
	}
	
	public String toString()
	{
		return "EFSNet";
	}
}
