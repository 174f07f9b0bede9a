package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * Implements the PaymentResponse class for a transaction
 * processed by the SelectCheck gateway.
 * <P>
 * @see PaymentGateway
 **/
public class SelectCheckResponse extends PaymentResponse implements SelectCheckConstants
{
	/**
	 * Holds the raw response string from the SelectCheck gateway.
	 * This string is parsed by the parse() method after 
	 * the transaction is processed by the gateway.
	 * @see #parse
	 */
	protected String fRespString = "";
	
	/**
	 * No-arg constructor
	 *
	 **/
	public SelectCheckResponse()
	{	
	}
	
	/**
	 * Constructor
	 * Takes a raw response string made of key=value lines.
	 * This string is parsed by the parse() method.
	 * @param sRawResponse raw response string from the SelectCheck server,
	 * one key=value pair per line.
	 * @see #parse
	 */
	public SelectCheckResponse(String sRawResponse)
	{
		// The raw string is stored before parse() runs, because parse() reads fRespString rather
		// than a parameter.
		fRespString = sRawResponse;
		if( FMPluginBroker._debug )
		{
			dumpSelectCheckResponse (fRespString);
		}
		// Parsing happens at construction. The no-arg constructor skips it and leaves the fields
		// at their defaults.
		parse();
	}
	
	/**
	 * Set the response code to ERROR(3) and the response string 
	 * to an error code and text.
	 *
	 * @param reasonCode  Numerical error code
	 * @param message  Error message string
	 **/
	public void setError(int reasonCode, String message)
	{
		// 3 is the ERROR response code.
		setResponseCode(3);
		setResponseText(message);
		setResponseReasonCode(reasonCode);
	}
	
	/**
	 * Dump the raw SelectCheck response for human readable viewing
	 * Helper method for debugging.
	 */
	private void dumpSelectCheckResponse (String sRespString)
	{
		BufferedReader bufRead = new BufferedReader(new StringReader(fRespString));
		String line = "";
		try { 
			while ((line = bufRead.readLine()) != null)
				FMPluginBroker.debug(this, ">> " + line);
		} catch( IOException e) { 
		}
	}
	
	/**
	 * Parse the response string from the SelectCheck server 
	 * into an PaymentResponse object.
	 * The response string format is a series of key=value
	 * lines; only keys starting with "ret_" are used.
	 */
	protected void parse()
	{
		BufferedReader bufRead = new BufferedReader(new StringReader(fRespString));
		String line = "";
		
		String msg = null;
		boolean pass = false;
		try
		{
			// read each key=value pair
			boolean isValid=false;
			while ((line = bufRead.readLine()) != null) {
				// Only lines beginning with "ret_" count. Any such line marks the response valid,
				// even when its key is not one handled below.
				if(line.startsWith("ret_")){
					isValid = true;

					// A "ret_" line without '=' gives index -1, so substring throws. The general
					// catch then reports it as a plug-in error.
					int index = line.indexOf('=');
					String token2 = line.substring(0, index);
					String value2 = line.substring(index + 1);
					System.out.println("Token: " + token2 + "; Value: " + value2);

					// Values other than "true" or "false" leave the response code unchanged.
					if(token2.equalsIgnoreCase("ret_Success")){
						if (value2.equalsIgnoreCase("true")) {
							setResponseCode(1);
							pass = true;
						}else if(value2.equalsIgnoreCase("false")){
							setResponseCode(2);
						}
					} else if(token2.equalsIgnoreCase("ret_Confirmation")){
						this.setTransactionId(value2);
					} else if(token2.equalsIgnoreCase("ret_Reason")){
						// value2 comes from substring and is never null. An empty reason becomes
						// "Transaction approved" only if a ret_Success=true line came earlier in
						// the response.
						if(value2 != null && ! value2.equals("")){
							this.setResponseText(value2);
						}else{
							if(pass){ 
								setResponseText("Transaction approved");
							}
						}
					}else if(token2.equalsIgnoreCase("ret_RAWVerification")){
						setBankApprovalCode(value2);
					}
				}
			}
			// This gateway returns no AVS result. The IOException and plug-in error paths skip
			// this assignment.
			this.setAvsCode("N/A");
			if(!isValid){
				setError( -1, "Invalid response returned from SelectCheck gateway. Check the input parameters");
			}
		} catch (IOException e) {
			msg = "IO Exception while scanning SelectCheck transaction response";
			setError(0, msg);
			System.out.println(msg);
			System.out.println(e.getMessage());
		} 
		catch (Exception e)
		{
			System.out.println("While parsing SelectCheck response: " +
				e.getMessage());
			setError(0, "Plug-in Error: " + e.getMessage());
		}
	
	}
	
	
	/**
	 * @return String value of Class
	 */
	public String toString()
	{
		return "SelectCheck Response";
	}
}
