/*
 * Builds a form-encoded POST body from the inherited request fields and sends it to the gateway,
 * choosing the test or production address by isTestMode. submitTransaction appends fields in a
 * fixed order, the serial number first with no leading ampersand, and turns any TextResponse,
 * ProcessingException or other exception into an error response rather than letting it propagate.
 * Replies are wrapped in SkipJackResponse, and send failures produce the same error shape through
 * buildErrorResponse. requestBody is rebuilt on each call and shared with appendField, so one
 * instance must not run two submissions at once.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class SkipjackGateway2 extends AbstractGateway
{
	/**
	 * Reset at the start of every submitTransaction and filled only by appendField.
	 */
	private StringBuffer requestBody = null;

	//	SKIPJACK GATEWAY CONNECTION PROPERTIES
	private final static String PRODUCTION_URL =
		"https://www.skipjackic.com/scripts/evolvCC.dll?AuthorizeAPI";
	private final static String STATUS_CHANGE_URL =
		"https://www.skipjackic.com/scripts/evolvcc.dll?SJAPI_TransactionChangeStatusRequest";
	private final static String TEST_URL =
		"https://developer.skipjackic.com/scripts/evolvCC.dll?AuthorizeAPI";

	/**
	 * Delegates so callers holding the base type get the same response as submitTransaction.
	 */
	public GatewayResponseBase buildRequest()
	{
		return submitTransaction();
	}
	
	public SkipJackResponse submitTransaction()
	{	
		requestBody = new StringBuffer();
			
		String paymentMethod = getPaymentMethod();
		String transactionType = getTransactionType();
		
		try
		{
			// The first requireValue failure throws and skips every later field, surfacing as e.g.
			// "Missing or invalid Param: Invoice Number".
			appendField("serialnumber", requireValue(getSerialNumber(), "Skipjack HTML Serial Number"), false);
			appendField("ordernumber", requireValue(getInvoiceNumber(), "Invoice Number"), true);
			// A null amount makes formatAmount throw NullPointerException, which the generic catch
			// below turns into an error response.
			appendField("transactionamount", requireValue(formatAmount(getAmount()), "Transaction Amount"), true);
			appendField("sjname", requireValue(buildCustomerName(), "Name on account"), true);
			appendField("email", requireValue(getEmail(), "E-mail address"), true);
			appendField("streetaddress", requireValue(getAddress(), "postal address"), true);
			appendField("city", requireValue(getCity(), "City"), true);
			appendField("state", requireValue(getState(), "State"), true);
			appendField("zipcode", requireValue(getZipCode(), "ZIP code"), true);
			appendField("shiptophone", requireValue(getPhone(), "Phone Number"), true);
			appendField("orderstring", requireValue(buildOrderString(), "Item string (product/service detail)"), true);

			//	choose PAN or magnetic tracks
			String tracks = getRegion();
			
			// Non-empty region data replaces the card number and expiry entirely; its first
			// character must be '%' or ';' or the request fails.
			if (!isEmpty(tracks))
			{
				//	Region holds the magnetic track data
				if (tracks.charAt(0) == '%')	// magnetic track 1
					appendField("trackdata", tracks, true);
				else if (tracks.charAt(0) == ';')	// magnetic track2
					appendField("trackdata", tracks, true);
				else
					throw new ProcessingException("Unrecognized magnetic track data");
			}
			else
			{			
				// Card number and expiry are required only without track data; "05/25" is sent as
				// month "05" and year "2025".
				appendField("accountnumber", requireValue(getCardNumber(), "Credit Card Account"), true);
				String expDate = requireValue(getExpirationDate(), "CC Exp. Date");
				String month = parseExpMonth(expDate);
				String year = parseExpYear(expDate);
				appendField("month", month, true);
				appendField("year", year, true);
			}
			// appendField skips null or empty values, so cvv2 and comment simply disappear from
			// the body when unset.
			appendField("cvv2", getCvv(), true);
			appendField("comment", getComment(), true);

			if (!getTransactionType().equals(CREDIT))
			{
				appendField("szDesiredStatus", "CREDIT", true);
				appendField("szAmount", requireValue(formatAmount(getAmount()), "Transaction Amount"), true);
				appendField(" szOrderNumber", requireValue(formatAmount(getAmount()), "Transaction Amount"), true);
			}
			
			String orig_id = getOriginalTransactionId();

			// The return value of requireValue is not needed here; the call exists only to throw
			// when the ID is empty.
			if (requiresOriginalId())
			{
				requireValue(orig_id, "Original transaction ID required for post-auth-capture and refund transactions");
				appendField("orig_id", orig_id, true);
			}
		}
		catch (TextResponse tr)
		{
			// Caught before the general handlers so that missing-field messages get the "Missing
			// or invalid Param" prefix.
			tr.printStackTrace();
			return buildErrorResponse("Missing or invalid Param: " + tr.getMessage());
		}
		catch (ProcessingException pe)
		{
			pe.printStackTrace();
			return buildErrorResponse(pe.getMessage());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return buildErrorResponse(ex.getMessage());
		}
		
		// Declared outside the try so the ProcessingError handler can still read the HTTP status.
		HttpsRequest2 request = null;
		try
		{
			URL myUrl = new URL(isTestMode()
							? TEST_URL
							: PRODUCTION_URL);
			logDebug(this, "Using URL: " + myUrl);
			
			request = new HttpsPostRequest2(myUrl, requestBody.toString(), null);
			request.doRequest2();			
			return new SkipJackResponse(request.getResponseBody().toString());
		}
		catch (MalformedURLException mue)
		{
			mue.printStackTrace();
			return buildErrorResponse("Malformed URL: " + mue.getMessage());
		}
		catch (ProcessingError pe)
		{
			logDebug(this, pe.getMessage());
			// A status of 400 or above becomes a message citing the code; otherwise, or when no
			// request exists, the error's own message is used.
			if (request != null)
			{
				int status = request.getResponseCode();
				if (status >= 400)
				{
					return buildErrorResponse(toString()
						+ " HTTP server error response received. [Server returned HTTP response code: "
						+ String.valueOf(status) + ".]");
				}
			}
			return buildErrorResponse(pe.getMessage());
		}
		catch (Exception ex)
		{
			// Connection failures are logged without a stack trace; every other exception prints
			// one.
			if (ex instanceof ConnectException)
			{
				logDebug(this, ex.getMessage());
				return buildErrorResponse("Connection error: " + ex.getMessage());
			}
			ex.printStackTrace();
			return buildErrorResponse(ex.getMessage());
		}
	}
		
	/**
	 * Null or empty values are logged and left out; others are URL-encoded with the platform
	 * default encoding, so ("city", "New York", true) appends "&city=New+York"; debug output
	 * replaces account number, cvv2 and track data with a fixed mask.
	 */
	private void appendField(String fieldName, String fieldValue, boolean ampersand)
	{
		if (fieldValue != null && !fieldValue.equals(""))
		{
			requestBody.append((ampersand ? "&" : "") + fieldName
				+ "=" + URLEncoder.encode(fieldValue));

			if (FMPluginBroker._debug)
			{
				String debug = fieldValue;
				if (fieldName.equalsIgnoreCase("Accountnumber")
					|| fieldName.equalsIgnoreCase("cvv2")
					|| fieldName.equalsIgnoreCase("trackdata"))
					debug = "XXXX-XXXX-XXXX-XXXX";
				
				FMPluginBroker.debug(this, fieldName + "=" + debug);
			}
		}
		else
		{
			FMPluginBroker.debug(this, "EMPTY VALUE for: " + fieldName);
		}
	}

	/**
	 * An order-string parameter, found via getParameter's upper-case and "X_" lookup, is used
	 * verbatim; otherwise, with comment "Gift", amount "10" and no shipping country, the built
	 * string is "N/A~Gift~10.00~1~N~||".
	 */
	private String buildOrderString()
	{
		String orderString = getParameter("skipjack_order_string");
		String tax = isEmpty(getShippingCountry()) ? "N" : "Y";
		
		if (orderString == null)
			orderString = "N/A" + "~"
				+ getComment() + "~"
				+ formatAmount(getAmount()) + "~"
				+ "1" + "~"
				+ tax + "~"
				+ "||";
		return orderString;
	}
	
	/**
	 * Only PRIOR_AUTH_CAPTURE and CREDIT need the original transaction ID.
	 */
	private boolean requiresOriginalId()
	{
		String transactionType = getTransactionType();
		return transactionType.equals(PRIOR_AUTH_CAPTURE)
			|| transactionType.equals(CREDIT);
	}
	
	/**
	 * The cardholder name wins; the first and last names are joined with a space only when it is
	 * null or empty.
	 */
	private String buildCustomerName()
	{
		String name = getCardholderName();
		if (isEmpty(name))
			name = getFirstName() + " " + getLastName();
		return name;
	}
	
    /**
     * Fakes a reply of a header row and a value row separated by a carriage return, with -1 and
     * -1000 codes around the message, which is inserted unescaped.
     */
    public SkipJackResponse buildErrorResponse(String errorMsg)
    {
		String aString = "\"szIsApproved\",\"szAuthorizationDeclinedMessage\",\"szReturnCode\"\r"
			+ "\"-1\",\"" + errorMsg + "\",\"-1000\"";
		return new SkipJackResponse(aString);
	}
    
    /**
     * Used as the log label by logDebug and as the prefix of HTTP status errors.
     */
    public String toString()
    {
        return "SkipjackGateway";
    }
	
	//	mapping for supported transaction types only
	private String getTransactionCode()
		throws ProcessingException
	{
		// AUTH_CAPTURE, AUTH_ONLY, PRIOR_AUTH_CAPTURE and CREDIT map to "S", "A", "D" and "R",
		// CAPTURE_ONLY maps to an empty code, and VOID or any other type throws
		// ProcessingException.
		String transactionType = getTransactionType();
		if (transactionType.equals(AUTH_CAPTURE))
			return "S";
		else if (transactionType.equals(AUTH_ONLY))
			return "A";
		else if (transactionType.equals(PRIOR_AUTH_CAPTURE))
			return "D";
		else if (transactionType.equals(CAPTURE_ONLY))
			return "";
		else if (transactionType.equals(CREDIT))
			return "R";
		else
			throw new ProcessingException("Unsupported transaction type: "
								+ transactionType);
	}
}
