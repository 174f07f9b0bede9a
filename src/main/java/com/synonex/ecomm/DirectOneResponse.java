/*
 * Parses a line-separated body of name=value pairs, from the DirectOne card gateway or from
 * DirectOneGateway.createErrorResponse, into the common PaymentResponse fields. The String
 * constructor stores the body, logs it line by line when debugging, then calls parse(), so the
 * fields are set as soon as the object exists. setError is shared with DirectOneDebitResponse,
 * which parses a different format with its own method.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * Parses a DirectOne response into members for storing those values used to 
 * forward the response/error to the caller. 
 */
public class DirectOneResponse extends PaymentResponse
	implements DirectOneConstants
{    	
	/**
	 * Raw body kept for parsing and for the debug dump; empty when the no-argument constructor is
	 * used.
	 */
	protected String fRespString = "";

	public DirectOneResponse()
	{
	}    
	
	public DirectOneResponse(String respString)
	{
		fRespString = respString;
		if (FMPluginBroker._debug)
                   dumpDirectOneResponse(fRespString);
		
		parse();
	}

	/**
	 * Marks the response as an error (code 3) with the given text and reason code; both parsers
	 * call it when input cannot be handled.
	 */
	protected void setError(int statusCode, String statusDesc)
	{
		FMPluginBroker.debug(this, "setError called");
		// 3 = error
		setResponseCode(3);
		setResponseText(statusDesc);
		setResponseReasonCode(statusCode);
	}
	
	/**
	 * Logs each line of fRespString prefixed with >>. A read failure is ignored because this is
	 * only diagnostic output.
	 */
	private void dumpDirectOneResponse(String resp)
	{
		String line = "";
		BufferedReader reader = new BufferedReader(new StringReader(fRespString));
		try
		{
			while ((line = reader.readLine()) != null)
			{
				FMPluginBroker.debug(this, ">> " + line);
			}
		}
		catch(java.io.IOException ioe)
		{}
	}
	
	protected void parse()
	{
		String line = null;
		
		BufferedReader reader = new BufferedReader(new StringReader(fRespString));
		String val = "";
		try
		{
			String name = "";
			String value = "";
			boolean responseTextFound = false;
			try
			{
				// read the values and parse the response to determine how to report it.
				// Read lines separated by CRLF until done.
				// Response codes: 1 = approved, 2 = declined, 3 = error.
				while ((line = reader.readLine()) != null)
				{
					// A line without = gives idx -1, so substring throws. The outer catch then
					// reports a plug-in error, overwriting codes set from earlier lines. Names
					// match case-insensitively, and a repeated name overwrites the earlier value.
					int idx = line.indexOf('=');
					name = line.substring(0, idx);
					value = line.substring(idx + 1);

                    if (name.equalsIgnoreCase(DO_SUMMARY_CODE))
                    {
                        // Summary codes map 0 to approved (1), 1 and 2 to declined (2), and 3 to
                        // error (3); for example, summary_code=1 gives response code 2.
                        if(value.equals("0"))
						{
							this.setResponseCode(1);
						}
						else if(value.equals("1"))
						{
							this.setResponseCode(2);
						}
						else if(value.equals("2"))
						{
							this.setResponseCode(2);
						}
						else if(value.equals("3"))
						{
							this.setResponseCode(3);
						}
						else
						{
							this.setResponseText("Unrecognized Summary Response code: " + value);
							this.setResponseCode(3);
						}
                    }
                    else if(name.equalsIgnoreCase(DO_RESPONSE_CODE))
                    {
                        // A non-integer response_code throws NumberFormatException, which the
                        // outer catch reports as a plug-in error.
                        this.setResponseSubcode(Integer.parseInt(value));
                    }
                    else if(name.equalsIgnoreCase(DO_RESPONSE_TEXT))
                    {
                        this.setResponseText(value);
						responseTextFound = true;
                    }
                    else if(name.equalsIgnoreCase(DO_PAYMENT_NUMBER))
                    {
                        this.setTransactionId(value);
                    }
                    else if(name.equalsIgnoreCase(DO_PAYMENT_REFERENCE))
                    {
						// The payment reference is not used.
                    }
                    else if(name.equalsIgnoreCase(DO_BANK_REFERENCE))
                    {
                        this.setBankApprovalCode(value);
                    }
				}
				// No AVS code is taken from the response.
				this.setAvsCode("N/A");
				// An empty body leaves the loop at once and still reaches this default text.
				if (!responseTextFound)
					this.setResponseText("No response text returned. Check the input parameters");
			}
			catch(IOException ioex)
			{
				String text = "IO Exception while scanning DirectOne transaction response";
				setError(0, text);
				System.out.println(text);
				System.out.println(ioex.getMessage());
			}
		}
		catch(Exception e)
		{
			System.out.println("While parsing DirectOne response: " + e.getMessage());
			setError(0, "Plug-in Error: " + e.getMessage());
		}
	}
	
	public String toString()
	{
		return "DirectOne Response";
	}
}
