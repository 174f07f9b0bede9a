package com.synonex.ecomm;

/**
 * Constants for the gateway. By using constants, I hope to maintain a more readable
 * body of code.
 */
public interface EchoConstants {


	// base types
	public static final String TYPE_SYS_CHECK = "CK";
	
	// corresponding CC transaction types
	
	
	public static final String TYPE_AUTH = "AS";
	/**
	 * ES and AS are chosen when no ZIP is given; EV and AV are the variants chosen when a ZIP is
	 * present.
	 */
	public static final String TYPE_AUTH_SALE = "ES";

	public static final String TYPE_AUTH_SALE_AVS = "EV";

	public static final String TYPE_AUTH_AVS = "AV";
	public static final String TYPE_DEPOSIT = "DS";
	public static final String TYPE_CREDIT = "CR";
	
	// corresponding Check Transaction types, prefixed with "D"

	public static final String TYPE_CHECK_VERIFY = "DV";
	/**
	 * Check debits and credits use the D-prefixed types.
	 */
	public static final String TYPE_CHECK_DEBIT = "DD";
	public static final String TYPE_CHECK_CREDIT = "DC";
	
  // Electronic Check sub-types

	public static final String EC_TYPE_WEB = "WEB";
	/**
	 * EchoGateway only ever sends PPD as the check payment type.
	 */
	public static final String EC_TYPE_PREARRANGED = "PPD";
	public static final String EC_TYPE_TELEPHONE = "TEL";
	
}
