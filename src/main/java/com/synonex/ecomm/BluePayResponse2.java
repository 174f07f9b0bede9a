package com.synonex.ecomm;

import java.util.StringTokenizer;

/**
 * The BluePayResponse class handles returning response information from the BluePay processor.
 * 
 *
 * @see GatewayResponseBase
*/
public class BluePayResponse2 extends GatewayResponseBase
{

	protected String responseBody = "";

    /**
	 * Constructor for responses from BluePay
	 * 
	 * @param _responseBody<code>String</code> from the BluePay server
	 * @see com.synonex.ecomm.GatewayResponseBase
    */
	public BluePayResponse2(String _responseBody)
	{
		super(_responseBody + "<BR>");
		responseBody = getResponse();
        
		processResponse();
	}

	/**
	 * Extract the redirect URL from the response header.
	 *
	 * @param _responseBody<code>String</code> from the BluePay server
    */

	String extractRedirectUrl(String _responseBody)
	{
		String redirectFound = "Location:";

		try
		{
			// Look for a redirect in the response header
			int hpos = _responseBody.indexOf(redirectFound);

			int rpos = -1;
			String fullDoc = null;

			if (hpos > 0)
			{
				// Extract the variables from the redirect URL
				String fullDocChop = _responseBody.substring(hpos + 2);

				rpos = fullDocChop.indexOf("?");

				if (rpos == -1)
					return null;

				String fullDocQM = fullDocChop.substring(rpos + 1);
				int fullDocQM_EOL = fullDocQM.indexOf("\r");

				fullDoc = fullDocQM.substring(0, fullDocQM_EOL);
				return fullDoc;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}


	/**
	 * Process the redirect URL from the BluePay server
	*/


	protected void processResponse()
	{
		try
		{
            String resultVal = "";
            String approvalVal = "";
            String AvsVal = "";
            String MissingVal = "";
            String rrnVal = "";
			String[] temp_array = new String[2];
			StringTokenizer temp_pair = null;
			StringTokenizer firstCommas = null;

            //Chop off approval+2

            int approvalPos = responseBody.indexOf("Location:");

            String fullDocChop = responseBody.substring(approvalPos+2);

	        // Chop off QM+1 of fullDocChop

            int fullDocQMPos = fullDocChop.indexOf("?");
            String fullDocQM = fullDocChop.substring(fullDocQMPos + 1);

	        // Find the first "\r" which should be located at the end of the line
            int doubleComma = fullDocQM.indexOf("\r");

	        // End of Location Line Found

	        if (doubleComma != -1)
				firstCommas = new StringTokenizer(fullDocQM.substring(0, doubleComma), "&");

			else
			{
                setResponse("Unknown Error returned from server: " + fullDocChop);
				setResultCode(3);
				return;
			}

            // Parse each variable and put it in an array
            while (firstCommas.hasMoreTokens())
            {
                //Grab the token
            	String value = firstCommas.nextToken();
            	//Each token has the format variable=value
				temp_pair = new StringTokenizer(value, "=");
				temp_array[0] = temp_pair.nextToken();
               	temp_array[1] = temp_pair.hasMoreTokens() ? temp_pair.nextToken() : "";

               	//Take off equal sign where array element 0=variablename, 1=value

               	if((temp_array[0].equalsIgnoreCase("RESULT")) && (temp_array[1].equalsIgnoreCase("APPROVED")))
                   	resultVal = "APPROVED";

               	if((temp_array[0].equalsIgnoreCase("RESULT")) && (temp_array[1].equalsIgnoreCase("DECLINED")))
					resultVal = "DECLINED";

                if((temp_array[0].equalsIgnoreCase("RESULT")) && (temp_array[1].equalsIgnoreCase("MISSING")))
					resultVal = "MISSING";

                if((temp_array[0].equalsIgnoreCase("RESULT")) && (temp_array[1].equalsIgnoreCase("ERROR")))
					resultVal = "ERROR";

               	if(temp_array[0].equalsIgnoreCase("APPROVALCODE"))
                   	approvalVal = temp_array[1];

                if(temp_array[0].equalsIgnoreCase("AVS"))
					AvsVal = temp_array[1];

                if(temp_array[0].equalsIgnoreCase("RRNO"))
					rrnVal = temp_array[1];

                if(temp_array[0].equalsIgnoreCase("MISSING"))
					MissingVal = temp_array[1];

            } // End of Parsing Loop


            // Fill out the response data fields

            if (resultVal.equalsIgnoreCase("APPROVED"))
            {
                setResponse("Approved");
	        	setResultCode(1);
		        setApprovalCode(approvalVal);
		        setAvsCode(AvsVal);
		        setReferenceId(rrnVal);
				return;
            }
            else if (resultVal.equalsIgnoreCase("DECLINED"))
            {
                setResponse("Declined");
                setResultCode(2);
				setReferenceId(rrnVal);
                return;
            }
			else if ((resultVal.equalsIgnoreCase("MISSING")) || (resultVal.equalsIgnoreCase("ERROR")))
			{
				setResponse("issing Parameter: " + MissingVal);
                setResultCode(3);
                return;

			}
        }
        catch(Exception e)
        {
            System.out.println("While parsing " + "BluePay" + " response: " + e.getMessage());
        }
    }

	public String getValue(String _name)
	{
		// Look for the named value in the response
		int startPairPos     = responseBody.indexOf(_name);
		int endPairPos       = -1;
		String returnValue   = null;
		
		if(startPairPos >= 0)
		{
		    endPairPos = responseBody.indexOf("<BR>", startPairPos);

			if(endPairPos > startPairPos)
			{
				returnValue = responseBody.substring((responseBody.indexOf( "=", startPairPos ) + 1), endPairPos);
				System.out.println(">> BluePay Response Value: " + returnValue);
			}
		}
		
		return returnValue;
	}

	/**
	* Returns the displayable name of this gateway
	* 
	* @return The name of this gateway
	*/
	public String toString() { return "BluePay Response";	}
}
