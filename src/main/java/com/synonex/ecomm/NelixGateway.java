/*
 * Builds a URL-encoded POST body from the payment data held by the PaymentGateway base class,
 * sends it to a live or test endpoint, and wraps the reply in a NelixResponse. sendTransaction
 * simply calls authorize. authorize first collects every parameter into PostArgs through
 * addReqParam, with separate branches for ACH and card payments. It then posts that body with
 * HttpsPostRequest. A missing or invalid value, an unsupported type, or a network or gateway
 * failure is turned into an errorResponse, so authorize returns a response rather than throwing.
 * PostArgs is rebuilt at the start of each authorize call and is written only by addReqParam.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Gateway Plugin for processing transactions via Nelix's gateway.
 *
 * This plugin implements a simple POST to the Nelix Gateway
 *  for credit card and ACH/Checking transactions.
 */
public class NelixGateway	extends	PaymentGateway {

	//stores all post args in name-value pair form
	private StringBuffer		PostArgs	= null;

    //store case specific fields
	private final static String	LiveServer	= "https://secure.nelix.com:1402/gw/sas/direct3.0";
	/**
	 * This endpoint is used instead of the live one when sendTestRequest() is true.
	 */
	private final static String	TestServer	= "http://secure.nelix.com:1401/gw/sas/direct3.0";

 	/**
 	 * The masking check in addReqParam compares keys against these constants, so the account,
 	 * tax-ID and photo-ID values stay out of the debug log even if the field names change.
 	 */
 	private final static String ACH_ACCOUNT       = "account_number";
	private final static String ACH_ID_SSN        = "bill_tax_id_no";
	private final static String ACH_ID_DL         = "bill_photo_id_no";
	private final static String	ACH_BIRTH_DATE    = "bill_birth_date";
	private final static String ACH_ID_STATE      = "bill_photo_id_state";


    /**
     * Performs a sale transaction for Nelix.
	 * This is composed simply as an auth call
	 *  because the type indicates the sale qualifier,
	 * as does the specification of an 'orig_id' param.
     */
	public PaymentResponse	sendTransaction() {return this.authorize();}


	/**
	 * Attempts transaction as specified in property, setup by
	 *  constructor specific to type of transaction, using
	 *  payment data stored as instance data.
	 */
	public NelixResponse	authorize() {

		// A new buffer on each call keeps parameters from an earlier authorize call out of this
		// request.
		this.PostArgs	= new StringBuffer();
		String	paymenttype	= this.getType();
		String	paymethod	= this.getPaymentMethod();
        HttpsRequest request=null;

	try{
		// This must stay the first parameter. It is the only one added with the flag off, so the
		// body starts without an ampersand and every later pair is joined by one. A missing login
		// fails here, before anything else is built.
		this.addReqParam("account_id",requireStringValue( this.getLogin(), "Login (Nelix Account ID)" ), false);
		this.addReqParam("amount", requireStringValue(this.formatAmount(this.getAmount()), "Amount"),true);

		// This throws PaymentException for anything but CC or ACH, so the else branch below only
		// ever handles card payments.
		this.addReqParam("pay_type",this.translatePayMethod(),true);


		if( this.getPaymentMethod().equals("ACH")){

                    // Electronic Checks
		    debug(this,"Sending ACH Transaction");
			// The routing and account numbers are sent as one value joined by a colon, and both
			// are required.
			this.addReqParam( ACH_ACCOUNT	,(requireStringValue( this.getBankABACode(), "Bank ABA Number" )
								+ ":" + requireStringValue( this.getBankAccount(), "Bank Account Number" )),true);

			// Photo ID, its state and the tax ID are optional, because addReqParam drops them when
			// they are null or empty.
			this.addReqParam( ACH_ID_DL	,this.getDriversLicense(),true );
			this.addReqParam( ACH_ID_STATE	,this.getDriversLicState(),true );
			this.addReqParam( ACH_ID_SSN	,this.getSsNumber(),true	);



            String dob = this.getDateOfBirth();
            // Only the length is checked. The reordering below reads characters 4 to 8 as the
            // year, 0 to 2 as the month and 2 to 4 as the day. A null value throws
            // NullPointerException, which the generic catch turns into an error response.
            if (dob.length()!=8) {
                throw new PaymentException("Invalid Date of Birth parameter; Format should be: MMDDYYYY.");
            }
            // the birth date is sent as YYYY-MM-DD
		    this.addReqParam( ACH_BIRTH_DATE	,(new StringBuffer(dob.substring(4)))
                                + "-" + dob.substring(0,2)+"-"+dob.substring(2,4),true );

		}else{
            // Non ACH
			this.addReqParam("tran_type",this.translateTransactionType(),true);

            // Swipe data, when present, takes the place of the keyed card number, CVV and expiry.
            String isSwipe = this.getSwipeString();
            if (!isNullOrZeroLengthString(isSwipe)) {

                // The first character decides the track: '%' means track 1 and ';' means track 2.
                // The whole string is sent as read.
                if (isSwipe.charAt(0)=='%') {
                    this.addReqParam("card_track1",isSwipe,true);
                } else if (isSwipe.charAt(0)==';') {
                    this.addReqParam("card_track2",isSwipe,true);
                } else {
                    throw new PaymentException("Unrecognized magnetic track data");

                }
            } else {
 			    // Card number and expiry are required for keyed entry, while the CVV is optional.
 			    this.addReqParam("card_number",this.requireStringValue( this.getCC(), "Credit Card Account"),true);
		    	this.addReqParam("card_cvv2",this.getCardVerificationValue(),true);
                String cardExpDate = this.requireStringValue( this.getExp(), "CC Exp. Date" );
			    // Month and two-digit year are joined with no separator.
			    this.addReqParam("card_expire",String.valueOf(this.monthFromDate(cardExpDate))
			    											+this.twoDigitYearFromDate(cardExpDate),true);
            }


            // Refunds are sent without a purchase order.
            if (!this.getType().equals("CREDIT")) {
    			this.addReqParam("purch_order",this.getInvoiceNum(),true);
    		}
	        this.addReqParam("description",this.getDescription(),true);

            // The ID is read for every card transaction, but it is only checked and sent for types
            // that refer to an earlier transaction.
            String txId =   this.getTransactionId();
		    if( this.requiresTransactionId() ){
		    	// force error prior to communications
        		this.requireStringValue(txId,
        		 "Original transaction ID required for post-auth-capture and refund transactions" );

		    	this.addReqParam("orig_id",txId,true);
		    }
		}

		// The amounts and address fields below are all optional and pass through the same
		// empty-value filter.
		this.addReqParam("tax_amount",this.getTax(),true);
		this.addReqParam("ship_amount",this.getFreight(),true);

		this.addReqParam("bill_name1",this.getFirstName(),true);
		this.addReqParam("bill_name2",this.getLastName(),true);

		this.addReqParam("bill_street",this.getAddress(),true);
		this.addReqParam("bill_city",this.getCity(),true);
		this.addReqParam("bill_state",this.getBillingState(),true);
		this.addReqParam("bill_zip",this.getZIP(),true);
		this.addReqParam("bill_country", this.getCountry(),true);

        this.addReqParam("ship_name1",this.getShipToFirstName(),true);
		this.addReqParam("ship_name2",this.getShipToLastName(),true);

		this.addReqParam("ship_street",this.getShipToAddress(),true);
		this.addReqParam("ship_city",this.getShipToCity(),true);
		this.addReqParam("ship_state",this.getShipToState(),true);
		this.addReqParam("ship_zip",this.getShipToZIP(),true);
		this.addReqParam("ship_country", this.getShipToCountry(),true);


        this.addReqParam("cust_email",this.getEmail(),true);

		} catch( MissingValueException mve ){
            // Each failure while building parameters becomes an error response with status_code 0
            // before any connection is opened.
            mve.printStackTrace();
			return this.errorResponse("Missing or invalid Param: "+mve.getMessage());
		} catch( PaymentException pe ) {
            pe.printStackTrace();
			return this.errorResponse(pe.getMessage());
		} catch( Exception ioe ){
            ioe.printStackTrace();
			return this.errorResponse(ioe.getMessage());
		}

		try{
            // Test mode picks the second endpoint. The static URL constants are read here through
            // the instance.
            URL server= new URL(this.sendTestRequest()? this.TestServer:this.LiveServer);
            debug(this,"Using URL: "+server);
            // The Host header states both host and port, because both endpoints use a non-default
            // port.
            request=new HttpsPostRequest(server, this.PostArgs.toString()
                    ,HttpsRequest.bundleReqHeader("Host",server.getHost()+":"+server.getPort()));
            request.doRequest();
            // The raw reply body is handed to NelixResponse, which parses its key=value pairs.
            return new NelixResponse(request.getResponse().toString());

        } catch (MalformedURLException mue) {
            mue.printStackTrace();
            return this.errorResponse("Malformed URL: "+mue.getMessage());
        }catch( GatewayException ge ){
            // request is still null if the failure happened before it was created. Otherwise,
            // server response codes of 600 or more get a message quoting the code, and other
            // gateway errors pass their own message through.
            if (request!=null) {
               int responseCode= request.getServerResponseCode();
               if (responseCode>=600) {
                    return this.errorResponse("Nelix didn't like one of your parameters, but stupidly doesn't tell us what the problem is. [Server returned HTTP response code: "+ String.valueOf(responseCode) + ".]");
               }
            }
            return this.errorResponse(ge.getMessage());

        }catch( Exception ioe ){
            ioe.printStackTrace();
            return this.errorResponse(ioe.getMessage());
        }
	}


	/**
     * Adds a parameter to the posted arguments String in the
     *  proper format.
	 * if the flag is set, first append a leading ampersand.
	 */
	private void	addReqParam(String key, String value, boolean flag){
		// Null and empty values are never sent, which is how optional fields are left out.
		if ((value != null) && (!value.equals(""))) {
			// Only the value is URL-encoded, so "Main St & 5th" becomes Main+St+%26+5th and cannot
			// split the body. Keys are appended as they are.
			this.PostArgs.append((flag?"&":"")+key+"="+URLEncoder.encode(value));
			if( FMPluginBroker._debug ){
				// Card, account and ID values are logged masked, and only while the debug flag is
				// on.
				String shown = value;
				// keep card data out of the debug log
				if (key.equalsIgnoreCase("cardNo") || key.equalsIgnoreCase("card_number")
						|| key.equalsIgnoreCase("card_cvv2") || key.equalsIgnoreCase("card_track1")
						|| key.equalsIgnoreCase("card_track2") || key.equals(ACH_ACCOUNT)
						|| key.equals(ACH_ID_SSN) || key.equals(ACH_ID_DL)) {
					shown = "XXXX-XXXX-XXXX-XXXX";
				}
				if (key.equalsIgnoreCase("authPW")) {
					shown = "PASSXXXX";
				}
				FMPluginBroker.debug(this, key+"="+shown);
			}
        } else {
			FMPluginBroker.debug(this,"EMPTY VALUE for: "+key);
		}
	}

	/**
	 * True for PRIOR_AUTH_CAPTURE and CREDIT, the two types that must send the original
	 * transaction ID as orig_id.
	 */
	private boolean	requiresTransactionId() {
		String	type	= this.getType();
		return	(type.equals( "PRIOR_AUTH_CAPTURE" ))
					|| (type.equals( "CREDIT" ));
	}


	/**
	 * Uses the name on the account, and falls back to first and last name joined by a space when
	 * that is null or empty.
	 */
	private String getNameOnCard(){
		String	namestring	= this.getNameOnAccount();
		return	( this.isNullOrZeroLengthString(namestring)? this.getFirstName()
									+" "+this.getLastName()
                    : namestring);
	}


	/**
	 * Builds a synthetic raw reply so errors go through the same parsing as real replies.
	 * status_code 0 maps to response code 2, and the message becomes the response text.
	 */
	public NelixResponse errorResponse(String message){
		return new NelixResponse("auth_msg="+message+"&status_code=0");
	}


	public String	toString(){
		return "NelixGateway";
	}


	/**
	 * AUTH_CAPTURE gives S, AUTH_ONLY gives A, PRIOR_AUTH_CAPTURE gives D and CREDIT gives R.
	 * CAPTURE_ONLY gives an empty string, which addReqParam leaves out, so no tran_type is sent.
	 * Any other type, VOID included, throws and ends authorize with an error response.
	 */
	private String	translateTransactionType() throws PaymentException{
		String	type	= this.getType();
		if( type.equals( "AUTH_CAPTURE" ) ){
			return "S";}
		else if( type.equals( "AUTH_ONLY" ) ){
			return "A";}
		else if( type.equals( "PRIOR_AUTH_CAPTURE" ) ){
			return "D";}
		else if( type.equals( "CAPTURE_ONLY" ) ){
			return "";}
		else if( type.equals( "CREDIT" ) ){
			return "R";}
		throw new PaymentException("Unsupported transaction type: "+type);
	}

	/**
	 * CC maps to C and ACH maps to K. Any other method throws PaymentException.
	 */
	private String	translatePayMethod() throws PaymentException{
		String	method	= this.getPaymentMethod();
		if( method.equals( "CC" ) ){
			return "C";}
		else if( method.equals( "ACH" ) ){
			return "K";}
		throw new PaymentException("Unsupported payment method: "+method+". Nelix supports CC and ECheck");
	}

}
