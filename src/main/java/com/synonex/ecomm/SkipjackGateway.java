package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Implements the Skipjack e-commerce payment gateway.
 * Used to authorize credit card transactions.
 * <P>
 * The authorize() method accepts most of the fields required by the 
 * Skipjack HTML service.  
 * <P>
 * Only the authorize method is implemented at this time.
 * 
 * @see SkipjackResponse
 * @see PaymentGateway
 **/
public class SkipjackGateway extends PaymentGateway
{
	/**
	 * CGI key/value pairs to be POSTed to the Skipjack servlet.
	 */
	private StringBuffer PostArgs = null;
	
	/**
	 * Live Skipjack SSL POST url.
	 *
	 */
	private static final String LiveAuthorizeURL = "https://www.skipjackic.com/scripts/evolvCC.dll?AuthorizeAPI";

	/**
	 * Live Skipjack SSL POST url for a change status request.
	 *
	 */
	private static final String LiveChangeStatusURL = "https://www.skipjackic.com/scripts/evolvcc.dll?SJAPI_TransactionChangeStatusRequest";
	
	/**
	 * Test Skipjack SSL POST url.
	 *
	 */
	private static final String TestAuthorizeURL = "https://developer.skipjackic.com/scripts/evolvCC.dll?AuthorizeAPI";
	

	/**
	 * Send an auth/capture sequence of requests depending on the form parameters.
	 */
	public PaymentResponse sendTransaction()
	{
		// not much to do here: call the authorization method and return the result.
		// Skipjack handles the auth/capture using the same API request
		return authorize();
	}
	
	/**
	 * Perform a transaction authorization against the Skipjack gateway.
	 */
	public SkipjackResponse authorize()
	{
		// Stays null unless the POST completes and its reply is parsed.
		SkipjackResponse JResp = null;
		
		// initialize the request buffer
		PostArgs = new StringBuffer();
		
		// read the transaction type and payment method
		String type = getType();
		getPaymentMethod();

		try {

			// *** NOTE:	in the current Skijpack HTML back end service, all required 
			//				fields must be present even if they are an empty string.

			String sSerialNumber = requireStringValue(this.getLogin(), "Skipjack HTML Serial Number");
			// This is the first parameter, so it is added without a leading '&'. Every later call
			// passes true, so the body never starts with a delimiter.
			addReqParam("serialnumber", sSerialNumber, false);
			
		
			//  customer data
			//	This data is required by Skipjack to authorize the transaction, but is not passed to the bank.
			//
			//	inv #
			addReqParam ("ordernumber", requireStringValue(getInvoiceNum(), "Invoice Number"), true);
			//	total
			String sAmount = formatAmount(getAmount());
			// Any exception thrown while the arguments are built is caught below and turned into
			// an error response, so nothing is sent.
			addReqParam ("transactionamount", requireStringValue(sAmount, "Transaction Amount"), true);
			//	name
			addReqParam ("sjname", requireStringValue(getNameOnCard(), "Name on account"), true);
			//	email
			addReqParam ("email", requireStringValue(getEmail(), "E-mail address"), true);
			//	street address
			addReqParam ("streetaddress", requireStringValue(getAddress(), "postal address"), true);
			//	city
			addReqParam ("city", requireStringValue(getCity(), "City"), true);
			//	state
			addReqParam ("state", requireStringValue(getBillingState(), "State"), true);
			//	postal code
			addReqParam ("zipcode", requireStringValue(getZIP(), "ZIP code"), true);
			//	phone number
			addReqParam ("shiptophone", requireStringValue(getPhone(), "Phone Number"), true);
			//	item string, pipe and tilde delimited
			String sOrderString = getOrderString();
			// The order string comes from the "skipjack_order_string" extra parameter when one is
			// set. Otherwise a one-item default is built.
			addReqParam ("orderstring", requireStringValue(sOrderString, "Item string (product/service detail)"), true);

			
			//	use swipe string if applicable
			String swipeString = getSwipeString();
			// A swipe string takes precedence. The keyed account number and expiry are sent only
			// when no swipe string is present.
			if( isNullOrZeroLengthString(swipeString)) {
				// get the credit card fields
				String cardNumber = requireStringValue(getCC(), "Credit Card Account");
				addReqParam("accountnumber", cardNumber, true);
				// 
				//	get the expiration data
				String sCardExp = requireStringValue(getExp(), "CC Exp. Date");
				String sCardExpMonth= monthFromDate(sCardExp);
				String sCardExpYear = yearFromDate(sCardExp);
				addReqParam("month", sCardExpMonth, true);
				addReqParam("year", sCardExpYear, true);
			} else {
				// use the swipe string
				
				//	Track one data starts with the percent sign, 
				//	track two data starts with a semicolon.
				//
				if( swipeString.charAt(0) == '%' ) {
					// Track one and track two data both go under the same "trackdata" key. Any
					// other leading character is rejected before the request is built further.
					addReqParam("trackdata", swipeString, true);
				} else if( swipeString.charAt(0) == ';' ) {
					addReqParam("trackdata", swipeString, true);
				} else {
					throw new PaymentException("Unrecognized magnetic track data");
				}
			}
			// 
			//	cvv2
			addReqParam("cvv2", getCardVerificationValue(), true);
			//	comments, optional
			addReqParam("comment", getDescription(), true);
				

			// if it is not a credit
			if(! getType().equals("CREDIT")){
				//	specify credit status
				addReqParam ("szDesiredStatus", "CREDIT", true);
				// addReqParam leaves out any parameter whose value is null or empty.
				addReqParam ("szAmount", requireStringValue(formatAmount(getAmount()), "Transaction Amount"), true);
				addReqParam (" szOrderNumber", requireStringValue(formatAmount(getAmount()), "Transaction Amount"), true);

			}
			
			
			// handle the transaction type and transaction ID
			//	credits and post-auth captures require the original transaction-id string
			String sTransactionID = getTransactionId();
			// PRIOR_AUTH_CAPTURE and CREDIT must reference an earlier transaction. A missing ID
			// aborts the request before any network call.
			if( requiresTransactionId() ) {
				requireStringValue(sTransactionID, "Original transaction ID required for post-auth-capture and refund transactions");
				addReqParam("orig_id", sTransactionID, true);
			}
			
		} 
		catch (MissingValueException me) {
			me.printStackTrace();
			return errorResponse("Missing or invalid Param: " + me.getMessage() );
		}
		catch (PaymentException e) { 
			e.printStackTrace();
			return errorResponse(e.getMessage());
		}
		catch (Exception e) {
			e.printStackTrace();
			return errorResponse(e.getMessage());
		}
		
		// okay to send the request... post it to the server and wait for a reply.
		HttpsRequest Req = null;
		// Test mode overrides the transaction type when the endpoint is chosen.
		try {
			// open an https connection to the Skipjack 
			URL ServerURL;
			// in test mode?
			if(sendTestRequest())
				ServerURL = new URL(TestAuthorizeURL);
			else {
				if(type.equals("PRIOR_AUTH_CAPTURE") || type.equals("CREDIT") ){
					// send skipjack credit or auth-capture transaction
					ServerURL = new URL(LiveAuthorizeURL);
				}else{
					// normal transaction
					ServerURL = new URL(LiveAuthorizeURL);
				}
			}

			debug(this, "Using URL: "+ ServerURL);
			// The POST body is the '&'-joined, URL-encoded buffer built above.
			Req = new HttpsPostRequest(ServerURL, PostArgs.toString(), null);
			Req.doRequest();
			// parse out the response string and construct the return object from it
			JResp = new SkipjackResponse(Req.getResponse().toString());
			return JResp;
		}
		catch (MalformedURLException mue) {
			mue.printStackTrace();
			return errorResponse("Malformed URL: " + mue.getMessage());
		}
		catch (GatewayException g) { 
			debug(this, g.getMessage() );
			// Req is null if the failure happened before the request object was constructed. In
			// that case only the exception message is reported.
			if(Req != null){
				int resp = Req.getServerResponseCode();
				// An HTTP status of 400 or above puts the status number into the error text.
				if (resp >= 400){ // server error
					return errorResponse(toString()+" HTTP server error response received. [Server returned HTTP response code: " + String.valueOf(resp) + ".]");
				}
			}
			return errorResponse(g.getMessage() );
		}
		catch (Exception e) {
			// Connection failures get their own message and are not stack-traced.
			if(e instanceof ConnectException){
				debug(this, e.getMessage());
				return errorResponse("Connection error: "+e.getMessage());
			}
			e.printStackTrace();
			return errorResponse(e.getMessage() );
		}
	}
	
	
	/**
	 * Helper method to append a key/value pair to the POST buffer.
	 * @param key  Param ID
	 * @param val  Param value
	 * @param addDelim Add the delimiting character before adding the parameter
	 */
	private void addReqParam(String key, String val, boolean addDelim)
	{
		String goodVal = val;
		
		String delim = "";
		if (addDelim) delim = "&";
		// A null or empty value drops the key from the POST entirely. Only a debug note is
		// written.
		if( (val != null) && (!val.equals("")) ) {
			// Only the value is URL-encoded. Keys are appended exactly as given.
			PostArgs.append(delim + key + "=" + URLEncoder.encode(val));			
			if( FMPluginBroker._debug ) {
				String d = goodVal;
				// keep card data out of the debug log
				if( key.equalsIgnoreCase("Accountnumber") ) {
					d = "XXXX-XXXX-XXXX-XXXX";
				} else if( key.equalsIgnoreCase("cvv2") || key.equalsIgnoreCase("trackdata") ) {
					d = "XXXX";
				}
				FMPluginBroker.debug(this, key + "=" + d);
			}
		} else {
			FMPluginBroker.debug(this, "EMPTY VALUE for: " + key);
		}
	}
	

	/**
	 * Contruct the Skipjack order string from the request info and optional extra parameter set in FMP.
	 * Otherwise, just use sensible defaults.
	 * @return order string: pipe and tilde delimited
	 */
	private String getOrderString()
	{
		// A non-null extra parameter is returned unchanged, even if it is empty.
		String sOrderString = getExtraParameter("skipjack_order_string");
		// get tax flag
		String tax = "N";
		// Only the presence of a tax value matters. Any non-empty tax string gives "Y".
		if( !isNullOrZeroLengthString(getTax()) )
			tax = "Y";
		if( sOrderString == null ) {
			String n = "N/A";
			String s = "~";
			String desc = getDescription();
			String price = formatAmount(getAmount());
			String qty = "1";
			String counter = "~||";
			
			// Example: description "Widget", amount "10.00" and a tax value give
			// "N/A~Widget~10.00~1~Y~||".
			sOrderString = new StringBuffer(n + s + desc + s + price + s + qty + s +
											tax + counter).toString();
		}
		return sOrderString;
	}
	
	/**
	 * Determine if the requested transaction requires an original transaction ID
	 * @return true if a transaction ID is required
	 */
	private boolean requiresTransactionId()
	{
		String tt = getType();
		if( (tt.equals("PRIOR_AUTH_CAPTURE")) || (tt.equals("CREDIT")) ) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Get the name on the credit card from the gateway instance.
	 * If specified, use the Name-On-Account field. Otherwise
	 * use the first and last name to construct the name.
	 * @return Name on card
	 */
	private String getNameOnCard()
	{
		String s = getNameOnAccount();
		if( isNullOrZeroLengthString(s) ) {
			// String concatenation turns a null part into "null", and the space means the result
			// is never empty.
			s = new StringBuffer(getFirstName() + " " + getLastName() ).toString();
		}
		return s;
	}
	
		
	/**
	 * return a Skipjack gateway response object containing the error message 
	 * @param msg Error message to store in credit card transaction record
	 */
	public SkipjackResponse errorResponse(String msg)
	{
		String respString = "";
		// This builds a two-line quoted-CSV reply shaped like a gateway reply. readLine() treats
		// the '\r' as the line break.
		respString = respString + "\"szIsApproved\",\"szAuthorizationDeclinedMessage\",\"szReturnCode\"\r";
		// szIsApproved "-1" routes SkipjackResponse to its error branch, with msg as the text and
		// -1000 as the subcode.
		respString = respString + "\"-1\",\"" + msg + "\",\"-1000\"";
		SkipjackResponse r = new SkipjackResponse(respString);
		return r;
	}
	
	/**
	 * @return The string name of the gateway class.
	 */
	public String toString()
	{
		return "SkipjackGateway";
	}
	
	/**
	 * Translate our logical transaction type into the
	 * transaction type code accepted by Skipjack
	 * @return a transaction type code string
	 */
	private String translateTransactionType() throws PaymentException
	{
		// get the logical transaction type code
		String tt = getType();
		
		if( tt.equals("AUTH_CAPTURE") )
			return "S";
		else if( tt.equals("AUTH_ONLY") )
			return "A";
		else if( tt.equals("PRIOR_AUTH_CAPTURE") )
			return "D";
		else if( tt.equals("CAPTURE_ONLY") )
			return "";
		else if( tt.equals("CREDIT") )
			return "R";
		else
			throw new PaymentException ("Unsupported transaction type: " + tt);
	}
}
