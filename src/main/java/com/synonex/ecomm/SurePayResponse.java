/*
 * Reads a SurePay XML reply by plain string search and fills the result fields of
 * GatewayResponseBase. The constructor logs the raw text when debugging is on and runs
 * processResponse. That method cuts out the pp.authresponse part with extractAuthResponse, reads
 * attributes with getAttribute and message text with extractErrorText, and sets result code 1, 2
 * or 3. An exception, including one thrown for a missing pp.authresponse or transaction id, ends
 * in reportError with status code 0.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

public class SurePayResponse extends GatewayResponseBase
{
	protected String responseText = "";

public SurePayResponse()
{
	super();
}

public SurePayResponse(String responseText)
{
	this.responseText = responseText;
	
	if (FMPluginBroker._debug)
		logResponse(this.responseText);
	
	processResponse();
}
public void reportError(int errorCode, String errorText)
{
	setResultCode(3);
	setResponse(errorText);
	setStatusCode(errorCode);
}
private void logResponse(String response)
{
	FMPluginBroker.debug(this, responseText);
}
protected void processResponse()
{
	try
	{
		int approvalCode = 1;
		
		//Sample response:
		//<?xml version="1.0"?><pp.response version="1.0" collection="ppauths"><pp.auths><pp.authresult errors="0" total="0.00" authonly="false"/></pp.auths></pp.response>
		//<?xml version="1.0"?><pp.response version="1.0" collection="ppauths"><pp.auths><pp.authresult errors="1" total="0.00" authonly="false"/><pp.authresponse failure="true" customerid="12345678" action="ACC"/></pp.auths></pp.response>
		
		//Extract the part of the raw response we're interested in (if msg is of type ppauths)
		String authResp = extractAuthResponse(responseText);
		
		if (authResp == null)
			throw new Exception("Failed to locate <pp.authresponse>: " + responseText);

		FMPluginBroker.debug(this, "SurePay: " + authResp);
		
		// A missing failure attribute counts as false. Boolean.valueOf accepts true in any letter
		// case and treats every other value as false.
		String val = getAttribute("failure",authResp);

		if (val == null) val = "false";
		
		boolean failed = Boolean.valueOf(val).booleanValue();
		
		FMPluginBroker.debug(this,"SurePay: transaction failed? = " + val);
	
		//Extract error text (if present)
		String errorText = extractErrorText(authResp);

		if (errorText != null)
			FMPluginBroker.debug(this,"SurePay: error text = " + errorText);
		else
			errorText = "";
		
		String authStatus = getAttribute("authstatus",authResp);
		
		// A DCL authstatus clears the failure flag, so a decline takes the second branch and gets
		// result code 2 with its transaction id rather than result code 3.
		if (authStatus != null)
			if (authStatus.equalsIgnoreCase("DCL"))
				failed = false;
		
		String sgTransactionId = getAttribute("transactionid",authResp);
		
		FMPluginBroker.debug(this,"SurePay: transaction ID = " + sgTransactionId);
		
		// A failure without DCL sets result code 3 with the error text as the response. The
		// transaction id is kept only if present.
		if (failed)
		{
			setResponse(errorText);
			setResultCode(3);

			if (sgTransactionId != null)
				setReferenceId(sgTransactionId);
		}
		else
		{		
			if (sgTransactionId == null)
				throw new Exception("Failed to locate transaction ID in response XML");

			FMPluginBroker.debug(this,"SurePay: authstatus = " + authStatus);
			
			String authCode = getAttribute("authcode",authResp);
			
			FMPluginBroker.debug(this,"SurePay: authcode = " + authCode);
			
			String avs = getAttribute("avs",authResp);

			FMPluginBroker.debug(this,"SurePay: avs = " + avs);
			
			String cvv2result = getAttribute("cvv2result",authResp);
			
			FMPluginBroker.debug(this,"SurePay: cvv2result = " + cvv2result);
			
			// AUTH gives result 1 and the text "Authorized", so cvv2result="M" gives "Authorized
			// [CVV2: M]". DCL keeps the error text as the response, and any other status gives
			// result 3.
			if (authStatus.equalsIgnoreCase("DCL"))
			{
				approvalCode = 2;
			}
			else if (authStatus.equalsIgnoreCase("AUTH"))
			{
				approvalCode = 1;
				errorText = "Authorized";
				
				if (cvv2result != null)
					errorText += " [CVV2: " + cvv2result + "]";
			}
			else 
				approvalCode = 3;

			setResultCode(approvalCode);
			
			setResponse(errorText);
			setReferenceId(sgTransactionId);

			// An absent authcode, avs or cvv2result is stored as an empty string.
			if (authCode == null) authCode = "";
			setApprovalCode(authCode);
			
			if (avs == null) avs = "";
			setAvsCode(avs);
			
			if (cvv2result == null) cvv2result = "";
			setExtraResponse("CVV2", cvv2result);
		}
	}
	catch(Exception e)
	{
		System.out.println("While parsing SurePay response: " + e.getMessage());
		
		reportError(0,"Plug-in Error: " + e.getMessage());
	}
}

/**
 * Returns null when the text holds "/>" anywhere, as with a self-closing pp.authresponse.
 * Otherwise it returns the text between the first '>' and the closing pp.authresponse tag.
 */
private String extractErrorText(String authResp) throws Exception
{
/*	
	<?xml version="1.0"?>
	   <pp.response version="1.0" collection="ppauths">
	      <pp.auths>
	         <pp.authresult errors="0" total="0.00" authonly="false" />
	         <pp.authresponse failure="true" message="...." />
	      </pp.auths>
	   </pp.response>
*/
	int pos;
	int pos2;
	try
	{
		//Short-circuit if no message
		if (authResp.indexOf("/>") >= 0)
			return null;
		
		pos = authResp.indexOf('>');

		if (pos < 0)
			return null;
		
		pos2 = authResp.indexOf("</" + "pp.authresponse" + ">", pos);
	}
	catch (Exception e)
	{
		System.out.println("Error extracting XML Error string: " + authResp);
		e.printStackTrace();
		throw e;
	}
	
	return authResp.substring(pos+1,pos2);
}

/**
 * Finds the first occurrence of name=" and returns everything up to the next double quote, so
 * failure in the sample gives true. Returns null when the attribute is absent.
 */
private String getAttribute(String attrName, String authResponse) throws Exception
{
	String fullName = attrName + "=\"";
	int startPos;
	int endPos;
	
	try
	{
		startPos = authResponse.indexOf(fullName);
		
		if (startPos < 0)
			return null;
			
		endPos = authResponse.indexOf('\"',startPos + fullName.length());
	}
	catch (Exception e)
	{
		System.out.println("Error extracting XML attribute: " + attrName);
		e.printStackTrace();
		throw e;
	}
	
	return authResponse.substring(startPos + fullName.length(), endPos);
}

/**
 * Returns the text from <pp.authresponse up to </pp.response>, including the closing pp.auths tag.
 * Without that element, it falls back to the content of a bare <pp.response> tag with no
 * attributes. It throws when that tag's closing tag is missing and returns null when neither tag
 * is found.
 */
private String extractAuthResponse(String responseText) throws Exception
{
	int startPos = 0, endPos = 0;
	
	//<pp.response version="1.0" collection="ppauths">
	final String PRE_TOKEN = "<pp.authresponse";
	startPos = responseText.indexOf(PRE_TOKEN);

	if (startPos < 0)
	{
		//	<pp.response version="1.0" collection="ppauths">
		final String SHORT_PRE_TOKEN = "<pp.response>";
		final String POST_TOKEN = "</pp.response>";
		startPos = responseText.indexOf(SHORT_PRE_TOKEN);
		
		if (startPos >= 0)
		{
			int endValueCheck = responseText.indexOf(POST_TOKEN);
			
			if (endValueCheck > 0)
				return responseText.substring(startPos + SHORT_PRE_TOKEN.length(), endValueCheck);
			else
				throw new Exception("parsing error");
		}
		else
		{
			return null;
		}
	}
	else
	{
		endPos = responseText.indexOf("</pp.response>");		
		return responseText.substring(startPos,endPos);
	}
}
public String toString()
{
	return "SurePay Response";
}
}
