/*
 * Parses a comma-separated gateway reply into the result fields of GatewayResponseBase. The
 * constructor stores the raw text and runs processResponse at once. processResponse strips an HTML
 * wrapper and splits the rest into auth, AVS and CVV2 tokens. It removes their quotes with
 * stripQuotes and picks the result code from the first character of the auth token.
 */
package com.synonex.ecomm;

import java.util.StringTokenizer;

public class EProcessing2Response2 extends GatewayResponseBase
{
	protected String responseText = "";

public EProcessing2Response2(String responseText)
{
	this.responseText = responseText;
	
	processResponse();
}
protected void processResponse() 
{
	// Exceptions here are only printed, so any result fields already set keep their values.
	try
	{
		//<html><body>"Y0790JV1H42","N","M"</html></body>
		String autoResponse = null;
		String avsResponse = null;
		String cvv2Response = null;
		String defaultText = "ERROR: eProcessing2Response received null response!";
		
		if (responseText == null)
		{
			System.out.println(defaultText);
			setResultCode(3);
			setResponse(defaultText);
			
			return;
		}
		
		String text = null;
				
		//strip off leading <html><body> and everything from the next tag on
		if (responseText.indexOf("<html><body>") >= 0)
		{
			// 12 is the length of "<html><body>", so this cut starts just after the marker,
			// wherever it sits in the text.
			responseText = responseText.substring(responseText.indexOf("<html><body>") + 12);
			int idx = responseText.indexOf("<");
			
			if (idx >= 0)
				responseText = responseText.substring(0, idx);
		}
		
		// The sample above traces as auth token Y0790JV1H42, AVS code N and CVV2 extra value M.
		// The approval code becomes 0790JV1H42 and the result code 1. A missing later token just
		// leaves the AVS code or CVV2 value unset.
		StringTokenizer toks = new StringTokenizer(responseText, ",", false);
		
		if (toks.hasMoreTokens())
			autoResponse = stripQuotes(toks.nextToken());
		
		if (toks.hasMoreTokens())
			avsResponse = stripQuotes(toks.nextToken());
		
		if (toks.hasMoreTokens())
			cvv2Response = stripQuotes(toks.nextToken());

		if (autoResponse == null)
		{
			System.out.println(defaultText + " after initial processing..." + responseText);
			setResultCode(3);
			setResponse(defaultText);
		
			return;
		}
		
		if (autoResponse != null) setResponse(autoResponse.substring(1));
		
		if (avsResponse != null)
			setAvsCode(avsResponse);
		
		if (cvv2Response != null)
			setExtraResponse("CVV2", cvv2Response);
		
		// Y gives result code 1, N gives 2, and U, E or any other letter gives 3. Only the
		// unknown-letter case replaces the response text with an error message.
		switch (autoResponse.charAt(0))
		{
			case 'Y':
				setResultCode(1);
				setApprovalCode(autoResponse.substring(1));
				break;
			case 'N':
				setResultCode(2);
				setApprovalCode(autoResponse.substring(1));
				break;
			case 'U':
			case 'E':
				setResultCode(3);
				break;
			default:
				text = "Unknown result code recieved in eProcessing2 module: " + autoResponse;
				setResultCode(3);
				setResponse(text);
				break;			
		}		
	}
	catch (Exception e)
	{
		System.out.println("While parsing EProcessing2 response: " + e.getMessage());
		e.printStackTrace();
	}
}

/**
 * Removes at most one double quote from each end, so "N" becomes N and an unquoted token comes
 * back unchanged.
 */
private String stripQuotes(String str)
{
	if (str == null)
		return null;

	//Strip off leading quotes, if present
	if (str.charAt(0) == '\"')
		str = str.substring(1);

	//Strip off trailing quotes, if present			
	if (str.charAt(str.length() - 1) == '\"')
		str = str.substring(0,str.length() - 1);

	return str;		
}

public String toString()
{
	return "EProcessing2 Response";
}
}
