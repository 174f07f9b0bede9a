/*
 * Builds an Echo payment request as a URL-encoded query string, sends it with an HTTPS GET and
 * wraps the reply in an EchoResponse. authorize, reached through either run or sendTransaction,
 * resets the shared ReqBuff and appends parameters through addReqParam. It maps the canonical
 * transaction type to an Echo code with translateTransactionType and adds card or bank-account
 * fields depending on the payment method. A missing required input ends the call early with a
 * response from createErrorResponse rather than an exception. When debug logging is on, a masked
 * copy of the request is logged before the card number is appended.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

/**
 * echoinc.com payment gateway support for web accepts credit cards, as well
 * as ACH debit transactions over the Web.
 */
public class EchoGateway extends
        PaymentGateway implements Runnable, EchoConstants {

	/**
	 * The request URL is formed from this host and LiveCGIPath. Test mode is signalled by the
	 * DEBUG=T parameter, not by a separate path.
	 */
	final String GatewayHost = "wwws.echo-inc.com";
	final String LiveCGIPath = "/scripts/INR200.EXE";
	final String TestCGIPath = "/scripts/INR200.EXE";

	protected URL authnet;

	/** The request parameters being built. */
	protected StringBuffer ReqBuff = null;
	/** Copy of the request written to the debug log. */
	protected StringBuffer LogBuff = null;

	
	/** Runs an authorization. */
	public void run() {
		authorize();
	}

	public PaymentResponse sendTransaction() {
		return authorize();
	}
	
	/**
	 * For cards, null or AUTH_CAPTURE gives ES, or EV when a ZIP is present. AUTH_ONLY gives AS or
	 * AV in the same way, CREDIT gives CR, both capture types give DS, and anything else throws.
	 * For checks, CREDIT gives DC and every other type gives DD.
	 */
	private String translateTransactionType() throws PaymentException {
		String result = null;

		// canonical Transaction type
		String cTxType = getType();

		if (getPaymentMethod().equalsIgnoreCase("CC")) {
			// if prepared to CHARGE (a Sale), check whether a Zip
			// is used
			if (cTxType != null && !cTxType.equalsIgnoreCase("AUTH_CAPTURE")) {
				if (cTxType.equalsIgnoreCase("AUTH_ONLY")) {
					if (isNullOrZeroLengthString(getZIP())) {
						result = TYPE_AUTH;
					} else {
						result = TYPE_AUTH_AVS;
					}
				} else if (cTxType.equalsIgnoreCase("CREDIT")) {
					result = TYPE_CREDIT;
				} else if (cTxType.equalsIgnoreCase("CAPTURE_ONLY")) {
					result = TYPE_DEPOSIT;
				} else if (cTxType.equalsIgnoreCase("PRIOR_AUTH_CAPTURE")) {
					result = TYPE_DEPOSIT;
				} else {
					throw new PaymentException(
							"Invalid Sale Type {"
									+ cTxType
									+ "}; please use one of: "
									+ "AUTH_CAPTURE"
									+ ", "
									+ "CAPTURE_ONLY"
									+ ", "
									+ "PRIOR_AUTH_CAPTURE"
									+ ", "
									+ "CREDIT"
									+ ", "
									+ "AUTH_ONLY");
				}
			} else {
				// sale; use AVS when a Zip is given
				if (isNullOrZeroLengthString(getZIP())) {
					result = TYPE_AUTH_SALE;
				} else {
					result = TYPE_AUTH_SALE_AVS;
				}
			}
		} else {
			// Check-verify not supported just yet

			if (cTxType.equalsIgnoreCase("CREDIT")) {
				result = TYPE_CHECK_CREDIT;
			} else {
				result = TYPE_CHECK_DEBIT;
			}
		}

		return result;

	} // translateTransactionType()

	/** The core authorize method, which builds and sends the request, and receives and parses the response. */
	public EchoResponse authorize() {
		try {

			// ReqBuff is rebuilt on every call, so parameters from an earlier transaction never
			// carry into this one. addReqParam depends on this buffer already being set.
			ReqBuff = new StringBuffer();

			if (isNullOrZeroLengthString(getLogin()))
				return createErrorResponse("Missing login ID (merchant_echo_id)");

			// Only this first parameter is added without a leading ampersand, giving a query such
			// as merchant_echo_id=X&merchant_pin=Y&counter=1.
			addReqParam("merchant_echo_id", getLogin(), false);
			addReqParam("merchant_pin",getEmptyStringIfNull(getPassword()), true);
			addReqParam("counter", "1", true);
			addReqParam("order_type", "S", true);
      // getLocalHost can throw UnknownHostException here. In this first try block it is reported
      // as a Plug-in Error, not with the hostname message used for the send.
      addReqParam("billing_ip_address", InetAddress.getLocalHost().getHostAddress(), true);

			// determine transaction type
			String tt = translateTransactionType();
			// An unsupported type throws PaymentException, and its message is returned unchanged
			// as the error text.
			addReqParam("transaction_type", tt, true);
				
			if (!isNullOrZeroLengthString(getTax()))
				addReqParam("sales_tax", formatAmount(getTax()), true);
				
			if (isNullOrZeroLengthString(getAmount())) {
				return createErrorResponse("Missing amount");
			} else {
				addReqParam("grand_total", formatAmount(getAmount()), true);	
			}
				
			// reserved for swiped card reads
    		if (!isNullOrZeroLengthString(getSwipeString()))
				addReqParam("track1", getSwipeString(), true);

			addReqParam("product_description", getDescription(), true);
			// The joined name always contains a space, so unlike the other billing fields it is
			// never dropped as empty.
			addReqParam("billing_name", getFirstName() + " " + getLastName(), true);
			
			addReqParam("billing_address1", getAddress(), true);
			addReqParam("billing_email", getEmail(), true);	
			addReqParam("billing_city", getCity(), true);
			addReqParam("billing_state", getBillingState(), true);
			addReqParam("billing_zip", getZIP(), true);
			addReqParam("billing_phone", getPhone(), true);
    
			if (getPaymentMethod().equalsIgnoreCase("CC")) {
			// CREDIT CARD METHOD
				addReqParam("merchant_trace_nbr", getInvoiceNum(), true);
				if (!isNullOrZeroLengthString(getCardVerificationValue()))
				    addReqParam("cnp_security", getCardVerificationValue(), true);

				if (!isNullOrZeroLengthString(getPONum()))
					addReqParam("purchase_order_number", getPONum(), true);

				// The expiration is split into separate month and year parameters by the
				// base-class date helpers.
				if (isNullOrZeroLengthString(fExp))
					return createErrorResponse("Missing expiration date");
				else {
					addReqParam("ccexp_month", monthFromDate(fExp), true);
					addReqParam("ccexp_year", yearFromDate(fExp), true);
				}

			} else { // CHECK METHOD
			
				// Check fields are validated in a fixed order, and the first missing one ends the
				// call. A caller missing both the account and the ZIP sees only the account error.
				if (isNullOrZeroLengthString(getBankAccount()))
				return createErrorResponse("Missing bank account number");
				else
					addReqParam("ec_account", getBankAccount(), true);
					
				if (isNullOrZeroLengthString(getBankABACode()))
					return createErrorResponse("Missing bank routing code");
				else
					addReqParam("ec_rt", getBankABACode(), true);

			
				if (isNullOrZeroLengthString(getAddress()))
					return createErrorResponse("Missing street address");
				else
					addReqParam("ec_address1", getAddress(), true);
					
				addReqParam("ec_bank_name", getBankName(), true);
				
				if (isNullOrZeroLengthString(getBillingState()))
					return createErrorResponse("Missing state");
				else
					addReqParam("ec_state", getBillingState(), true);
						
				if (isNullOrZeroLengthString(getCity()))
					return createErrorResponse("Missing City");
				else
					addReqParam("ec_city", getCity(), true);
					
				if (isNullOrZeroLengthString(getZIP()))
					return createErrorResponse("Missing ZIP/postal code");
				else
					addReqParam("ec_zip", getZIP(), true);

				
				if (isNullOrZeroLengthString(getFirstName()))
					return createErrorResponse("Missing first name");
				else
					addReqParam("ec_first_name", getFirstName(), true);
					
				if (isNullOrZeroLengthString(getLastName()))
					return createErrorResponse("Missing last name");
				else
					addReqParam("ec_last_name", getLastName(), true);

				if (isNullOrZeroLengthString(getCheckNumber()))
					return createErrorResponse("Missing check number");
				else
					addReqParam("ec_serial_number", getCheckNumber(), true);
					
				// always present
					addReqParam("ec_payment_type", EC_TYPE_PREARRANGED, true);
					// Driver's license details are optional, and addReqParam omits them when
					// empty, while ec_id_type is always sent.
					addReqParam("ec_id_number", getDriversLicense(), true);
					addReqParam("ec_id_state", getDriversLicState(), true);
					addReqParam("ec_id_type", "DL", true);
				if (isNullOrZeroLengthString(getPayee()))
					return createErrorResponse("Missing Payee (Merchant's company name)");
				else
					addReqParam("ec_payee", getPayee(), true);

 			}//if(credit card)else check method

			if (sendTestRequest())
				addReqParam("DEBUG", "T", true);

			// EXTENDED PARAMS FOR SPECIAL TRANSACTIONS
			if (getType().equalsIgnoreCase("CREDIT") || getType().equalsIgnoreCase("PRIOR_AUTH_CAPTURE")) {
				// required for these transaction types
				if (isNullOrZeroLengthString(getExtraParameter(EchoResponse.ECHO_ORDER_NUMBER))) {
					// CREDIT and PRIOR_AUTH_CAPTURE must refer to the earlier order through the
					// EchoOrderNumber extra parameter.
					return createErrorResponse(
							"EchoOrderNumber param required for CREDIT and POST_AUTH_CAPTURE transactions.");
				}
				addReqParam("order_number", getExtraParameter(EchoResponse.ECHO_ORDER_NUMBER), true);

				if (getType().equalsIgnoreCase("CREDIT")) {
					addReqParam("original_reference", getTransactionId(), true);
        	// Without an explicit original-amount extra parameter, the current amount is sent as
        	// original_amount.
        	if (isNullOrZeroLengthString(getExtraParameter(EchoResponse.ECHO_ORIGINAL_AMT))) {
						addReqParam("original_amount", formatAmount(getAmount()), true);
					} else {
						addReqParam("original_amount", formatAmount(getExtraParameter(EchoResponse.ECHO_ORIGINAL_AMT)), true);
					}
				} 
				if (getType()
						.equalsIgnoreCase("PRIOR_AUTH_CAPTURE")) {
					if (!isNullOrZeroLengthString(getBankAuthorizationCode())) {
						addReqParam("authorization", getBankAuthorizationCode(), true);
					}
				}
			}

		if (FMPluginBroker._debug) {
			// the request buffer has been built, all except appending the card #
			String logReq = ReqBuff.toString();
			logReq = maskReqParam(logReq, "merchant_pin", getPassword());
			logReq = maskReqParam(logReq, "cnp_security", getCardVerificationValue());
			logReq = maskReqParam(logReq, "track1", getSwipeString());
			logReq = maskReqParam(logReq, "ec_account", getBankAccount());
			logReq = maskReqParam(logReq, "ec_rt", getBankABACode());
			LogBuff = new StringBuffer(logReq);
			LogBuff.append("&card_number=" + obfuscateCC( getCC()));
			FMPluginBroker.debug(this, LogBuff.toString());

			LogBuff = null;  // release
		}
		// Appended last for both payment methods. When no card number is set, addReqParam leaves
		// it out.
		addReqParam("cc_number", getCC(), true);

			}
			catch (Exception e) {
				// add this to the list if we need more specific messages
				if( !(e instanceof PaymentException))
				{
					String err = "Plug-in Error: "+e.getMessage();
					System.out.println(err);
					return createErrorResponse(err);
				}
				return createErrorResponse(e.getMessage());
			}
		
		// The handlers below catch UnknownHostException, MalformedURLException and
		// ProtocolException before IOException because they are its subclasses, and Java rejects a
		// subclass catch placed after its superclass.
		try {
			StringBuffer tBuff = null;
				
			// All parameters travel in the query string of the GET, and an empty string is passed
			// as the body.
			String uBuff = "https://" + GatewayHost
					+ LiveCGIPath+"?"+ReqBuff.toString();
			
			tBuff = getHttpsConnection( "GET", uBuff, "", null);

			return (new EchoResponse(tBuff.toString()));
				
		}// end of try block 2
		
		catch (UnknownHostException uhe) {
			uhe.printStackTrace();
			return createErrorResponse("Cant resolve echo hostname");
		}
		catch (MalformedURLException mue) {
			mue.printStackTrace();
			return createErrorResponse("Invalid Echo URL");
		}
		catch (ProtocolException pe) {
			pe.printStackTrace();
			return createErrorResponse("Protocol Exception");
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			return createErrorResponse(ioe.getMessage());
		}
		catch (Exception e) {
			e.printStackTrace();
			return createErrorResponse(e.getMessage());
		}
		
	}// end of authorize()
	
	/** Creates a response object with the error passed as an argument. Useful for non-live testing errors in referencing required params.*/
	private EchoResponse createErrorResponse(String err) {
		// Builds a declined status D plus the error text inside the EchoResponse.CCAUTH_ERR tag.
		// This is the same tagged format EchoResponse is built from for real replies, so callers
		// handle validation errors and gateway replies the same way.
		StringBuffer s = new StringBuffer(
				"<ECHOTYPE1></ECHOTYPE1><ECHOTYPE3><status>D</status></ECHOTYPE3>");
		s.append("<" + EchoResponse.CCAUTH_ERR + ">"+err+"</"
				+ EchoResponse.CCAUTH_ERR + ">\r");
		
		return new EchoResponse(s.toString());
	} // createErrorResponse()
	
	public String toString() {
		return "Echo Gateway";
	}

	/** Appends an ampersand separated, URL encoded request parameter; empty values are skipped. */
	private void addReqParam (String name, String value, boolean isAmp)
	{
		if (value!=null && !value.equals(""))
		{
			// Name and value are encoded with the platform default charset of the single-argument
			// URLEncoder.encode. For example, billing_city with New York appends
			// &billing_city=New+York.
			ReqBuff.append((isAmp?"&":"")
			+URLEncoder.encode(name)+"="+URLEncoder.encode(value));
		}
	} // addReqParam

	/** Hides the value of a sensitive parameter in a request string meant for logging. */
	private String maskReqParam(String req, String name, String value)
	{
		if (value == null || value.equals(""))
			return req;
		// Matches the exact encoded pair that addReqParam wrote, so a pin of a&b, stored as
		// merchant_pin=a%26b, becomes merchant_pin=****. Empty values are left alone because
		// addReqParam never added them.
		return req.replace(URLEncoder.encode(name) + "=" + URLEncoder.encode(value), URLEncoder.encode(name) + "=****");
	} // maskReqParam

} // EchoGateway
