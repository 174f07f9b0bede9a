/*
 * Parses a gateway reply made of NAME=value fields separated by <BR> into the inherited
 * PaymentResponse fields. The constructor appends a closing <BR>, copies the response text into
 * fRespString and then calls parse(), which reads each value through getResponse().
 */
package com.synonex.ecomm;

public class IongateResponse extends PaymentResponse implements IongateConstants
{

	protected	String	fRespString	=	"";
	
	public IongateResponse(String retString)
	{
		super(retString + "<BR>");

		fRespString	=	this.getResponseText();
		
		parse();
	}

	// BR delimited
	protected void parse()
	{
		String tmpS = "";

		try
		{ 
			tmpS	=	getResponse(IongateConstants.RESP_RESPONSECODE);
			String replyError = getResponse(IongateConstants.RESP_AUTHRESPONSE);
			String errorCode = getResponse(IongateConstants.RESP_REPLYCODE);
			
			// Got something
			if (tmpS != null && !tmpS.equals(""))
			{
				// The result is code 1 for "AA", 2 for any other non-empty code, and 3 when
				// RESPONSECODE is missing or empty.
				if (tmpS.equals(IongateConstants.RESPONSECODE_APPROVAL))	// approved
				{
					setResponseCode(1);
					setBankApprovalCode(getResponse(IongateConstants.RESP_APPROVALCODE));	
					tmpS	=	getResponse(IongateConstants.RESP_AVSRESPONSE);
					if (tmpS != null)
					{
						if (tmpS.equals("\r\t")) tmpS = "";
						setAvsCode(tmpS);
					}
				}
				else	// declined
				{
					setResponseCode(2);
				}
			}
			else
			{
				setResponseCode(3);
			}
			setResponseText(replyError);
			// A non-numeric REPLYCODE throws NumberFormatException, which is caught and printed,
			// leaving the subcode unset.
			if (errorCode != null && !errorCode.equals(""))
				setResponseSubcode(Integer.parseInt(errorCode));
		}
		catch (Exception e)
		{
			System.out.println("While parsing Iongate response: "+e.getMessage());
		}
	}
	
	public String getResponse(String param){
	
		String return_value = null;
		
		// Takes the first occurrence of the name anywhere in the text and returns what lies
		// between the next "=" and the next <BR>. In "<BR>REPLYCODE=400<BR>", "REPLYCODE" gives
		// "400"; a missing name gives null.
		int index1 = fRespString.indexOf(param);
		int index2 = -1;
		// only need to start search after param string
		
		if (index1 >= 0)
		{
			index2 = fRespString.indexOf("<BR>",index1);
			if (index2 > index1)
				return_value = fRespString.substring(fRespString.indexOf("=",index1)+1,index2);
		}
		else
		{
			return return_value;	// null
		}
	
		return(return_value);
	
	}
	
	public String toString()
	{
		return "Iongate Response";
	}
	
}
