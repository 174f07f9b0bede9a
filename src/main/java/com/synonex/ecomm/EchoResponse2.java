/*
 * Turns a tagged Echo gateway reply into the result fields of GatewayResponseBase. The constructor
 * keeps the raw text and calls processResponse. That method first checks for a CCAUTH_ERROR tag,
 * then requires the echotype1 and echotype3 blocks, then branches on the status letter inside
 * echotype3. Decline texts come from a properties table held in a static field, loaded on first
 * use and shared by all instances. Error paths go through reportError, which sets result code 3
 * with status code -1 or -2.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

public class EchoResponse2 extends GatewayResponseBase implements SecCodes
{
	/**
	 * Tag names passed to extractTag. The two echotype names are looked up in the whole reply, and
	 * the other keys inside the echotype3 block.
	 */
	private final String echoType1Field = "echotype1";
	private final String echoType3Field = "echotype3";
	private final String authCodeKey = "auth_code";
	private final String declineCodeKey = "decline_code";
	private final String avsResultKey = "avs_result";
	private final String echoReferenceKey = "echo_reference";
	private final String orderNumberKey = "order_number";
	private final String statusKey = "status";
	
	private final String approvedCode = "G";
	private final String declinedCode = "D";
	private final String cancelledCode = "C";
	private final String timeoutCode = "T";
	private final String rejectedCode = "R";
	
	public static final String ORDER_NUMBER_KEY = "EchoOrderNumber";
	public static final String ORIGINAL_AMOUNT_KEY = "EchoOriginalAmount";
	public static final String CCAUTH_ERROR_KEY = "CCAUTH_ERROR";
	
	private static Properties responseStrings = null;
	
	protected String responseText = "";

/**
 * Leaves responseText empty and runs no parsing, so no result field is set here.
 */
public EchoResponse2()
{
	super();
}

public EchoResponse2(String responseText)
{
	this.responseText = responseText;

	processResponse();
}
public void reportError(int errorCode, String errorText)
{
	setResultCode(3);
	setResponse(errorText);
	setStatusCode(errorCode);
}
private void logLines(String response)
{
	BufferedReader br = new BufferedReader(new StringReader(responseText));

	String message = "";
	try
	{
		while ((message = br.readLine()) != null)
		{
			FMPluginBroker.debug(this, ">> " + message);
		}
	}
	catch (IOException e)
	{
	}
}
protected void processResponse()
{
	try
	{
		String declineValue = null;
		
		String text = null;
		
		// If the table cannot be loaded, an empty Properties is kept. Every decline lookup below
		// then falls back to its default text instead of failing, and no reload is tried later.
		if (responseStrings == null)
		{
			responseStrings = loadProperties("com/synonex/ecomm/EchoRespStrings.properties");
			if (responseStrings == null)
			{
				responseStrings = new Properties();
				FMPluginBroker.debug(this, "EchoRespStrings.properties failed to load [this is not serious, but should be reported to the vendor.]");				
			}
		}
		
		// A CCAUTH_ERROR tag takes precedence over everything else and ends parsing with status
		// code -2.
		String ccAuthErrorText = extractTag(responseText,CCAUTH_ERROR_KEY);
		
		if (ccAuthErrorText != null)
		{
			reportError(-2, ccAuthErrorText);
			return;
		}
		
		String echoType3Text = extractTag(responseText, echoType3Field);
		String echoType1Text = extractTag(responseText, echoType1Field);
				
		if (echoType1Text == null)
		{
			reportError(-1, "ECHOTYPE1 data not found in Echo response");
			return;
		}

		if (echoType3Text == null)
		{
			reportError(-1, "ECHOTYPE3 data not found in Echo response");
			return;
		}
								
		FMPluginBroker.debug(this, "Echo-3 response: " + echoType3Text);
		FMPluginBroker.debug(this, "Echo-1 response: " + echoType1Text);
		
		if (echoType3Text == null)
		{
			reportError(-2, "Missing ECHOTYPE3 response data");
			return;
		}
		
		String status = extractTag(echoType3Text, statusKey);			
		FMPluginBroker.debug(this, "Echo Response Status: " + status);

		if (status.equalsIgnoreCase(approvedCode))
		{
			//SAMPLE INPUT: auth_code>VI05417</auth_code><echo_reference>2497689</echo_reference><order_number>BR857535</order_number><avs_result>UNKNOWN</avs_result></ECHOTYPE3><RES_ID>ET2_11</RES_ID><RESPONSE CATEGORY="approved"
			setResultCode(1);
			setResponse("Approved");
			setApprovalCode(extractTag(echoType3Text, authCodeKey));
			setReferenceId(extractTag(echoType3Text, echoReferenceKey));
			
			String orderNo = extractTag(echoType3Text, orderNumberKey);
			
			if (orderNo != null) setExtraResponse(ORDER_NUMBER_KEY, orderNo);
			
			setAvsCode(extractTag(echoType3Text, avsResultKey));
		}			
		else if (status.equalsIgnoreCase(declinedCode))
		{
			// Zeros are trimmed before the lookup. For example, decline_code 0005 becomes 5, and
			// the response reads "Transaction declined; " plus the table entry for key 5 or
			// "Decline/Err code: 5". A code that is not a number passes trimZeros unchanged.
			// Integer.parseInt then lands in the outer catch, which reports status -1.
			declineValue = extractTag(echoType3Text, declineCodeKey);
			
			if (declineValue != null)
			{
				declineValue = trimZeros(declineValue);
			}
			
			setResultCode(2);
	
			if (declineValue != null)
			{
				setResponse("Transaction declined; " +
					responseStrings.getProperty(declineValue, "Decline/Err code: " + declineValue));
				setReasonCode(Integer.parseInt(declineValue));
			}
		}
		else if (status.equalsIgnoreCase(cancelledCode))
		{
			//SAMPLE INPUT: auth_code>VI05417</auth_code><echo_reference>2497689</echo_reference><order_number>BR857535</order_number><avs_result>UNKNOWN</avs_result></ECHOTYPE3><RES_ID>ET2_11</RES_ID><RESPONSE CATEGORY="approved"
			setResultCode(1);
			setResponse("Cancelled");
			setApprovalCode(extractTag(echoType3Text, authCodeKey));
			setReferenceId(extractTag(echoType3Text, echoReferenceKey));
			
			String orderNo = extractTag(echoType3Text, orderNumberKey);
			
			if (orderNo != null) setExtraResponse(ORDER_NUMBER_KEY, orderNo);
			
			String avsResult = extractTag(echoType3Text, avsResultKey);
			
			if (avsResult != null)
				setAvsCode(avsResult);
		}			
		else if (status.equalsIgnoreCase(timeoutCode))
		{
			//SAMPLE INPUT: ...T ERROR="<host-response>68</host-response>" /></ECHOTYPE3>...
			declineValue = extractTag(echoType3Text, declineCodeKey);
			
			setResultCode(3);
	
			if (declineValue != null)
			{
				setResponse("Timeout waiting for host computer; Decline/Err code: " + declineValue);
				setReasonCode(Integer.parseInt(declineValue));
			}
		}
		else if (!status.equalsIgnoreCase(rejectedCode)) //We don't handle rejections from ECHO
		{			
			System.out.println("**Unknown Echo response status: " + status);
			reportError(-2, "Unknown Echo response status: " + status);
			return;
		}
	}
	catch (Exception e)
	{
		e.printStackTrace();
		reportError(-1,"Internal error while parsing Echo response. Please report this to the Vendor. [" + e.getMessage() + "]");
	}
}

/**
 * Normalises a numeric code by a round trip through Integer.parseInt, so 0012 becomes 12. Input
 * that does not parse is only logged and returned as given.
 */
private String trimZeros(String code)
{
	try
	{
		code = String.valueOf(Integer.parseInt(code));
	}
	catch (NumberFormatException nfe)
	{
		FMPluginBroker.debug(this, "Error in trimZeros");
	}
	
	return code;
}

public String toString()
{
	return "EchoResponse";
}
}
