/*
 * Holds the request field names for a payment gateway as String constants, grouped roughly into
 * login and amount, card and expiry, billing and shipping address, tax and freight, one line item,
 * and check or bank account details. Most values are the constant's name without the _PARAM suffix
 * and with an X_ prefix, all in upper case. The two ship-to name constants are the exceptions to
 * that rule. Fields declared in an interface are public, static and final by the language even
 * without the modifiers written here, so an implementing class can use the names without
 * qualifying them.
 */
package com.synonex.ecomm;

public interface AuthorizeNetParams {

final public static String LOGIN_PARAM = "X_LOGIN";
final public static String PARADATA_ACCOUNT_TOKEN_PARAM = "X_PARADATA_ACCOUNT_TOKEN";
final public static String PASSWORD_PARAM = "X_PASSWORD";
final public static String AMOUNT_PARAM = "X_AMOUNT";
final public static String TEST_REQUEST_PARAM = "X_TEST_REQUEST";
final public static String CARD_NUM_PARAM = "X_CARD_NUM";
final public static String EXP_DATE_PARAM = "X_EXP_DATE";
final public static String INVOICE_NUM_PARAM = "X_INVOICE_NUM";
final public static String CUST_ID_PARAM = "X_CUST_ID";
final public static String DESCRIPTION_PARAM = "X_DESCRIPTION";
final public static String TYPE_PARAM = "X_TYPE";
final public static String FIRST_NAME_PARAM = "X_FIRST_NAME";
final public static String LAST_NAME_PARAM = "X_LAST_NAME";
final public static String ADDRESS_PARAM = "X_ADDRESS";
final public static String BANK_ABA_CODE_PARAM = "X_BANK_ABA_CODE";
final public static String BANK_ACCT_NUM_PARAM = "X_BANK_ACCT_NUM";
final public static String BANK_ACCT_TYPE_PARAM = "X_BANK_ACCT_TYPE";
final public static String BANK_NAME_PARAM = "X_BANK_NAME";
final public static String METHOD_PARAM = "X_METHOD";
final public static String CITY_PARAM = "X_CITY";
final public static String STATE_PARAM = "X_STATE";
final public static String COMPANY_PARAM = "X_COMPANY";
final public static String ZIP_PARAM = "X_ZIP";
final public static String COUNTRY_PARAM = "X_COUNTRY";
final public static String EMAIL_PARAM = "X_EMAIL";
final public static String EMAIL_CUSTOMER_PARAM = "X_EMAIL_CUSTOMER";
final public static String EMAIL_MERCHANT_PARAM = "X_EMAIL_MERCHANT";
final public static String FAX_PARAM = "X_FAX";
final public static String PHONE_PARAM = "X_PHONE";
final public static String PO_NUM_PARAM = "X_PO_NUM";
final public static String SHIPTO_ADDRESS_PARAM = "X_SHIPTO_ADDRESS";
final public static String SHIPTO_CITY_PARAM = "X_SHIPTO_CITY";
final public static String SHIPTO_STATE_PARAM = "X_SHIPTO_STATE";
final public static String SHIPTO_ZIP_PARAM = "X_SHIPTO_ZIP";
final public static String SHIPTO_COUNTRY_PARAM = "X_SHIPTO_COUNTRY";
/**
 * The value has no underscore between FIRST and NAME, so it cannot be derived from the constant's
 * name by the X_ prefix rule the other constants follow; SHIPTO_LAST_NAME_PARAM on the next line
 * differs in the same way.
 */
final public static String SHIPTO_FIRST_NAME_PARAM = "X_SHIPTO_FIRSTNAME";
final public static String SHIPTO_LAST_NAME_PARAM = "X_SHIPTO_LASTNAME";
final public static String SHIPTO_COMPANY_PARAM = "X_SHIPTO_COMPANY";
final public static String FREIGHT_PARAM = "X_FREIGHT";
final public static String TAX_PARAM = "X_TAX";
final public static String DUTY_PARAM = "X_DUTY";
final public static String TAX_EXEMPT_PARAM = "X_TAX_EXEMPT";
final public static String TRANS_ID_PARAM = "X_TRANS_ID";
final public static String COMMENTS_PARAM = "X_COMMENTS";
/**
 * Only a first line item has names here; the item number is part of each name, as in X_ITEM1_QTY,
 * so a second item would need its own constants.
 */
final public static String ITEM1_QTY_PARAM = "X_ITEM1_QTY";
final public static String ITEM1_ID_PARAM = "X_ITEM1_ID";
final public static String ITEM1_DESCRIPTION_PARAM = "X_ITEM1_DESCRIPTION";
final public static String ITEM1_PRICE_PARAM = "X_ITEM1_PRICE";
final public static String REFERRER_URL_PARAM = "X_REFERRER_URL";
final public static String CHECK_NUMBER_PARAM = "X_CHECK_NUMBER";
final public static String DRIVERS_LICENSE_PARAM = "X_DRIVERS_LICENSE";
final public static String MICR_NUMBER_PARAM = "X_MICR_NUMBER";
final public static String NAME_ON_CHECK_PARAM = "X_NAME_ON_CHECK";
final public static String SS_NUMBER_PARAM = "X_SS_NUMBER";
final public static String DOB_PARAM = "X_DOB";
final public static String PAYMENT_NETWORK_PARAM = "X_PAYMENT_NETWORK";
}
