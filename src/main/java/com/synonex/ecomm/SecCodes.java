/*
 * Names two- and three-letter codes as string constants; as interface fields they are implicitly
 * public, static and final, so implementing classes use them unqualified.
 */
package com.synonex.ecomm;

public interface SecCodes {

	//*** SEC Codes ***

	final String CHECK_SOURCE = "CK";

	final String ASSISTED_SOURCE = "AS";

	final String ELECTRONIC_SOURCE = "ES";

	final String EVENT_SOURCE = "EV";

	final String AUTO_VOID_SOURCE = "AV";

	final String DATA_SOURCE = "DS";

	final String CREDIT_SOURCE = "CR";

	final String  DIRECT_VALUE_SOURCE = "DV";


	final String  DIRECT_DEPOSIT = "DD";

	final String DIRECT_CREDIT = "DC";

	final String INTERNET_ENTRY = "WEB";

	final String PREARRANGED_PAYMENT = "PPD";

	final String TELEPHONE_ENTRY = "TEL";

}
