package com.synonex.ecomm;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Callers get the result from authorize() or sendTransaction(). run() throws it away.
 */
public class SelectCheckGateway extends PaymentGateway implements Runnable, SelectCheckConstants{

//	local constants:
	final String GatewayURL = "https://secure.selectpayment.com/GW2/GW2S1.asp";
	final String GatewayHost = "secure.selectpayment.com";
	final String LiveCGIPath = "/GW2/GW2S1.asp";
	final String TestCGIPath = "/GW2/GW2S1.asp";

//	entity variables:
	protected URL authnet;
	/**
	 * Rebuilt on every authorize() call. Two concurrent calls on one instance would share this
	 * buffer.
	 */
	protected StringBuffer ReqBuff = null;			// buffer containing the request query string
	protected StringBuffer LogBuff = null;
	

	/**
	 * <p>Appends a URL-encoded name-value pair to the request buffer.
	 * Empty or null values are skipped.</p>
	 *
	 */
	private void addReqParam(String pName, String pValue, boolean addSeparator) {

		// Unset optional fields are simply left out of the query.
		if (pValue == null || pValue.equals("")) {
			// We don't append parameters that aren't set
			return;
		}
		// The single-argument URLEncoder.encode uses the platform's default charset.
		ReqBuff.append((addSeparator ? "&" : "") + URLEncoder.encode(pName) + "=" + URLEncoder.encode(pValue));
	}

	/**
	 * <p>This method is used to run asyncronously, and does exactly the same as authorize()</p>
	 *
	 * @see #authorize
	 * 
	 */
	public void run() {

		authorize();
	}

	/**
	 * This is the run-syncronously version of the authorize method.
	 * Please refer to authorize() for details of processing, and use of this method.
	 *
	 * @see #authorize
	 */
	public PaymentResponse sendTransaction()
	{
		return authorize();
	}

	/**
	 * Connect to the SelectCheck gateway URL and process the transaction.
	 * This is the main worker routine of this class. Missing required values
	 * produce an error response instead of a request.
	 *
	 * @return SelectCheckResponse  Object container with results of transaction
	 */
	public SelectCheckResponse authorize() {
		try {
		
		//	Create the request buffer in authorize() as there is the possibility of this
		//	being re-called multiple times for a single instance
			ReqBuff = new StringBuffer();
			try {
				// Action goes first with no separator and is never empty, so the query never
				// starts with '&'.
				addReqParam (Action, "New" , false);
				addReqParam(gw_PaymentMethodID, "100" , true);
//				Merchant Data
				addReqParam(gw_MerchantID, requireNonEmptyValue(getMerchantID(), "Missing Merchant ID") , true);
				addReqParam(gw_LocationID, requireNonEmptyValue(getLocationID(), "Missing Location ID") , true);
				addReqParam(gw_Login, requireNonEmptyValue(getLogin(), "Missing Login ID") , true);
				addReqParam(gw_Password, requireNonEmptyValue(getPassword(), "Missing Password") , true);
//				Payee Data
				addReqParam(gw_Invoice, requireNonEmptyValue(getInvoiceNum(), "Missing Invoice Number"), true);
				addReqParam(gw_Amount, requireNonEmptyValue(getAmount(), "Missing payment amount") , true);
				// The constant "False" always passes this check.
				addReqParam(gw_HoldForApproval, requireNonEmptyValue("False", "Missing HoldForApproval Value") , true);
				
//				Customer Data
				if (valueSet(getCompany())) {
					addReqParam(gw_CustIsCompany, "True", true);
					addReqParam(gw_CustLastName, getCompany(), true);
				}  else {
					addReqParam(gw_CustIsCompany, "False", true);
					addReqParam(gw_CustLastName, requireNonEmptyValue(getLastName(), "Missing Last Name"), true);
					addReqParam(gw_CustFirstName, requireNonEmptyValue(getFirstName(), "Missing First Name"), true);
				}	

				// These optional fields skip the check and are dropped by addReqParam when empty.
				addReqParam(gw_CustSSN, getSsNumber(), true );
				addReqParam(gw_CustAddress1, requireNonEmptyValue( getAddress(), "Missing Street Address"), true);
				addReqParam(gw_CustCity, requireNonEmptyValue(getCity(), "Missing City"), true );
				addReqParam(gw_CustState, requireNonEmptyValue(getBillingState(), "Missing State"), true );
				addReqParam(gw_CustPostalCode, requireNonEmptyValue(getZIP(), "Missing Postal Code") , true);
				addReqParam(gw_CustDayPhone, requireNonEmptyValue(getPhone(), "Missing Daytime Phone"), true );
				addReqParam(gw_CustAccountType, requireNonEmptyValue(getBankAccountType(),"Missing Account type [Checking or Savings]"), true );
				addReqParam(gw_CustRoutingNumber, requireNonEmptyValue(getBankABACode(),"Missing Bank Routing Number") , true );
				addReqParam(gw_CustAccountNum, requireNonEmptyValue(getBankAccount(), "Missing Bank Account Number") , true);
				addReqParam(gw_CustBankName, requireNonEmptyValue(getBankName(), "Missing Bank Name") , true);
				addReqParam(gw_CustPayeeID, getCustomerID(), true );
				addReqParam(gw_CustCountry, getCountry(), true );
				addReqParam(gw_CustDLState, getDriversLicState(), true );
				addReqParam(gw_CustDLNumber, getDriversLicense(), true );
				addReqParam(gw_CustEmail, getEmail(), true );
				addReqParam(gw_CustCheckNumber, getCheckNumber(), true );

			} catch (PaymentException pe) {
//				Thrown by requireNonEmptyValue
				return this.createErrorResponse( pe.getMessage() );
			}
		} catch( Exception e ) {
			//	Catch-all. Use this for nullpointer exceptions and other core
			//	errors that might have occurred
			String msgStr = "Plug-in Error: " + e.getMessage();
			System.out.println(msgStr);
			return this.createErrorResponse(msgStr);

		}

		//	The next stage is to connect to the server
			try {
				// All parameters travel in the GET query string. The request body is empty.
				StringBuffer sb = getHttpsConnection("GET", 
						GatewayURL + "?" + ReqBuff.toString(), "", null);
				return new SelectCheckResponse(sb.toString());
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Connection failures become error responses. None propagate to the caller.
				return createErrorResponse( e.getMessage() );
			} catch (ProtocolException e) {
				e.printStackTrace();
				return createErrorResponse( e.getMessage() );
			} catch (IOException e) {
				e.printStackTrace();
				return createErrorResponse( e.getMessage() );
			}
	}

	private SelectCheckResponse createErrorResponse (String cause ) {
		StringBuffer response = new StringBuffer();
		// Builds a synthetic response in the gateway's name=value line format. A cause of null
		// appears as the text "null".
		response.append ( ret_Reason + "=" + cause + "\r\n" );
		response.append ( ret_Success + "=False" + "\r\n" );
		return new SelectCheckResponse( response.toString() );
	}
	
	private String requireNonEmptyValue( String value, String errorMsg) throws PaymentException {
		// Whitespace-only values pass this check.
		if (  (value == null) || (value.equals ( "" ) ) ) {
			throw new PaymentException (errorMsg);
		}
		return value;
	}

	private boolean valueSet( String value ) {
		return ( (value != null) &&  (!value.equals ( ""  ))) ;
	}

	public String toString(){
		return "SelectCheck";
	}

}
