/*
 * Names the fields IongateResponse looks up in a gateway reply and the response codes it compares
 * against; interface fields like these are implicitly final.
 */
package com.synonex.ecomm;

/**
 * IONgate response data parsing depends on this string table.
 */
public interface IongateConstants {
	public static String RESP_APPROVALCODE = "APPROVALCODE";
	public static String RESP_REPLYCODE = "REPLYCODE";
	public static String RESP_RESPONSECODE = "RESPONSECODE";
	public static String RESP_TRANDATE = "TRANSDATE";
	public static String RESP_TRANSTIME = "TRANSTIME";		
	public static String RESP_AVSRESPONSE = "AVSRESPONSE";
	public static String RESP_AUTHRESPONSE = "AUTHRESPONSE";
	public static String RESP_CVV2RESPONSE = "CVV2RESPONSE";
	
	/**
	 * IongateResponse.parse() compares only against "AA"; the six constants that share "ND" cannot
	 * be told apart from a reply code alone.
	 */
	public static String RESPONSECODE_APPROVAL = "AA";
	public static String RESPONSECODE_TAKECARD = "NC";
	public static String RESPONSECODE_NOT_ON_FILE = "ND";
	public static String RESPONSECODE_EXPIRED_CARD = "ND";
	public static String RESPONSECODE_EXCEEDS_BAL = "ND";
	public static String RESPONSECODE_DECLINED = "ND";
	public static String RESPONSECODE_AMOUNT_ERR = "ND";
	public static String RESPONSECODE_DECLINED_CVV2 = "ND";
	
	public static String RESPONSE_CALL_AUTH_CENTER = "NR";
}
