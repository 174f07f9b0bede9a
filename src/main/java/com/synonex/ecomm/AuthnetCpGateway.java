/*
 * Builds a URL-encoded form body of x_ parameters from the payment fields inherited from
 * PaymentGateway. It posts that body over HTTPS to the gateway host on port 443 and wraps the
 * reply text in an AuthNetCPResponse. authorize does all the work, and run and sendTransaction
 * both delegate to it, so the request can run on a thread or be called directly. The body is held
 * in the ReqBuff field, which authorize resets on each call and addReqParam appends to, so calls
 * on one instance must not overlap. Failures while building or sending come back as a response
 * built by errorResponse rather than as an exception.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.net.URLEncoder;

/**
 * Implementation of the CP API of the AuthNet Gateway
 * 
 * <p>
 * <table border=1>
 * <tr><td><b>mapping for standard fields</b></td></tr>
 * <tr><td>CCNumber</td><td>x_card_num</td></tr>
 * <tr><td>Expiration</td><td>x_exp_date</td></tr>
 * <tr><td>--</td><td>x_cpversion</td></tr>
 * <tr><td>Login</td><td>x_login</td></tr>
 * <tr><td>Password</td><td>x_password</td></tr>
 * <tr><td>-- </td><td>x_market_type</td></tr>
 * <tr><td>-- </td><td>x_response_format</td></tr>
 * <tr><td>Encryption_Key</td><td>x_tran_key</td></tr>
 * <tr><td>Amount</td><td>x_amount</td></tr>
 * <tr><td>Test_Request</td><td>x_test_request</td></tr>
 * <tr><td>TransID</td><td>x_ref_trans_id</td></tr>
 * <tr><td>PaymentMethod</td><td>x_method</td></tr>
 * <tr><td>CardVerificationValue</td><td>x_card_code</td></tr>
 * <tr><td>InvoiceNum</td><td>x_invoice_num</td></tr>
 * <tr><td>CustomerID</td><td>x_cust_id</td></tr>
 * <tr><td>FirstName</td><td>x_first_name</td></tr>
 * <tr><td>LastName</td><td>x_last_name</td></tr>
 * <tr><td>Description</td><td>x_description</td></tr>
 * <tr><td>Type</td><td>x_type</td></tr>
 * <tr><td>Address</td><td>x_address</td></tr>
 * <tr><td>Email</td><td>x_email</td></tr>
 * <tr><td>EMailMerchant</td><td>x_emailmerchant</td></tr>
 * <tr><td>EmailCustomer</td><td>x_emailcustomer</td></tr>
 * <tr><td>Company</td><td>x_company</td></tr>
 * <tr><td>City</td><td>x_city</td></tr>
 * <tr><td>State</td><td>x_state</td></tr>
 * <tr><td>ZIP</td><td>x_zip</td></tr>
 * <tr><td>Country</td><td>x_country</td></tr>
 * <tr><td>Phone</td><td>x_phone</td></tr>
 * <tr><td>Fax</td><td>x_fax</td></tr>
 * <tr><td>-- </td><td>x_track1</td></tr>
 * <tr><td>-- </td><td>x_track2</td></tr>
 * <tr><td>ShipFirstName</td><td>x_ship_to_first_name</td></tr>
 * <tr><td>ShipLastName</td><td>x_ship_to_last_name</td></tr>
 * <tr><td>ShipCompany</td><td>x_ship_to_company</td></tr>
 * <tr><td>ShipAddress</td><td>x_ship_to_address</td></tr>
 * <tr><td>ShipCity</td><td>x_ship_to_city</td></tr>
 * <tr><td>ShipState</td><td>x_ship_to_state</td></tr>
 * <tr><td>ShipZIP</td><td>x_ship_to_zip</td></tr>
 * <tr><td>ShipCountry</td><td>x_ship_to_country</td></tr>
 * <tr><td>Tax</td><td>x_tax</td></tr>
 * <tr><td>Duty</td><td>x_duty</td></tr>
 * <tr><td>Freight</td><td>x_freight</td></tr>
 * <tr><td>TaxExempt</td><td>x_tax_exempt</td></tr>
 * <tr><td>PONum</td><td>x_po_num</td></tr>
 * <tr><td>EmployeeID</td><td>(null)</td></tr>
 * <tr><td>BankName</td><td>(null)</td></tr>
 * <tr><td>BankStreet</td><td>(null)</td></tr>
 * <tr><td>BankCity</td><td>(null)</td></tr>
 * <tr><td>BankState</td><td>(null)</td></tr>
 * <tr><td>BankCountry</td><td>(null)</td></tr>
 * <tr><td>BankABA</td><td>(null)</td></tr>
 * <tr><td>BankAcctNum</td><td>(null)</td></tr>
 * <tr><td>BankAcctType</td><td>(null)</td></tr>
 * <tr><td>BankAcctName</td><td>(null)</td></tr>
 * <tr><td>BankAcctStartDate</td><td>(null)</td></tr>
 * <tr><td>BankAcctExpDate</td><td>(null)</td></tr>
 * <tr><td>BankCheckNumber</td><td>(null)</td></tr>
 * <tr><td>SsNum</td><td>(null)</td></tr>
 * <tr><td>DriversLicNum</td><td>(null)</td></tr>
 * <tr><td>DOB</td><td>(null)</td></tr>
 * </table>
 * </p>
 */

public class AuthnetCpGateway extends PaymentGateway implements Runnable {

    protected String gateway_host =
	"https://secure.authorize.net/gateway/transact.dll";
    /**
     * Host and path are kept apart because HttpsPostRequest takes them as separate arguments, read
     * through getGatewayHost and getGatewayFilepath.
     */
    protected String gateway_hostname =
	"secure.authorize.net";

    protected String gateway_filepath =
	"/gateway/transact.dll";

    /**
     * Holds the form body for the request in progress; it is null until authorize creates it, and
     * addReqParam needs it to be non-null.
     */
    protected StringBuffer ReqBuff = null;

    protected String getGatewayHost() {
	return gateway_hostname;
    }

    protected String getGatewayFilepath() {
	return gateway_filepath;
    }

    /**
     * Appends name=value with the value URL-encoded, prefixed by & when addAmp is set; null or
     * empty values are skipped entirely, e.g. ("x_amount", "12.50", true) appends
     * "&x_amount=12.50" while ("x_fax", "", true) appends nothing, so only the first parameter of
     * a body may pass false.
     */
    private void addReqParam(String parm, String value, boolean addAmp) {
	if (null != value && !value.equals("")) {
	    ReqBuff.append(((addAmp) ? "&" : "")
			   .concat(parm)
			   .concat("=")
			   .concat(URLEncoder.encode(value)));

	    // Debug logging prints each parameter but swaps card number, password, key, card code and
	    // track data for fixed placeholders; names are compared ignoring case.
	    if (FMPluginBroker._debug) {
		String val = value;
		if (parm.equalsIgnoreCase("x_card_num"))
		    val = "XXXX-XXXX-XXXX-XXXX";
		if (parm.equalsIgnoreCase("x_password"))
		    val = "PASSXXXX";
		if (parm.equalsIgnoreCase("x_tran_key"))
		    val = "KEYXXXX";
		if (parm.equalsIgnoreCase("x_card_code"))
		    val = "XXX";
		if (parm.equalsIgnoreCase("x_track1")
		    || parm.equalsIgnoreCase("x_track2"))
		    val = "TRACKXXXX";

		FMPluginBroker.debug(this, 
				     parm.concat("=").concat(val));
	    }
	}
    }

    public void run() {
	authorize();
    }

    public PaymentResponse sendTransaction() {
	return authorize();
    }

    /**
     * Create an URL and the HTTPRequestHandler to get a response
     * from the AuthorizeNet Gateway
     */
    public AuthNetCPResponse authorize() {

	// 0. Create the parameter buffer

	try {
	    // A fresh buffer on every call keeps parameters from an earlier request out of this one.
	    ReqBuff = new StringBuffer();

	    // 1.a unconditional fields
	    addReqParam("x_delim_char", "|", false);
	    
	    // These fixed values go out on every request; x_delim_char comes first, so it is the only
	    // parameter appended without a leading &.
	    addReqParam("x_cpversion", "1.0", true);
	    addReqParam("x_market_type", "2", true);
	    addReqParam("x_response_format", "1", true);

	    // The key is fetched through requireStringValue with a message naming both field names;
	    // any exception raised there lands in the catch below, and its message becomes the error
	    // response, so nothing is sent.
	    String key = requireStringValue(getEncryptionKey(),
					    "missing transaction key (authnet x_trans_key, ccauth Encryption_Key)");

	    addReqParam("x_tran_key", key, true);
	    // 1.b static or conditional fields
	    // this field indicates to the gateway where the cc data came from
	    String devicetype = "5";
	    // The device type is the same fixed value for every request built here.
	    addReqParam("x_device_type", devicetype, true);

	    // send the track data *OR* the text data
	    if (!(isNullOrZeroLengthString(getTrack1())))
	    {
		// Track 1 takes priority over track 2, and the keyed card number, expiry and code are used
		// only when neither track is present, so at most one kind of card data is sent.
		addReqParam("x_track1", getTrack1(), true);
	    }
	    else if (!isNullOrZeroLengthString(getTrack2()))
	    {
		addReqParam("x_track2", getTrack2(), true);
	    }
	    else
	    {
		addReqParam("x_exp_date", getExp(), true);
		addReqParam("x_card_code", getCardVerificationValue(), true);
		addReqParam("x_card_num", getCC(), true);
	    }


	    // 3. add all fields unconditionally
	    // empty strings will be checked and ignored by addReqParam
	    addReqParam("x_login", fLogin, true);
	    addReqParam("x_password", fPassword, true);
	    addReqParam("x_amount", fAmount, true);
	    addReqParam("x_test_request", fTest_req, true);
	    addReqParam("x_ref_trans_id", fTransID, true);
	    addReqParam("x_Method", getPaymentMethod(), true);
	    addReqParam("x_invoice_num", fInvoice, true);
	    addReqParam("x_cust_id", fCustomerID, true);
	    addReqParam("x_first_name", fFname, true);
	    addReqParam("x_last_name", fLname, true);
	    addReqParam("x_description", fDesc, true);
	    addReqParam("x_Type", fType, true);
	    addReqParam("x_address", fAddress, true);
	    addReqParam("x_email", fEmail, true);
	    addReqParam("x_EmailMerchant", fEmailMerchant, true);
	    addReqParam("x_EmailCustomer", fEmailCustomer, true);
	    addReqParam("x_Company", fCompany, true);
	    addReqParam("x_city", fCity, true);
	    addReqParam("x_state", fState, true);
	    addReqParam("x_zip", fZip, true);
	    addReqParam("x_country", fCountry, true);
	    addReqParam("x_phone", fPhone, true);
	    addReqParam("x_fax", fFax, true);

	    addReqParam("x_ship_to_first_name", fShipFirstName, true);
	    addReqParam("x_Ship_To_Last_Name", fShipLastName, true);
	    addReqParam("x_Ship_To_Company", fShipCompany, true);
	    addReqParam("x_Ship_To_Address", fShipAddress, true);
	    addReqParam("x_Ship_To_City", fShipCity, true);
	    addReqParam("x_Ship_To_State", fShipState, true);
	    addReqParam("x_Ship_To_Zip", fShipZip, true);
	    addReqParam("x_Ship_To_Country", fShipCountry, true);
	    addReqParam("x_Tax", fTax, true);
	    addReqParam("x_Duty", fDuty, true);
	    addReqParam("x_Freight", fFreight, true);
	    addReqParam("x_Tax_Exempt", fTaxExempt, true);
	    addReqParam("x_PO_Num", fPONum, true);

	} catch (Exception e) {
	    // Any build failure is printed and returned as an error response before a connection is
	    // opened.
	    String errMsg = e.getMessage();
	    System.out.println(errMsg);
	    return errorResponse(errMsg);
	}

	// 4. make post call to authorize and get a response
	try {

	    // send the configured Referer header, if any
	    String referrer = getAuthnetRefererURL();
	    // gracefully handle an empty string
	    if (referrer != null && referrer.trim().length() == 0) {
		// A whitespace-only setting is treated the same as no setting, so only a real value
		// reaches the Referer header.
		referrer = null;
	    }

	    HttpsRequest req = new HttpsPostRequest(
		getGatewayHost(), getGatewayFilepath(),
		443, null,
		ReqBuff.toString(),
		HttpsRequest.bundleReqHeader("Referer", referrer)
		);
	    req.doRequest();

	    // The whole reply body becomes a string and is parsed by the response class; a network or
	    // protocol failure falls into the catch below instead.
	    return new AuthNetCPResponse(req.getResponse().toString());
	} catch (Exception e) {
	    System.out.println(e);
	    return errorResponse(e.getMessage());
	}
    }

    /**
     * Produces a pipe-delimited reply using the same | that x_delim_char requests, so callers
     * always get a response object; e.g. msg "timeout" gives "1.0|3|-1|Internal Error:
     * timeout|0|0|0|0|0".
     */
    protected AuthNetCPResponse errorResponse(String msg) {
	return new AuthNetCPResponse("1.0|3|-1|Internal Error: "
				     + msg
				     + "|0|0|0|0|0");
    }

    public String toString() {
	return "Authorize.net[CP]";
    }

    /**
     * Upper-cases the input and looks for it followed by a colon in the joined code list; e.g.
     * "ny" becomes "NY", "NY:" is found and the result is true, while null returns false.
     */
    private boolean isStateAbbreviation(String state_name) {

	if (state_name == null) {
	    return false;
	}
	state_name = state_name.toUpperCase();

	String states =
	    "AL:" +
	    "AK:" +
	    "AS:" +
	    "AZ:" +
	    "AR:" +
	    "CA:" +
	    "CO:" +
	    "CT:" +
	    "DE:" +
	    "DC:" +
	    "FM:" +
	    "FL:" +
	    "GA:" +
	    "GU:" +
	    "HI:" +
	    "ID:" +
	    "IL:" +
	    "IN:" +
	    "IA:" +
	    "KS:" +
	    "KY:" +
	    "LA:" +
	    "ME:" +
	    "MH:" +
	    "MD:" +
	    "MA:" +
	    "MI:" +
	    "MN:" +
	    "MS:" +
	    "MO:" +
	    "MT:" +
	    "NE:" +
	    "NV:" +
	    "NH:" +
	    "NJ:" +
	    "NM:" +
	    "NY:" +
	    "NC:" +
	    "ND:" +
	    "MP:" +
	    "OH:" +
	    "OK:" +
	    "OR:" +
	    "PW:" +
	    "PA:" +
	    "PR:" +
	    "RI:" +
	    "SC:" +
	    "SD:" +
	    "TN:" +
	    "TX:" +
	    "UT:" +
	    "VT:" +
	    "VI:" +
	    "VA:" +
	    "WA:" +
	    "WV:" +
	    "WI:" +
	    "WY:" +
	    // Armed Forces codes
	    "AE:" +
	    "AA:" +
	    "AE:" +
	    "AE:" +
	    "AE:" +
	    "AP:";
	
	return (states.indexOf(state_name + ":") != -1);	
    }

}
