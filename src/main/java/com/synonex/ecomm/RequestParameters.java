/*
 * Declares, as String constants, the names of the parameters in a gateway request, so that an
 * implementing class can use them without qualifying them. Most values repeat the constant's name
 * in upper case, but several do not, so code should refer to the constant rather than rebuild the
 * string from its name.
 */
package com.synonex.ecomm;

public interface RequestParameters {
	// Name of the request parameters that get sent to the gateway.
	public static final String X_LOGIN = "X_LOGIN";
	/**
	 * The constant's name is mixed case, but its value is X_PARADATA_ACCOUNT_TOKEN; code that
	 * reads or writes this parameter has to match on that value.
	 */
	public static final String X_ParaDataToken = "X_PARADATA_ACCOUNT_TOKEN";
	public static final String X_PASSWORD = "X_PASSWORD";
	public static final String X_AMOUNT = "X_AMOUNT";
	public static final String X_TEST_REQUEST = "X_TEST_REQUEST";
	public static final String X_CARD_NUM = "X_CARD_NUM";
	public static final String X_EXP_DATE = "X_EXP_DATE";
	public static final String X_INVOICE_NUM = "X_INVOICE_NUM";
	public static final String X_CUST_ID = "X_CUST_ID";
	public static final String X_DESCRIPTION  = "X_DESCRIPTION";
	public static final String X_TYPE = "X_TYPE";
	public static final String X_FIRST_NAME = "X_FIRST_NAME";
	public static final String X_LAST_NAME = "X_LAST_NAME";
	public static final String X_ADDRESS  = "X_ADDRESS";
	// Bank Routing Number
	public static final String X_BANK_ABA_CODE   = "X_BANK_ABA_CODE";
	public static final String X_BANK_ACCT_NUM   = "X_BANK_ACCT_NUM";
	public static final String X_BANK_ACCT_TYPE  = "X_BANK_ACCT_TYPE";
	public static final String X_BANK_NAME  = "X_BANK_NAME";
	/**
	 * The value is X_METHOD, not X_PAY_METHOD, so a parameter set through this constant appears
	 * under the shorter name.
	 */
	public static final String X_PAY_METHOD = "X_METHOD";
	public static final String X_CITY = "X_CITY";
	public static final String X_STATE = "X_STATE";
	public static final String X_COMPANY = "X_COMPANY";
	public static final String X_ZIP = "X_ZIP";
	public static final String X_COUNTRY = "X_COUNTRY";
	public static final String X_EMAIL = "X_EMAIL";
	public static final String X_EMAIL_CUSTOMER = "X_EMAIL_CUSTOMER";
	public static final String X_EMAIL_MERCHANT = "X_EMAIL_MERCHANT";
	public static final String X_FAX = "X_FAX";
	public static final String X_PHONE = "X_PHONE";
	public static final String X_PO_NUM = "X_PO_NUM";
	public static final String X_SHIPTO_ADDRESS = "X_SHIPTO_ADDRESS";
	public static final String X_SHIPTO_CITY = "X_SHIPTO_CITY";
	public static final String X_SHIPTO_STATE = "X_SHIPTO_STATE";
	public static final String X_SHIPTO_ZIP = "X_SHIPTO_ZIP";
	public static final String X_SHIPTO_COUNTRY = "X_SHIPTO_COUNTRY";
	public static final String X_SHIPTO_FIRSTNAME = "X_SHIPTO_FIRSTNAME";
	public static final String X_SHIPTO_LASTNAME = "X_SHIPTO_LASTNAME";
	public static final String X_SHIPTO_COMPANY = "X_SHIPTO_COMPANY";
	public static final String X_FREIGHT = "X_FREIGHT";
	public static final String X_TAX = "X_TAX";
	public static final String X_DUTY = "X_DUTY";
	public static final String X_TAX_EXEMPT = "X_TAX_EXEMPT";
	public static final String X_TRANS_ID = "X_TRANS_ID";
	public static final String X_COMMENTS = "X_COMMENTS";
	/**
	 * Only one line item slot, numbered 1, has constants here, for its quantity, id, description
	 * and price.
	 */
	public static final String X_ITEM1_QTY = "X_ITEM1_QTY";
	public static final String X_ITEM1_ID = "X_ITEM1_ID";
	public static final String X_ITEM1_DESCRIPTION = "X_ITEM1_DESCRIPTION";
	public static final String X_ITEM1_PRICE = "X_ITEM1_PRICE";
	/**
	 * The value spells REFERRER with a double R while the constant name has one, so the two
	 * spellings are not interchangeable.
	 */
	public static final String X_REFERER_URL = "X_REFERRER_URL";

	// eCheck parameters:
	public static final String X_ECHECK_CHECKNUM = "X_CHECK_NUMBER";
	/**
	 * Like the check number above it, each eCheck constant has an X_ECHECK_ prefix that its value
	 * drops; for example, X_ECHECK_DRIV_LIC is sent as X_DRIVERS_LICENSE.
	 */
	public static final String X_ECHECK_DRIV_LIC = "X_DRIVERS_LICENSE";
	public static final String X_ECHECK_MICR = "X_MICR_NUMBER";
	public static final String X_ECHECK_NAME_ON_ACCT = "X_NAME_ON_CHECK";
	public static final String X_ECHECK_SSNUM = "X_SS_NUMBER";
	public static final String X_ECHECK_DOB = "X_DOB";

	// Payment Network:
	public static final String X_PAYMENT_NETWORK = "X_PAYMENT_NETWORK";

}
