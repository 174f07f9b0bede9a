/*
 * Sends a payment to DirectOne by one of two routes and reports failures as DirectOneResponse
 * objects rather than throwing. For ACH or ECHECK payment methods, doDirectDebit fills a securepay
 * Payment with one Txn and processes it. It then rewrites the outcome as an &-joined argument
 * string for DirectOneDebitResponse. For other methods, authorize builds a URL-encoded query in
 * ReqBuff, which it recreates on each call, checking required fields in order, and sends it over
 * HTTPS to the test or live CGI path. Validation and runtime failures go through
 * createErrorResponse, which builds a body the normal parser reads as an error.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.net.URLEncoder;

import securepay.jxa.api.Payment;
import securepay.jxa.api.Txn;

/**
 * Interface to the DirectOne credit card payment gateway.
 * Required parameters are checked on the client side before a request is sent
 * to the DirectOne gateway.
 */

public class DirectOneGateway extends PaymentGateway
	implements Runnable, DirectOneConstants
{
	// These constants are the E-Check transaction types.
	static final int DIRECT_DEBIT_TYPE = 15;
	/**
	 * Type codes passed to Payment.addTxn: 17 when getType() is exactly CREDIT, otherwise 15.
	 */
	static final int DIRECT_CREDIT_TYPE = 17;
	/**
	 * Host and CGI paths for the card route; authorize picks the test or live path from
	 * sendTestRequest().
	 */
	final String GatewayHost					= "vault.safepay.com.au";
	final String LiveCGIPath					= "/cgi-bin/direct_process.pl";
	final String TestCGIPath 					= "/cgi-bin/direct_test.pl";
	/**
	 * ReqBuff holds the query that authorize is building and is replaced at the start of each
	 * call. LogBuff is a copy without the real card number and is filled only when debugging is
	 * on.
	 */
	protected StringBuffer ReqBuff 				= null;
	protected StringBuffer LogBuff 				= null;
	
	// DirectOne API Constants
	private static final String DirectDebitURL_Test = "https://www.securepay.com.au/test/directentry";
	/**
	 * Server URLs for the direct debit route, chosen by getDirectDebitURL.
	 */
	private static final String DirectDebitURL_LIVE = "https://www.securepay.com.au/xmlapi/directentry";
	
	/**
	 * Appends key=value with both parts URL-encoded, preceded by & when append is true. Null or
	 * empty values are skipped, so an optional field such as the invoice number simply drops out
	 * of the query.
	 */
	private void addReqParam(String key, String value, boolean append)
	{
		if (value == null || value.equals(""))
			return;
		ReqBuff.append(((append) ? "&" : "") + URLEncoder.encode(key) + "=" + URLEncoder.encode(value));			
	}
	
	/**
	 * For asynchronous processing.
	 */
	public void run()
	{
		// The response is discarded here; sendTransaction returns it to the caller instead.
		authorize();
	}

	public final PaymentResponse sendTransaction()
	{
		return authorize();
	}

	protected final DirectOneResponse authorize()
	{
		String errmsg = null;
		try
		{
			ReqBuff = new StringBuffer();
			
			// Check the payment method and see which type of transaction to perform.
			if ("ACH".equalsIgnoreCase(getPaymentMethod()) || "ECHECK".equalsIgnoreCase(getPaymentMethod()))
			{
				return doDirectDebit();
			}
			
			String login = getLogin();
			if (login == null || login.equals(""))
				return createErrorResponse("Missing login ID (vendor_name)");
			addReqParam("vendor_name", login, false);
			String pwd = getPassword();
			if (pwd == null || pwd.equals(""))
				return createErrorResponse("Missing vendor password");
			addReqParam("vendor_password", pwd, true);
			
			addReqParam("card_type", "AUTO", true);
			
			String amt = getAmount();
			if (amt == null || amt.equals(""))
				return createErrorResponse("Missing payment amount");
			
			addReqParam("payment_amount", formatAmount(amt), true);
			addReqParam("payment_reference", this.getInvoiceNum(), true);
			
			if (fExp == null || fExp.equals(""))
				return createErrorResponse("Missing expiration date");
			
			// substring(2) drops the first two characters of the year, so a four-digit year yields
			// two digits appended after the month text to form card_expiry.
			String yearLastTwo = yearFromDate(fExp);
			if (yearLastTwo != null) 
				yearLastTwo = yearLastTwo.substring(2);
			
			addReqParam("card_expiry", monthFromDate(fExp) + yearLastTwo, true);
			
			addReqParam("card_holder", this.getFirstName() + " " + this.getLastName(), true);
			
			// Keep a copy of the request for logging, with the card number hidden.
			// The real card number is only appended to the request that is sent.
			if (FMPluginBroker._debug)
			{
				LogBuff = new StringBuffer(ReqBuff.toString());
				LogBuff.append("&card_number=HIDDEN");
			}
			
			String cc = getCC();
			if (cc == null || cc.equals(""))
				return createErrorResponse("Missing card number");
			
			addReqParam("card_number", cc, true);
		}
		catch(Exception e)
		{
			// A PaymentException, such as a malformed expiry date, is reported with its own text.
			if (!(e instanceof PaymentException))
			{
				errmsg = "Plug-in Error: " + e.getMessage();
				System.out.println(errmsg);
				return createErrorResponse(errmsg);
			}
			return createErrorResponse(e.getMessage());
		}

		try
		{
			// Every parameter travels in the query part of the request path to port 443.
			HttpsRequest req = new HttpsRequest(GatewayHost, 
												((sendTestRequest()) ? TestCGIPath : LiveCGIPath) + "?" + ReqBuff.toString(), 
												443, 
												null, 
												null);
			req.doRequest();
			// A transport failure recorded by HttpsRequest is returned as a communications error
			// instead of being parsed.
			if (req.hadErrors() == true)
			{
				Throwable t = req.getError();
				return createErrorResponse("Communications Error: " + t.getMessage());
			}
			// The gateway body is parsed line by line as name=value pairs by DirectOneResponse.
			return new DirectOneResponse(req.getResponse().toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return createErrorResponse(e.getMessage());
		}
	}

	private final String getDirectDebitURL()
	{
		String url = (sendTestRequest()) ? DirectDebitURL_Test : DirectDebitURL_LIVE;
		FMPluginBroker.debug(this, "Using URL: " + url);
		return url;
	}

	/**
	 * Any exception in the body, such as a bad timeout or amount, is turned into an error response
	 * by the final catch.
	 */
	private final DirectOneResponse doDirectDebit() throws MissingValueException
	{
		try
		{
			// We are performing a DirectDebit transaction.
			FMPluginBroker.debug(this, "Doing Direct Debit transaction");
			Payment objPayment = null;
			objPayment = new Payment();

            objPayment.setServerURL(getDirectDebitURL());

            String merchantId = requireStringValue(getLogin(), "Missing Merchant ID");
            String vendorPassword = requireStringValue(getPassword(), "Missing vendor password");
            // The amount is formatted, then the character three places from the end is deleted to
            // leave whole cents. With two decimals, 12.50 becomes 1250. A formatted amount shorter
            // than three characters throws and ends in the catch.
            String amount = formatAmount(requireStringValue(getAmount(), "Missing amount"));
			StringBuffer tmpStr = new StringBuffer(amount);
			tmpStr.deleteCharAt(tmpStr.length()-3);	// Remove the decimal point from the formatted amount.
			amount = tmpStr.toString();
			FMPluginBroker.debug(this, "Amount formatted: " + amount);
			// When no account name is given, the first and last names joined by a space are used
			// instead.
			String nameOnAcct = getNameOnAccount();
			if (isNullOrZeroLengthString(nameOnAcct))
				nameOnAcct = this.getFirstName() + " " + this.getLastName();

            requireStringValue(nameOnAcct, "Name on Bank Account");

			// Add the transaction.
			objPayment.setMerchantId(merchantId);
            // A null or non-numeric timeout makes parseInt throw, which returns an error response
            // before anything is sent.
            objPayment.setProcessTimeout(Integer.parseInt(getTimeout()));
            String trxnType = getType();

            String purchaseOrderNumber = getPONum();
            // The PO number is the transaction reference; only when it is blank is the invoice
            // number required in its place.
            if (isNullOrZeroLengthString(purchaseOrderNumber))
                purchaseOrderNumber = requireStringValue(getInvoiceNum(), "Missing PO or Invoice Number");

			Txn objTxn = null;
            // The match on CREDIT is exact and case-sensitive, so any other type, including
            // lower-case credit, becomes a debit.
            objTxn = objPayment.addTxn(trxnType.equals("CREDIT") ? DIRECT_CREDIT_TYPE : DIRECT_DEBIT_TYPE, purchaseOrderNumber);
            objTxn.setTxnSource(8);
            objTxn.setAmount(amount);
            objTxn.setAccountName(nameOnAcct);
            objTxn.setAccountNumber(requireStringValue(getBankAccount(), "Missing Bank Account Number"));
            objTxn.setBsbNumber(requireStringValue(getBankABACode(), "Missing BSB Number"));
			
			FMPluginBroker.debug(this, objPayment.toString());

            // The boolean from process decides which of the three branches below builds the
            // argument string.
            boolean requestSuccessful = objPayment.process(vendorPassword);

			FMPluginBroker.debug(this, "Transaction processed response: " + requestSuccessful);
 
            // Build a URL-style argument string from the result of process() and
            // the first transaction, to be parsed by DirectOneDebitResponse.
            StringBuffer response = new StringBuffer();
			Txn prTtxn = null;

            response.append("processed=");
            response.append(new Boolean(requestSuccessful).toString());

            if (!requestSuccessful)
            {
                response.append("&");
                // A failed request yields processed=false with status_code and, when present, the
                // URL-encoded status_desc. DirectOneDebitResponse reports this as an error.
                response.append("status_code=" + objPayment.getStatusCode());

				String desc = objPayment.getStatusDesc();
                if (desc != null)
                {
                    response.append("&");
                    response.append("status_desc=" + URLEncoder.encode(desc));
                }
            }
            else if (objPayment.getCount() == 0)
            {
				// No transactions were returned; report as not processed.
                response = new StringBuffer();
                // The buffer is rebuilt so that the processed=true already written is replaced by
                // processed=false.
                response.append("processed=false");
                response.append("&");
                response.append("status_code=" + objPayment.getStatusCode());

				String desc = objPayment.getStatusDesc();
                if (desc != null)
                {
                    response.append("&");
                    response.append("status_desc=" + URLEncoder.encode(desc));
                }
            }
            else
            {
                // Only the first transaction is read, matching the single Txn added above. An
                // approved one gives processed=true&approved=true&response_code=..., followed by
                // any optional fields.
                prTtxn = objPayment.getTxn(0);
                response.append("&");
                response.append("approved=" + new Boolean(prTtxn.getApproved()).toString());
                response.append("&");
                response.append("response_code=" + prTtxn.getResponseCode());

				String text = prTtxn.getResponseText();
                if (text != null)
                {
                    response.append("&");
                    response.append("response_text=" + URLEncoder.encode(text));
                }

				text = prTtxn.getSettlementDate();
				if (text != null)
				{
					response.append("&");
					response.append("settle_date=" + URLEncoder.encode(text));
				}
				
				text = prTtxn.getTxnId();
				if (text != null)
				{
					response.append("&");
					response.append("transaction_id=" + text);
				}
            }
			// The constructor parses the string immediately, so the returned object already holds
			// the mapped codes.
			return new DirectOneDebitResponse(response.toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return createErrorResponse(e.getMessage());
		}
	}
	
	/**
	 * Builds a DirectOne-style body so local failures go through the same parser. summary_code 3
	 * becomes response code 3, response_code -1 becomes subcode -1, and the message becomes the
	 * response text.
	 */
	private final DirectOneResponse createErrorResponse(String message)
	{
		StringBuffer buff = new StringBuffer(DO_SUMMARY_CODE + "=3\r\n");
		buff.append(DO_RESPONSE_TEXT + "=" + message + "\r\n");
		buff.append(DO_RESPONSE_CODE + "=-1\r\n");
		return new DirectOneResponse(buff.toString());
	}
	
	public String toString()
	{
		return "DirectOne";
	}
}
