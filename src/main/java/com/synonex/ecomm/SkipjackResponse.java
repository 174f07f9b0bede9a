package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements the PaymentResponse class for a generic e-commerce transaction 
 * with the Skipjack HTML service.
 * <P>
 * @see PaymentGateway 
 **/
public class SkipjackResponse extends PaymentResponse
{
	/**
	 * Holds the raw response string from the Skipjack gateway.
	 *
	 */
	private String RawResponse = null;
	
	// components of the Skipjack transaction response string.
	private String Status = null;
	private String ResponseText = null;
	private String Authorization = null;
	private String TransactionId = null;
	private String AvsMatch = null;
	private String CvvMatch = null;
	private String TicketCode = null;
	
	/**
	 * Constructor.
	 * Accept an HTTP response string from Skipjack
	 * in the quoted CSV format.
	 * @param respString HTTP response string from the Skipjack services
	 */
	public SkipjackResponse(String respString)
	{
		// Parsing happens at construction. errorResponse() relies on this to produce a finished
		// response object.
		RawResponse = respString;
		debug(this, "Raw Response: " + respString);
		parse();
	}
	
	/**
	 * Parse the response string from the Skipjack server 
	 * into the PayResponse object.
	 * The response string is a quoted CSV header line
	 * followed by a quoted CSV value line.
	 */
	protected void parse()
	{
		try {
			
			// The raw text and ERROR are preset, so any failure reports an error rather than
			// leaving the fields unset.
			this.setResponseText(RawResponse);
			this.setResponseCode(3);
			String isApproved, returnCode;
			String cvv2ResponseCode;
			
			// map the response fields by name
			Hashtable respTable = mapResponse(RawResponse);
			// get just the approved and return codes first
			isApproved = (String)(respTable.get("szIsApproved"));
			returnCode = (String)(respTable.get("szReturnCode"));
			// A missing szIsApproved field throws NullPointerException, and the outer catch turns
			// it into an error response.
			if (isApproved.equals("1")) {
				String AVSResponseCode = (String)(respTable.get("szAVSResponseCode"));
				cvv2ResponseCode = (String)(respTable.get("szCVV2ResponseCode"));
				// The code is set to APPROVED before the AVS and CVV2 fields are read. If either
				// field is absent, the outer catch overrides this with ERROR.
				setResponseCode(1);
				this.setResponseText("Approved");
				this.setBankApprovalCode((String)(respTable.get("szAuthorizationResponseCode")));
				
				if( !AVSResponseCode.equals("") )
					setAvsCode(AVSResponseCode + "; " + (String)(respTable.get("szAVSResponseMessage")) );
				if( !cvv2ResponseCode.equals("") )
					setExtraResponse("CVV2", cvv2ResponseCode + "; " + (String)(respTable.get("szCVV2ResponseMessage")));
			} 
			else if (isApproved.equals("-1"))	{ 
				// error
				setResponseCode(3);
				this.setResponseText( 
				 (String)(respTable.get("szAuthorizationDeclinedMessage")) ); 
				try {
					// The return code becomes the subcode. A non-numeric code is only logged, and
					// the subcode is left unset.
					int i = Integer.parseInt(returnCode);
					setResponseSubcode(i);
				} catch (java.lang.NumberFormatException e) {
					FMPluginBroker.debug(this, "Error parsing return code, "+
						returnCode+"; "+e.getMessage());
				}
			}
			else { 
				// Every szIsApproved value other than "1" and "-1" is treated as a decline.
				setResponseCode(2);
				String tmpText = (String)(respTable.get("szAuthorizationDeclinedMessage"));
				// A decline without its own message falls back to the text table keyed by the
				// return code.
				if (tmpText == null || tmpText.length() ==0){
					tmpText = getReturnMessage(returnCode);  
				}
				this.setResponseText(tmpText); 
				try {
					int i = Integer.parseInt(returnCode);
					setResponseSubcode(i);
				} catch (java.lang.NumberFormatException e) {
					FMPluginBroker.debug(this, "Error parsing return code, "+
						returnCode+"; "+e.getMessage());
				}
			}
			 
			// Without szTransactionFileName the transaction ID is set to an empty string. This
			// line is not reached if an earlier step threw.
			String t = (String)(respTable.get("szTransactionFileName"));
			if( t == null ) {
				t = "";
			}
			setTransactionId(t);
		
		} catch (Exception e) {  
			e.printStackTrace();
			setResponseCode(3);
			setResponseText("Error parsing Skipjack response: " + e.getMessage());
		} 
	}
	
	/**
	 * Retrieve error messages based on Skipjack return codes.
	 */
	private String getReturnMessage(String returnCode){
		try{

			int code = Integer.parseInt(returnCode);
			switch (code){
			case -95:
				return "Pos_error_Voice_Authorizations_Not_Allowed - Invalid Field Entry"; 
			case -94:
				return "Pos_error_Blind_Credits_Failed - Invalid Field Entry"; 
			case -93:
				return "Pos_error_Blind_Credits_Not_Allowed - Invalid Field Entry"; 
			case -92:
				return "Pos_error_Error_Approval_Code - Invalid Field Entry"; 
			case -91:
				return "Pos_error_CVV2 - Invalid Field Entry"; 
			case -84:
				return "Pos error duplicate ordernumber Thank You for your Order"; 
			case -83:
				return "Error length shipto phone - Invalid Field Entry"; 
			case -82:
				return "Error length customer state - Invalid Field Entry"; 
			case -81:
				return "Error length customer location - Invalid Field Entry"; 
			case -80:
				return "Error length shipto customer name - Invalid Field Entry"; 
			case -79:
				return "Error length customer name - Invalid Field Entry"; 
			case -69:
				return "Error empty state - Invalid Field Entry"; 
			case -68:
				return "Error empty city - Invalid Field Entry"; 
			case -67:
				return "Error empty street address - Invalid Field Entry"; 
			case -66:
				return "Error empty email - Invalid Field Entry"; 
			case -65:
				return "Error empty name - Invalid Field Entry"; 
			case -64:
				return "Error invalid phone number - Invalid Field Entry"; 
			case -62:
				return "Error length order string - Invalid Field Entry"; 
			case -61:
				return "Error length shipto state - Invalid Field Entry"; 
			case -60:
				return "Error length state - Invalid Field Entry"; 
			case -59:
				return "Error length location - Invalid Field Entry"; 
			case -58:
				return "Error length name - Invalid Field Entry"; 
			case -57:
				return "Error length transaction amount - Invalid Field Entry"; 
			case -56:
				return "Error length shipto street address - Invalid Field Entry"; 
			case -55:
				return "Error length street address - Invalid Field Entry"; 
			case -54:
				return "Error length account number date - Invalid Field Entry"; 
			case -53:
				return "Error length expiration date - Invalid Field Entry"; 
			case -52:
				return "Error length shipto zip code - Invalid Field Entry"; 
			case -51:
				return "Error length zip code Invalid Field Entry"; 
			case -39:
				return "Error length serial number - Invalid Field Entry"; 
			case -37:
				return "Error failed communication System Failure"; 
			case -35:
				return "Error invalid credit card number - Invalid Credit Card"; 
			case 1:
				return "Success [Valid Data]"; 
			}
			
			// Unlisted numeric codes still yield text that includes the code. Non-numeric codes
			// are handled in the catch below.
			return "Unknown response code Response Code: " + returnCode;
			
		}catch(NumberFormatException e){
			return "Number Format Exception in return code: "+ returnCode;
		}
		
	}


	/** 
	 * Parse the response into a hashtable accessible by field name.
	 * The first line holds the field names, the second line the values.
	 */
	private Hashtable mapResponse(String response) throws ResponseParseException
	{
		Hashtable t = new Hashtable();
		
		BufferedReader dataReader = null;
		String[] head, body;
		int i;
		
		if( response == null )
			throw new ResponseParseException("Null response string in mapResponse()");
		
		// connect to the response string
		try {
			dataReader = new BufferedReader( new StringReader(response) );
			// open and read the response: the csv header string and the body line
			head = responseLineToArray( dataReader.readLine() );
			body = responseLineToArray( dataReader.readLine() );
		} catch (IOException e) {
			throw(new ResponseParseException(e.getMessage()));
		}
		
		// each header field is paired with the value in the same column.
		for(i=0; i<head.length; i++){
			FMPluginBroker.debug(this, "==> "+head[i]+" = "+body[i]);
			t.put(head[i], body[i]);
		}
		
		// return the table of response fields.
		return t;
	}
	
	/**
	 * Parse a double quoted CSV array into a plain old String array
	 * Doesn't deal with escaped quotes or binary data. 
	 * @return Array of string Elements from the CSV line
	 */
	private String[] responseLineToArray(String csvLine)
	{
		char[] raw = csvLine.toCharArray();
		int i;
		Vector tmp = new Vector();
		int cur_field_start = 0;
		int k;
		
		k=0;
		
		// Characters outside quotes, such as the commas, are skipped. Each quoted pair yields one
		// field, so "1","","abc" gives [1, "", abc].
		for( i=0; i < raw.length; i++ ) {
			if( raw[i] == '"' ) {
				// found a token, not an empty field
				cur_field_start = i+1;
				k=0;
				// now count how many charact are between this and the next double quote.
				while( (raw[++i] != '"') && (i < 2000) ) k++;
				
				// k now contains the length of the field, offset at cur_field_start.
				// add the field
				if( k == 0) {
					tmp.add( "" );
				} else {
					tmp.add( new String(raw, cur_field_start, k) );
				}
				
				FMPluginBroker.debug(this, "PARSER: " + (String)tmp.lastElement()); 
				// now i is after the next double quote and should be pointing at the comma delim
				i++;
			}
		}
		
		String[] retArray = new String[tmp.size()];
		tmp.copyInto(retArray);
		return retArray;
	}
	
	/**
	 * Translate Skipjack transaction status code to one of APPROVED(1), DECLINED(2)
	 * or ERROR(3).
	 * @param skipjackCode Skipjack status code: 1=Success; 0=Failure; D=Duplicate; T=Test (approved)
	 * @return APPROVED, DECLINED or ERROR
	 */
	private int translateStatusCode(String skipjackCode)
	{
		if( skipjackCode.equalsIgnoreCase("1") ||
			skipjackCode.equalsIgnoreCase("T") ) {
			return 1;
		} else if( skipjackCode.equalsIgnoreCase("0")) {
			return 2;
		} else if( skipjackCode.equalsIgnoreCase("D")) {
			return 2;
		} else {
			return 3;
		}
	}
	
	/**
	 * Translate the single digit AVS code 
	 * into a verbose string format for printing out on the POS receipt.
	 * @param avsCode A digit character
	 * @return verbose translation of the AVS code character. Returns "unknown code" or 
	 * "Parse Error" if parsing problems occurred.
	 */
	private String translateAvsCode(char avsCode)
	{
		String code = String.valueOf(avsCode);
		int avsCodeInt;
		String s = "";
		
		try {
			avsCodeInt = Integer.parseInt(code);
			switch (avsCodeInt)	{
			case 0:
				s = "Not Supported";
				break;
			case 1:
				s = "Not Checked";
				break;
			case 2:
				s = "Matched";
				break;
			case 4:
				s = "Not Matched";
				break;
			case 8:
				s = "Partially Matched";
				break;
			default:
				s = "unknown code";
				break;
			}
		} catch (NumberFormatException e) {
			FMPluginBroker.debug(this, e.toString() + " while translatingAvsCode.");
			s = "Parse Error";
		}
		return s;
	}

	/** return the String "SkipJack_Resp" */
	public String toString()
	{
		return "SkipJack_Resp";
	}
}
