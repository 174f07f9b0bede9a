package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 * Implementation of the AuthNet Gateway (x_Version 3.1)
 * <p> 
 * For eCheck transactions the address of the local host
 * is sent as the customer IP.
 * </p>
 * <table border=1>
 * <tr><td><b>mapping for standard fields</b></td></tr>
 * <tr><td>-- </td><td>x_adc_delim_data</td></tr>
 * <tr><td>-- </td><td>x_delim_char</td></tr>
 * <tr><td>-- </td><td>x_adc_url</td></tr>
 * <tr><td>-- </td><td>x_version</td></tr>
 * <tr><td>Login</td><td>x_login</td></tr>
 * <tr><td>Password</td><td>x_password</td></tr>
 * <tr><td>Encryption_Key</td><td>x_tran_key</td></tr>
 * <tr><td>Amount</td><td>x_amount</td></tr>
 * <tr><td>Test_Request</td><td>x_test_request</td></tr>
 * <tr><td>CCNumber</td><td>x_card_num</td></tr>
 * <tr><td>TransID</td><td>x_trans_id</td></tr>
 * <tr><td>PaymentMethod</td><td>x_method</td></tr>
 * <tr><td>Expiration</td><td>x_exp_date</td></tr>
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
 * <tr><td>-- <i>(echeck only)</i></td><td>x_customer_ip</td></tr>
 * <tr><td>BankABA <i>(echeck only)</i></td><td>x_bank_aba_code</td></tr>
 * <tr><td>BankAcctNum <i>(echeck only)</i></td><td>x_bank_acct_num</td></tr>
 * <tr><td>BankAcctType <i>(echeck only)</i></td><td>x_bank_acct_type</td></tr>
 * <tr><td>BankName <i>(echeck only)</i></td><td>x_bank_name</td></tr>
 * <tr><td>-- <i>(echeck only)</i></td><td>x_bank_acct_name</td></tr>
 * <tr><td>-- <i>(echeck only)</i></td><td>x_customer_organization_type</td></tr>
 * <tr><td>SsNum <i>(echeck only)</i></td><td>x_customer_tax_id</td></tr>
 * <tr><td>DriversLicNum <i>(echeck only - optional)</i></td><td>x_drivers_license_num</td></tr>
 * <tr><td>-- <i>(echeck only - optional)</i></td><td>x_drivers_license_state</td></tr>
 * <tr><td>DOB <i>(echeck only - optional)</i></td><td>x_drivers_license_dob</td></tr>
 * <tr><td>-- <i>(echeck only)</i></td><td>x_echeck_type</td></tr>
 * </table>
 * </p>
 * <i>If Name On Account is supplied, it is used for echecks.
 * Otherwise first name and last name are used.</i>
 */

public class AuthnetGateway extends PaymentGateway implements Runnable {

    protected String gateway_host =
	"https://secure.authorize.net/gateway/transact.dll";

    protected String gateway_hostname =
	"secure.authorize.net";

    protected String gateway_filepath =
	"/gateway/transact.dll";

    protected StringBuffer ReqBuff = null;

    protected String getGatewayHost() {
	return gateway_hostname;
    }

    protected String getGatewayFilepath() {
	return gateway_filepath;
    }

    private void addReqParam(String parm, String value, boolean addAmp) {
	if (null != value && !value.equals("")) {

	    ReqBuff.append(((addAmp) ? "&" : "")
			   .concat(parm)
			   .concat("=")
			   .concat(URLEncoder.encode(value)));

	    if (FMPluginBroker._debug) {
		String val = value;
		if (parm.equalsIgnoreCase("x_Card_Num"))
		    val = "XXXX-XXXX-XXXX-XXXX";
		if (parm.equalsIgnoreCase("x_Password"))
		    val = "PASSXXXX";
		if (parm.equalsIgnoreCase("x_Bank_Acct_Num"))
		    val = "XXXX-XXXX";
		if (parm.equalsIgnoreCase("x_Customer_Tax_ID"))
		    val = "XXX-XX-XXXX";
		if (parm.equalsIgnoreCase("x_Tran_Key"))
		    val = "KEYXXXX";
		if (parm.equalsIgnoreCase("x_Card_Code"))
		    val = "XXX";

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
    public AuthNet30Response authorize() {

	// 0. Create the parameter buffer

	try {
	    ReqBuff = new StringBuffer();

	    // 1.a unconditional fields
	    addReqParam("x_ADC_Delim_Data", "TRUE", false);
	    addReqParam("x_Delim_Char", "|", true);
	    addReqParam("x_ADC_URL", "FALSE", true);
	    addReqParam("x_Version","3.1", true);

	    // 3. add all fields unconditionally
	    // empty strings will be checked and ignored by addReqParam
	    addReqParam("x_Login", fLogin, true);
	    addReqParam("x_Password", fPassword, true);

	    addReqParam("x_Tran_Key", getEncryptionKey(), true);

	    addReqParam("x_Amount", fAmount, true);
	    addReqParam("x_Test_Request", fTest_req, true);
	    addReqParam("x_Card_Num", fCc, true);
	    addReqParam("x_Trans_ID", fTransID, true);
	    addReqParam("x_Method", getPaymentMethod(), true);
	    addReqParam("x_Exp_Date", fExp, true);
	    addReqParam("x_Card_Code", getCardVerificationValue(), true);
	    addReqParam("x_Invoice_Num", fInvoice, true);
	    addReqParam("x_Cust_ID", fCustomerID, true);
	    addReqParam("x_First_Name", fFname, true);
	    addReqParam("x_Last_Name", fLname, true);
	    addReqParam("x_Description", fDesc, true);
	    addReqParam("x_Type", fType, true);
	    addReqParam("x_Address", fAddress, true);
	    addReqParam("x_Email", fEmail, true);
	    addReqParam("x_EmailMerchant", fEmailMerchant, true);
	    addReqParam("x_EmailCustomer", fEmailCustomer, true);
	    addReqParam("x_Company", fCompany, true);
	    addReqParam("x_City", fCity, true);
	    addReqParam("x_State", fState, true);
	    addReqParam("x_Zip", fZip, true);
	    addReqParam("x_Country", fCountry, true);
	    addReqParam("x_Phone", fPhone, true);
	    addReqParam("x_Fax", fFax, true);
	    
		addReqParam("x_Ship_To_First_Name", fShipFirstName, true);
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

	    // eCheck only fields
		if (getPaymentMethod().equals("ECHECK"))
	    {
			// the local host address is sent as the customer IP
			InetAddress localAddr = null;
	
			try {
				localAddr = InetAddress.getLocalHost();
			}
			catch (UnknownHostException uhe)
			{
			}

			if (localAddr != null) {
				addReqParam("x_Customer_IP", localAddr.getHostAddress(), true);
			}
	        addReqParam("x_Bank_ABA_Code", fABA, true);
	        addReqParam("x_Bank_Acct_Num", fBankAcct, true);
	        addReqParam("x_Bank_Acct_Type", getBankAccountType(), true);
	        addReqParam("x_Bank_Name", fBankName, true);

			String acctName = getNameOnAccount();
			if (acctName == null)
			{
				acctName = getFirstName() + " " + getLastName();
			}

	        addReqParam("x_Bank_Acct_Name", acctName, true);

			String customerOrganizationType = getExtraParameter("X_Customer_Organization_Type");
			if (customerOrganizationType == null)
				customerOrganizationType = getExtraParameter("Customer_Organization_Type");
			
			if (customerOrganizationType == null)
			{
				// if we don't have this param, try to guess.
				if (!isNullOrZeroLengthString(fCompany))
				{
					// business
					customerOrganizationType = "B";
				}
				else
				{
					// individual
					customerOrganizationType = "I";
				}
			}
			addReqParam("x_Customer_Organization_Type", customerOrganizationType, true);

			String driversLicNum = getDriversLicense();
			String driversLicState = getDriversLicState();
			
			if ( isNullOrZeroLengthString(driversLicState) &&
				 !isNullOrZeroLengthString(driversLicNum) )
			{
				// if it's blank, but there is a drivers license 
				// see if the first two chars are valid state abbreviation
				String firstTwoLicChars = "*";
				if ( driversLicNum.length() > 2 ) 
				{
					firstTwoLicChars = driversLicNum.substring(0,2);				
				}

				if ( isStateAbbreviation(firstTwoLicChars) ) 
				{
					// if the first two chars are valid abbr then use them
					FMPluginBroker.debug(this, "Extracting first two chars of Drivers License # to send as DL-State.");
					driversLicState = firstTwoLicChars;

					// chop off the first two chars of the drivers' license #
					driversLicNum = driversLicNum.substring(2);
				} 
				else 
				{
					// otherwise set it empty string so nothing is sent 
					// for DL-State
					driversLicState = "";
				}
			}

			// the tax id is sent with its non-numeric characters removed
			String ssnum = this.makeNumeric(this.getEmptyStringIfNull(getSsNumber()));			
			addReqParam("x_Customer_Tax_ID", ssnum, true);
			
			if ( !isNullOrZeroLengthString(driversLicNum) )
			{
				addReqParam("x_Drivers_License_Num", driversLicNum, true);
			}
			if ( !isNullOrZeroLengthString(driversLicState) )
			{
				addReqParam("x_Drivers_License_State", driversLicState, true);
			}
			if ( !isNullOrZeroLengthString(getDateOfBirth()) )
			{
				addReqParam("x_Drivers_License_DOB", getDateOfBirth(), true);
			}
			
			String echeckType = getExtraParameter("echeck_type");
			if (isNullOrZeroLengthString(echeckType)) {
				echeckType = "WEB";
			}
	        addReqParam("x_Echeck_Type", echeckType, true);
	    }

	} catch (Exception e) {
	    String error = "3,0,-1,Error while creating Authnet URL:" + e.getMessage() + ",0,0,0";
	    System.out.println(error);
	    return new AuthNet30Response(error);
	}

	// 4. make post call to authorize and get a response
	try {

	    // send the configured Referer header, if any
	    String referrer = getAuthnetRefererURL();
	    // gracefully handle an empty string
	    if (referrer != null && referrer.trim().length() == 0) {
		referrer = null;
	    }

	    HttpsRequest req = new HttpsPostRequest(
		getGatewayHost(), getGatewayFilepath(),
		443, null,
		ReqBuff.toString(),
		HttpsRequest.bundleReqHeader("Referer", referrer)
		);
	    req.doRequest();

	    return new AuthNet30Response(req.getResponse().toString());

	} catch (Exception e) {
	    System.out.println(e);
	    return new AuthNet30Response("3,0,-1,Exception thrown" + e.getMessage() + ",0,0,0");
	}
    }

	protected String translateCheckType() {
		String retVal = getCheckType();
		
		if (isNullOrZeroLengthString(retVal)) {
			retVal = "CHECKING";
		} else {
			if (retVal.equalsIgnoreCase("COMPANY") || retVal.equalsIgnoreCase("BUSINESSCHECKING")) {
				retVal = "BUSINESSCHECKING";
			}
		}

		return retVal;
	}
	

    private final void dumpClasspath() {
	String classpath =
	    System.getProperty("java.class.path");

	StringTokenizer st =
	    new StringTokenizer(classpath, ":");

	while (st.hasMoreTokens()) {
	    System.out.println(st.nextToken());
	}
    }

    public String toString() {
	return "Authnet";
    }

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
