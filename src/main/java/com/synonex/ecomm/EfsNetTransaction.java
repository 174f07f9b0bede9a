/*
 * Builds one card transaction as a URL-encoded query string and posts it over HTTPS to a test or
 * live host chosen by test mode, wrapping the reply or any error in an EfsNetResponse.
 * performTransaction maps the transaction type to a method name, rejects non-card payments and a
 * missing amount, then appends store credentials, amounts and the fields each type needs into the
 * shared requestBuffer through appendParam. The buffer is logged with secret fields masked before
 * the account number is added, and only then sent. Exceptions are returned as responses built by
 * buildErrorResponse with a negative ResponseCode rather than thrown.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

/**
 * Utility class to complete EFSNet automated payments.
 *
 */
public class EfsNetTransaction extends AbstractGateway implements
		CreditCardTransactionTypes {

	private static final String APPLICATION_ID = "CCAuthorize v3.5.2";

	protected String testHost = "testefsnet.concordebiz.com";
	protected String scriptPath = "/EFSnet.dll";
	protected String liveHost = "efsnet.concordebiz.com";

	/**
	 * Rebuilt at the start of each performTransaction call; appendParam writes into it, so it must
	 * be set before the first append.
	 */
	protected StringBuffer requestBuffer = null;

	/**
	 * Appends a URL-encoded name=value pair; empty values are skipped.
	 */
	private void appendParam(String name, String value, boolean includeDelimiter) {
		// Null and empty values leave the field out entirely, so a nullToEmpty(...) argument below
		// that yields "" also drops the field; BillingName differs, since two empty names still
		// give a single space.
		if (value == null || value.equals(""))
			return;

		/*
		 * If desired, prefix string with a '&' separator
		 */
		String separator = "";
		if (includeDelimiter)
			separator = "&";

		String parameterString = separator + name + "="
				+ java.net.URLEncoder.encode(value);
		requestBuffer.append(parameterString);
	}

	public GatewayResponseBase buildRequest() {
		// Entry point from the gateway base class; the EfsNetResponse is returned as its base
		// type.
		return performTransaction();
	}

	public EfsNetResponse performTransaction() {

		/*
		 * Add required fields for authorization
		 */
		try {
			requestBuffer = new StringBuffer();

			/*
			 * Add Credit Card Authorization service request type
			 */
			String transactionMethod = "";
			try {
				transactionMethod = getTransactionMethod();
				// Method is the first pair, so it is appended without a leading '&'; an unknown
				// type is reported with ResponseCode -1 before any other field is added.
				appendParam("Method", transactionMethod, false);
			} catch (Exception e) {
				return new EfsNetResponse(buildErrorResponse(e.getMessage(),
						"-1"));
			}

			// Only the payment method CC is accepted; anything else returns ResponseCode -2. If
			// getPaymentMethod returned null, equals would throw and the outer catch would report
			// -1.
			if (!getPaymentMethod().equals("CC")) {
				return new EfsNetResponse(
						buildErrorResponse(
								"[Internal Error] Only credit card transactions supported at this time.",
								"-2"));
			}

			String amount = getAmount();
			String originalAmount = getReferenceId();

			// A null amount returns ResponseCode -3; only null is checked here, and an empty
			// string goes on to formatAmount.
			if (amount == null) {
				return new EfsNetResponse(
						buildErrorResponse(
								"[Internal Error] Invalid or missing transaction amount.",
								"-3"));
			}

			/*
			 * Ensure amount has proper format
			 */
			String transactionAmount = formatAmount(amount);
			String origAmount = null;
			// Without a reference id the original amount equals the transaction amount, so a
			// refund with no reference id sends the same formatted value as both TransactionAmount
			// and OriginalTransactionAmount.
			if (isEmpty(originalAmount))
				origAmount = transactionAmount;
			else
				origAmount = formatAmount(originalAmount);

			/*
			 * Add required transaction request fields
			 */
			appendParam("StoreID", getSerialNumber(), true);
			appendParam("StoreKey", getClientId(), true);
			appendParam("ApplicationID", APPLICATION_ID, true);
			appendParam("ReferenceNumber", getInvoiceNumber(), true);
			appendParam("TransactionAmount", transactionAmount, true);
			// Refunds and settlements name the earlier transaction; a null original id becomes
			// empty and is dropped by appendParam, so the request goes out without
			// OriginalTransactionID.
			if (getTransactionType().equalsIgnoreCase("CREDIT")
					|| getTransactionType().equalsIgnoreCase("PRIOR_AUTH_CAPTURE")) {
				appendParam("OriginalTransactionAmount", origAmount, true);
				appendParam("OriginalTransactionID",
						nullToEmpty(getOriginalTransactionId()), true);
			}

			// VOID refuses to build without an original id: the exception is caught below and
			// reported as ResponseCode -1 with the 'Error while creating EFSNet request:' prefix.
			if (getTransactionType().equalsIgnoreCase("VOID")) {
				if (isEmpty(getOriginalTransactionId()))
					throw new Exception(
							"[Internal Error] Original Transaction's TransactionID must be sent for VOID");

				appendParam("TransactionID",
						nullToEmpty(getOriginalTransactionId()), true);
			}

			if (getTransactionType().equalsIgnoreCase("AUTH_ONLY")
					|| getTransactionType().equalsIgnoreCase("AUTH_CAPTURE")) {
				appendParam("ExpirationMonth",
						parseExpMonth(getExpirationDate()), true);
				// ExpirationYear keeps everything after the first two characters of the parsed
				// year, so a four-digit year keeps its last two digits, while CreditCardExpiryYear
				// sends the full value; a year shorter than two characters makes substring throw,
				// which the outer catch reports as -1.
				appendParam("ExpirationYear",
						parseExpYear(getExpirationDate()).substring(2), true);

				appendParam("CreditCardExpiryMonth",
						parseExpMonth(getExpirationDate()), true);
				appendParam("CreditCardExpiryYear",
						parseExpYear(getExpirationDate()), true);

				appendParam("CardVerificationValue", getCvv(), true);
				appendParam("BillingName", nullToEmpty(getFirstName()) + " "
						+ nullToEmpty(getLastName()), true);
				appendParam("BillingAddress", nullToEmpty(getAddress()), true);
				appendParam("BillingPostalCode", nullToEmpty(getZipCode()),
						true);
				appendParam("BillingCity", nullToEmpty(getCity()), true);
				appendParam("BillingState", nullToEmpty(getState()), true);
				appendParam("BillingPhone", nullToEmpty(getPhone()), true);
				// BillingCountry is filled from getShippingAddress.
				appendParam("BillingCountry",
						nullToEmpty(getShippingAddress()), true);
				appendParam("BillingEmail", nullToEmpty(getEmail()), true);
			}

			if (getTransactionType().equalsIgnoreCase("CAPTURE_ONLY")) {
				// For CAPTURE_ONLY the value from getTaxAmount is sent as AuthorizationNumber.
				appendParam("AuthorizationNumber",
						nullToEmpty(getTaxAmount()), true);
			}

			// SalesTaxAmount takes the getShippingCountry value and is sent only when that value
			// is non-empty.
			if (!isEmpty(getShippingCountry())) {
				appendParam("SalesTaxAmount", getShippingCountry(), true);
			}

			/*
			 * Log this transaction -- ensuring credit card, CVV and store key do
			 * not appear in logfile!
			 */
			FMPluginBroker.debug(this, requestBuffer.toString().replaceAll(
					"(StoreKey|CardVerificationValue)=[^&]*", "$1=XXX")
					+ "&CreditCardNumber=XXX");

			// The account number is appended after the log call so it never enters the logged
			// text; the log line ends with a fixed CreditCardNumber=XXX instead.
			appendParam("AccountNumber", getCardNumber(), true);

		} catch (Exception e) {
			// Any exception while building the request, including those thrown above, becomes
			// ResponseCode -1.
			String errString = "Error while creating EFSNet request:"
					+ e.getMessage();
			System.out.println(errString);
			return new EfsNetResponse(buildErrorResponse(errString,
					"-1"));
		}

		/*
		 * Submit request to Gateway
		 */
		try {
			// The finished buffer is the POST body sent to scriptPath on port 443; the host is
			// picked from isTestMode at send time.
			HttpsRequest2 request = new HttpsPostRequest2((isTestMode() ? testHost
					: liveHost), scriptPath, 443, null, requestBuffer
					.toString(), null);
			request.doRequest2();
			return new EfsNetResponse(request.getResponseBody().toString());

		} catch (Exception e) {
			// Connection or response failures come back as ResponseCode -2, the same code used for
			// a non-card payment method.
			System.out.println(e);
			return new EfsNetResponse(
					buildErrorResponse(
							"Exception thrown: " + e.getMessage(), "-2"));
		}
	}

	/**
	 * Maps the transaction type to the EFSNet method name.
	 */
	private String getTransactionMethod() throws Exception {
		// Matching ignores case, so 'void' and 'VOID' both give VoidTransaction; a null type makes
		// equalsIgnoreCase throw NullPointerException, which performTransaction reports as -1.
		String transactionType = getTransactionType();
		if (transactionType.equalsIgnoreCase("AUTH_CAPTURE"))
			return "CreditCardCharge";
		if (transactionType.equalsIgnoreCase("AUTH_ONLY"))
			return "CreditCardAuthorize";
		if (transactionType.equalsIgnoreCase("CREDIT"))
			return "CreditCardRefund";
		if (transactionType.equalsIgnoreCase("PRIOR_AUTH_CAPTURE"))
			return "CreditCardSettle";
		if (transactionType.equalsIgnoreCase("CAPTURE_ONLY"))
			return "CreditCardVoiceAuthorize";
		if (transactionType.equalsIgnoreCase("VOID"))
			return "VoidTransaction";
		throw new Exception(
				"[Internal Error] Invalid or unsupported transaction type: "
						+ transactionType);
	}

	/**
	 * Builds a response string in the gateway's format carrying an error.
	 */
	private String buildErrorResponse(String errMsg, String responseCode) {
		// ResultCode is always 000 and the transaction and approval numbers are 0, so errors are
		// told apart by ResponseCode and ResultMessage; errMsg is inserted as is, not URL-encoded.
		return "ResponseCode="
				+ responseCode
				+ "&ResultCode=000&ResultMessage="
				+ errMsg
				+ "&TransactionID=0&ApprovalNumber=0&ApprovalNumber=0&AuthorizationNumber=0";
	}

	/**
	 * Gateway display name.
	 */
	public String toString() {
		return "EFSNet";
	}

}
