/*
 * Names the query parameters sent to the SelectCheck gateway and the keys of its reply, and each
 * value equals its constant's name. SelectCheckGateway implements this interface, so authorize()
 * passes these names unqualified to addReqParam, which URL-encodes them into the request string.
 */
package com.synonex.ecomm;

/**
 * Request and response parameter names of the SelectCheck gateway.
 */

public interface SelectCheckConstants {

	// Merchant Data
	public static final String Action = "Action";
	/**
	 * authorize() requires all four merchant credentials to be non-empty, checking them in this
	 * order, and returns an error response naming the first missing one instead of sending a
	 * request.
	 */
	public static final String gw_MerchantID = "gw_MerchantID";
	public static final String gw_LocationID = "gw_LocationID";
	public static final String gw_Login = "gw_Login";
	public static final String gw_Password = "gw_Password";

	// Payee Data
	public static final String gw_PaymentMethodID = "gw_PaymentMethodID";
	public static final String gw_Invoice = "gw_Invoice";
	public static final String gw_Amount = "gw_Amount";

	/**
	 * authorize() always sends this as False.
	 */
	public static final String gw_HoldForApproval = "gw_HoldForApproval";


	//Customer Data
	public static final String gw_CustPayeeID = "gw_CustPayeeID";
	/**
	 * When a company is set, authorize() sends True and puts the company name in gw_CustLastName;
	 * otherwise it sends False and requires last and first names.
	 */
	public static final String gw_CustIsCompany = "gw_CustIsCompany";
	public static final String gw_CustFirstName = "gw_CustFirstName";
	public static final String gw_CustLastName = "gw_CustLastName";
	public static final String gw_CustAddress1 = "gw_CustAddress1";
	public static final String gw_CustAddress2 = "gw_CustAddress2";
	public static final String gw_CustCity = "gw_CustCity";
	public static final String gw_CustState = "gw_CustState";
	public static final String gw_CustPostalCode = "gw_CustPostalCode";
	public static final String gw_CustCountry = "gw_CustCountry";
	public static final String gw_CustDayPhone = "gw_CustDayPhone";
	public static final String gw_CustEvePhone = "gw_CustEvePhone";
	public static final String gw_CustSSN = "gw_CustSSN";
	public static final String gw_CustDLState = "gw_CustDLState";
	public static final String gw_CustDLNumber = "gw_CustDLNumber";
	public static final String gw_CustEmail = "gw_CustEmail";
	public static final String gw_CustBankName = "gw_CustBankName";
	public static final String gw_CustAccountType = "gw_CustAccountType";
	public static final String gw_CustRoutingNumber = "gw_CustRoutingNumber";
	public static final String gw_CustCheckNumber = "gw_CustCheckNumber";
	public static final String gw_CustAccountNum = "gw_CustAccountNum";

	// Schedule
	public static final String gw_RecurrType = "gw_RecurrType";
	public static final String gw_RecurrFreq1 = "gw_RecurrFreq1";
	public static final String gw_RecurrNumPayments = "gw_RecurrNumPayments";
	public static final String gw_RecurrAmount = "gw_RecurrAmount";
	
	//Response Parameters
	public static final String ret_Success = "ret_Success";
	public static final String ret_Reason = "ret_Reason";
	public static final String ret_Confirmation = "ret_Confirmation";
	public static final String ret_RAWVerification = "ret_RAWVerification";
}
