package com.synonex.ecomm;

import com.synonex.ecomm.card.CreditCardValidator;
import com.synonex.fm.FMPluginBroker;

import java.net.URLEncoder;

/**
 * Implements the Plugin logic to send transaction requests to the IONGate service.
 * 
 * 
 */
public class IonGateTransaction extends AbstractGateway implements Runnable {

	protected String url = "https://secure.iongate.com/iongate.asp";

	protected String host = "secure.iongate.com";
	protected String path = "/iongate.asp";

	protected StringBuffer requestBuffer = null;

	/**
	 * getHost and getPath supply the URL parts used when sending; being protected, a subclass can
	 * direct requests elsewhere by overriding them.
	 */
	protected String getHost() {
		return this.host;
	}

	protected String getPath() {
		return this.path;
	}

	/**
	 * Null or empty values are left out, so optional fields disappear from the body instead of
	 * being sent blank.
	 */
	private void appendParam(String name, String value, boolean includeDelimiter) {
		if (value == null || value.equals(""))
			return;

		/*
		 * If desired, prefix string with a '&' separator
		 */
		String separator = "";
		if (includeDelimiter)
			separator = "&";

		String parameterString = separator + name
				+ "=" + URLEncoder.encode(value);
		requestBuffer.append(parameterString);
	}

	public void run() {
		// The response is discarded here; a caller that needs the result uses buildRequest.
		performTransaction();
	}

	public GatewayResponseBase buildRequest() {
		return performTransaction();
	}

	public IongateResponse2 performTransaction() {

		/*
		 * Add required fields for authorization
		 */
		try {
			requestBuffer = new StringBuffer();

			/* Check for accepted transaction type */
			if (!this.getTransactionType().equalsIgnoreCase("AUTH_CAPTURE")) {
				throw new Exception(
						"IONGate only supports SALE transactions. You specified: "
								+ this.getTransactionType());
			}

			// add the fields in no particular order.
			appendParam("LOGIN", this.getSerialNumber(), false);
			appendParam("RECEIPTURL", "DISPLAY", true);
			appendParam("RETURNALLERRORS", "YES", true);
			appendParam("AMOUNT", this.getAmount(), true);
			appendParam("CARDNUM", this.getCardNumber(), true);

			String ccExpirationDateMonth = "";
			String ccExpirationDateYear = "";

			// If parsing fails, the raw expiration text is used as the month and the year stays
			// empty, so EXPIRES carries the input unchanged; when only the year fails, the parsed
			// month is replaced by the raw text as well.
			try {
				ccExpirationDateMonth = parseExpMonth(getExpirationDate());
				ccExpirationDateYear = parseExpYear(getExpirationDate());
			} catch (Exception e) {
				// just submit what they put in if a month can't be parsed out
				ccExpirationDateMonth = this.getExpirationDate();
			}

			appendParam("EXPIRES", ccExpirationDateMonth
					+ ccExpirationDateYear, true);

			getTransactionType();

			String cvv = getCvv();
			appendParam("CVV2NUM", cvv, true);
			// CVV2NUM is omitted when there is no CVV, but CVV2IND is then sent as 0; with a CVV
			// both fields carry the same value.
			appendParam("CVV2IND",
					(isEmpty(cvv) ? "0" : cvv),
					true);

			appendParam("CUSTNO", this.getShippingName(), true);
			appendParam("INVOICENO", this.getInvoiceNumber(),
					true);
			// A null name is concatenated as the text null, so a missing last name leaves 'null'
			// after the space.
			appendParam("CARDNAME", getFirstName() + " "
					+ getLastName(), true);
			appendParam("DESCRIPTION", getComment(), true);

			String cardType = "";
			String cc = CreditCardValidator.identifyCardType(getCardNumber());

			// Only four card types are mapped by name; Visa and any type not named here are sent
			// as VISA.
			if (cc.equals("MasterCard")) {
				cardType = "MASTERCARD";
			} else if (cc.equals("Diner's Club")) {
				cardType = "DINERS";
			} else if (cc.equals("Discover")) {
				cardType = "DISCOVER";
			} else if (cc.equals("American Express")) {
				cardType = "AMEX";
			} else {
				cardType = "VISA";
			}

			appendParam("CARDTYPE", cardType, true);

			appendParam("ADDRESS", this.getAddress(), true);
			appendParam("EMAIL", this.getEmail(), true);
			// MERCHEMAIL is NO when getShippingZip is empty; otherwise the empty string makes
			// appendParam drop the field.
			appendParam("MERCHEMAIL",
					(isEmpty(this.getShippingZip()) ? "NO" : ""),
					true);
			appendParam("CITY", this.getCity(), true);
			appendParam("STATE", this.getState(), true);
			appendParam("ZIP", this.getZipCode(), true);
			appendParam("COUNTRY", this.getShippingAddress(),
					true);
			appendParam("PHONE", this.getPhone(), true);

			// card number and CVV are masked in the log
			if (FMPluginBroker._debug)
				FMPluginBroker.debug(this, requestBuffer.toString().replaceAll(
						"(^|&)(CARDNUM|CVV2NUM|CVV2IND)=[^&]*", "$1$2=XXX"));

		} catch (Exception e) {
			// Build failures return an error reply instead of throwing.
			String errString = buildErrorResponse("Error while creating IONGate Transaction:"+ e.getMessage());
			System.out.println(errString);
			return new IongateResponse2(errString);
		}

		/*
		 * Submit request to IONGate
		 */
		try {
			// The result of sendHttp is turned into a String before it is wrapped.
			return new IongateResponse2(sendHttp("POST", "https://"
					+ getHost() + ":443" + getPath(), requestBuffer
					.toString(), null).toString());
		} catch (Exception e) {
			System.out.println(e);
			return new IongateResponse2(
					buildErrorResponse("Exception thrown"+ e.getMessage()));
		}
	}

	/**
	 * Shapes an error like a reply: empty RESPONSECODE and APPROVALCODE, REPLYCODE 400 and the
	 * message as AUTHRESPONSE, each preceded by <BR>.
	 */
	private String buildErrorResponse(String responseText) {
		return "<BR>RESPONSECODE=<BR>APPROVALCODE=<BR>REPLYCODE="
				+ 400 + "<BR>AUTHRESPONSE="
				+ responseText + "<BR>";
	}

	public String toString() {
		return "Iongate";
	}

}
