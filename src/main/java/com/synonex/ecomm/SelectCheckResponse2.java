package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * Implements the GatewayResponseBase class for a transaction
 * processed by the SelectCheck gateway.
 * <P>
 * @see SelectCheckGateway2
 **/
public class SelectCheckResponse2 extends GatewayResponseBase implements IonGateParams
{
	/**
	 * Constructor
	 * Takes a raw response string made of key=value lines, which
	 * the base constructor hands to processResponse().
	 * @param sRawResponse raw response string from the SelectCheck server,
	 * one key=value pair per line.
	 */
	public SelectCheckResponse2(String sRawResponse)
	{
		super(sRawResponse);
	}

	/**
	 * Set the result code to ERROR(3) and the response string
	 * to an error code and text.
	 **/
	private void setError(int reasonCode, String message)
	{
		setResultCode(3);
		setResponse(message);
		setStatusCode(reasonCode);
	}

	/**
	 * Parse the response string from the SelectCheck server.
	 * The response string format is a series of key=value
	 * lines; only keys starting with "ret_" are used.
	 */
	protected void processResponse()
	{
		BufferedReader bufRead = new BufferedReader(new StringReader(getResponse()));
		String line = "";
		// The text is only what the reply's fields give, not the raw reply.
		setResponse("");

		String msg = null;
		boolean pass = false;
		try
		{
			// read each key=value pair
			boolean isValid=false;
			while ((line = bufRead.readLine()) != null) {
				if( FMPluginBroker._debug )
					FMPluginBroker.debug(this, ">> " + line);
				// Only lines beginning with "ret_" count. Any such line marks the response valid,
				// even when its key is not one handled below.
				if(line.startsWith("ret_")){
					isValid = true;

					// A "ret_" line without '=' gives index -1, so substring throws. The general
					// catch then reports it as a plug-in error.
					int index = line.indexOf('=');
					String token2 = line.substring(0, index);
					String value2 = line.substring(index + 1);

					// Values other than "true" or "false" leave the result code unchanged.
					if(token2.equalsIgnoreCase(RET_SUCCESS_FIELD)){
						if (value2.equalsIgnoreCase("true")) {
							setResultCode(1);
							pass = true;
						}else if(value2.equalsIgnoreCase("false")){
							setResultCode(2);
						}
					} else if(token2.equalsIgnoreCase(RET_CONFIRMATION_FIELD)){
						setReferenceId(value2);
					} else if(token2.equalsIgnoreCase(RET_REASON_FIELD)){
						// An empty reason becomes "Transaction approved" only if a
						// ret_Success=true line came earlier in the response.
						if(! value2.equals("")){
							setResponse(value2);
						}else if(pass){
							setResponse("Transaction approved");
						}
					}else if(token2.equalsIgnoreCase(RET_RAW_VERIFICATION_FIELD)){
						setApprovalCode(value2);
					}
				}
			}
			// This gateway returns no AVS result.
			setAvsCode("N/A");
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
