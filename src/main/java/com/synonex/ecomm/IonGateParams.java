/*
 * Declares field names for a payment gateway's form interface as String constants. The gw_
 * prefixed names cover a request: merchant, location and login, payment method, invoice and
 * amount, hold for approval, customer contact, identity and bank details, and recurring-payment
 * settings. The ret_ prefixed names identify values in a reply, and ACTION_FIELD is the only name
 * with neither prefix. As interface fields they are public, static and final without the written
 * modifiers, and they hold mixed-case names such as gw_Amount, unlike the upper-case literals the
 * transaction class writes directly.
 */
package com.synonex.ecomm;

public interface IonGateParams {


/**
 * The only unprefixed name; every other request name here starts with gw_.
 */
final public static String ACTION_FIELD = "Action";
final public static String MERCHANT_ID_FIELD = "gw_MerchantID";
final public static String LOCATION_ID_FIELD = "gw_LocationID";
final public static String LOGIN_FIELD = "gw_Login";
final public static String PASSWORD_FIELD = "gw_Password";
final public static String PAYMENT_METHOD_ID_FIELD = "gw_PaymentMethodID";
final public static String INVOICE_FIELD = "gw_Invoice";
final public static String AMOUNT_FIELD = "gw_Amount";
final public static String HOLD_FOR_APPROVAL_FIELD = "gw_HoldForApproval";
final public static String CUST_PAYEE_ID_FIELD = "gw_CustPayeeID";
final public static String CUST_IS_COMPANY_FIELD = "gw_CustIsCompany";
final public static String CUST_FIRST_NAME_FIELD = "gw_CustFirstName";
final public static String CUST_LAST_NAME_FIELD = "gw_CustLastName";
final public static String CUST_ADDRESS1_FIELD = "gw_CustAddress1";
final public static String CUST_ADDRESS2_FIELD = "gw_CustAddress2";
final public static String CUST_CITY_FIELD = "gw_CustCity";
final public static String CUST_STATE_FIELD = "gw_CustState";
final public static String CUST_POSTAL_CODE_FIELD = "gw_CustPostalCode";
final public static String CUST_COUNTRY_FIELD = "gw_CustCountry";
final public static String CUST_DAY_PHONE_FIELD = "gw_CustDayPhone";
final public static String CUST_EVE_PHONE_FIELD = "gw_CustEvePhone";
final public static String CUST_SSN_FIELD = "gw_CustSSN";
final public static String CUST_DL_STATE_FIELD = "gw_CustDLState";
final public static String CUST_DL_NUMBER_FIELD = "gw_CustDLNumber";
final public static String CUST_EMAIL_FIELD = "gw_CustEmail";
final public static String CUST_BANK_NAME_FIELD = "gw_CustBankName";
final public static String CUST_ACCOUNT_TYPE_FIELD = "gw_CustAccountType";
final public static String CUST_ROUTING_NUMBER_FIELD = "gw_CustRoutingNumber";
final public static String CUST_CHECK_NUMBER_FIELD = "gw_CustCheckNumber";
final public static String CUST_ACCOUNT_NUM_FIELD = "gw_CustAccountNum";
final public static String RECURR_TYPE_FIELD = "gw_RecurrType";
final public static String RECURR_FREQ1_FIELD = "gw_RecurrFreq1";
final public static String RECURR_NUM_PAYMENTS_FIELD = "gw_RecurrNumPayments";
final public static String RECURR_AMOUNT_FIELD = "gw_RecurrAmount";
/**
 * Reply names begin here; all four share the ret_ prefix, which keeps them apart from the gw_
 * request names.
 */
final public static String RET_SUCCESS_FIELD = "ret_Success";
final public static String RET_REASON_FIELD = "ret_Reason";
final public static String RET_CONFIRMATION_FIELD = "ret_Confirmation";
final public static String RET_RAW_VERIFICATION_FIELD = "ret_RAWVerification";

}
