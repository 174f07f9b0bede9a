package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.net.URL;
import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
 * Gateway communications for the BofA card gateway.
 */
public class BofAGateway extends AbstractGateway implements Runnable
{
	private String gatewayUrl = "https://secure.authorize.net/gateway/transact.dll";
	protected URL url;
	protected StringBuffer queryBuffer = null;
	protected StringBuffer debugBuffer = null;

	/**
	 * Appends a parameter name/value. 
	 * 
	 * @param key The parameter name (merchant id, etc. ...)
	 * @param val The parameter value (amount, address, etc. ...
	 * @param usePrefix A boolean flag to indicates if the ampersand should be used in front of the key name.
	 */
	private void appendParam(final String key, final String val, final boolean usePrefix)
	{
		// Null or empty values are skipped, so the key is left out. Debug output masks the card
		// number and CVV values.
		if (val == null || val.equals(""))
		{
			return;
		}
		// Append the key/value plus the ampersand delimiter (except for the first param)
		queryBuffer.append((usePrefix ? "&" : "") + URLEncoder.encode(key) + "="
			+ URLEncoder.encode(val));
		if (FMPluginBroker._debug)
		{
			String printVal = val;
			if (key.equalsIgnoreCase("ecom_payment_card_number"))
				printVal = "XXXX-XXXX-XXXX-XXXX";
			else if (key.equalsIgnoreCase("ecom_payment_card_verification"))
				printVal = "XXX";
			FMPluginBroker.debug(this, key + "=" + printVal);
		}
	}

	public void run()
	{
		buildAndSend();
	}

	public GatewayResponseBase buildRequest()
	{
		return this.buildAndSend();
	}

	/**
	 * Builds up the query and then sends the data to the payment gateway.
	 * 
	 * @return The response from the gateway.
	 */

	public BofAResponse buildAndSend()
	{
		try
		{
			queryBuffer = new StringBuffer();
			boolean usePrefix = false;

			// Only the first parameter goes without '&'.
			appendParam("ioc_merchant_id", this.serialNumber, usePrefix);
			usePrefix = true;

			appendParam("ioc_order_total_amount", this.amount, usePrefix);
			appendParam("ecom_merchant_shopper_id", this.shippingName, usePrefix);
			appendParam("ecom_merchant_order_id", this.invoiceNumber, usePrefix);
			appendParam("ecom_billto_name_first", this.firstName, usePrefix);
			appendParam("ecom_billto_name_last", this.lastName, usePrefix);
			appendParam("ecom_billto_postal_street_line1", this.address, usePrefix);
			appendParam("ecom_billto_postal_city", this.city, usePrefix);
			appendParam("ecom_billto_postal_stateprov", this.state, usePrefix);
			appendParam("ecom_billto_postal_postalcode", this.zipCode, usePrefix);
			// shippingAddress carries the country code here. When it is empty, "US" is sent.
			if (isEmpty(this.shippingAddress))
				appendParam("ecom_billto_postal_countrycode", "US", usePrefix);
			else
				appendParam("ecom_billto_postal_countrycode", this.shippingAddress, usePrefix);
			appendParam("ecom_billto_telecom_phone_number", this.phone, usePrefix);
			appendParam("ecom_billto_online_email", this.email, usePrefix);
			appendParam("ecom_payment_card_expdate_month", parseExpMonth(this.expirationDate),
				usePrefix);
			appendParam("ecom_payment_card_expdate_year", parseExpYear(this.expirationDate),
				usePrefix);
			// Built from first and last name with a space between, so this value is never empty
			// and never skipped.
			appendParam("ecom_payment_card_name", this.firstName + " " + this.lastName, usePrefix);

			String cvv = this.getCvv();

			// The indicator is 1 with the CVV sent, or 0 with no CVV.
			if (!isEmpty(cvv))
			{
				appendParam("ioc_cvv_indicator", "1", usePrefix); // Value for Cvv2 check
				appendParam("ecom_payment_card_verification", cvv, usePrefix);
			}
			else
			{
				appendParam("ioc_cvv_indicator", "0", usePrefix); // no value for Cvv2 check
			}
			// Debug copy of the query with the card number hidden
			if (FMPluginBroker._debug)
			{
				// The debug copy is taken before the card number is appended, so it never holds
				// the real number. The card number must stay the last parameter for this to hold.
				debugBuffer = new StringBuffer(queryBuffer.toString());
				debugBuffer.append("&ecom_payment_card_number=HIDDEN");
			}
			// Append the card number last
			appendParam("ecom_payment_card_number", this.cardNumber, usePrefix);
		}
		catch (Exception exc)
		{
			// Mimics the gateway's comma-separated reply with result 3, so BofAResponse parses it
			// like a real one.
			String responseText =
				"3,0,-1,Error while creating BofA URL:" + exc.getMessage() + ",0,0,0";
			System.out.println(responseText);
			return new BofAResponse(responseText);
		}
		try
		{
			// Sent as the Referer header; a blank value is treated as none
			String referrer = this.getAddress2();
			if (referrer != null)
			{
				if (referrer.trim().length() == 0)
				{
					referrer = null;
				}
			}
			// The query is posted as the body to a fixed host and path on port 443.
			HttpsRequest2 request = new HttpsPostRequest2("cart.bamart.com", "/payment.mart", 443,
				null, queryBuffer.toString(), HttpsRequest2.singletonHeader("Referer", referrer));

			request.doRequest2();
			return new BofAResponse(request.getResponseBody().toString());
		}
		catch (Exception exc)
		{
			System.out.println(exc);
			return new BofAResponse("3,0,-1,Exception thrown" + exc.getMessage() + ",0,0,0");
		}
	}

	/* Removes a multi-line header from some raw HTTP response from the gateway. */
	private String stripHeaderBlock(String dataIn)
	{
		String dataOut = null;
		if (dataIn == null || dataIn.length() == 0)
			return dataIn;
		final char[] chars = dataIn.toCharArray();

		// sze is the last index that can start a CRLF pair, so chars[ii + 1] stays in range. A
		// blank line (CRLF twice) ends the headers, e.g. "A: 1\r\n\r\nbody" gives "body". With no
		// blank line the input is returned as is.
		int sze = chars.length - 1;
		boolean terminatorDetected = false;
		for (int ii = 0; ii < sze; ii++)
		{
			if (chars[ii] == '\r' && chars[ii + 1] == '\n')
			{
				if (terminatorDetected)
				{
					// newline then newline indicates the end of the header block
					dataOut = new String(chars, ii + 2, sze - ii - 1);
					break;
				}
				else
				{
					terminatorDetected = true;
					// Skips the '\n' so the next pass looks at the character after the pair.
					ii++;
				}
			}
			else
			{
				terminatorDetected = false;
			}
		}
		if (dataOut == null) // never found anything
			dataOut = dataIn;
		return dataOut;
	}

	/**
	 * Obtains the generated query string. Useful for debugging purposes.
	 * 
	 * @return The query string built for the last request, or an empty string.
	 */
	public String getQueryString()
	{
		// The returned string includes the card number unmasked; debugBuffer holds the masked
		// copy.
		if (queryBuffer != null)
			return queryBuffer.toString();
		return "";
	}
	
	private final void logClassPath()
	{
		 String s=System.getProperty("java.class.path");
		 StringTokenizer st = new StringTokenizer(s,":");
		 while ( st.hasMoreTokens() ) 
		 {
		     System.out.println ( st.nextToken() ); 
		 }
	}

	public String toString()
	{
		return "BofA Gateway";
	}
}
