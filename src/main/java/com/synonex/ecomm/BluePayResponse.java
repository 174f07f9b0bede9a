package com.synonex.ecomm;

import java.util.StringTokenizer;

/**
 * Parses the response from the BluePay gateway.
 */
public class BluePayResponse extends PaymentResponse 
{
    protected String fRespString = "";
    public BluePayResponse(String rawResponse)
    {
        super(rawResponse+"<BR>");
        fRespString = this.getResponseText();
	parse();
    }

    String extractLocationHeader(String rawData) {
	try {
	    int index = rawData.indexOf("Location:");
            if(index>0)
	    {
                index+=2;
                rawData = rawData.substring(index);
                index = rawData.indexOf("?");
                
		if(index!=-1) {
                    rawData = rawData.substring(index+1);
		    index = rawData.indexOf("\r");
                    rawData = rawData.substring(0, index);
                    return rawData;
                    }
                else                
                    return null;
	    }
	}
	catch(Exception e) {
	    e.printStackTrace();
        }
	return null;
    }

    /** 
     * parse the tokens we actually need, downplay unimportant ones.
     */
    protected void parse()
    { 
        String        line;
        String        response = "";
        String        code = "";
        String        avs = "";
        String        missing = "";
        String        rrno = "";
        String				rawResponse = fRespString;
        String        afterLocation;
        StringTokenizer st        = null;
        StringTokenizer key       = null;
        int            start      = 0;
        String[]      temp       = new String[2];
        try { 
		start = rawResponse.indexOf("Location:");
		rawResponse = rawResponse.substring(start+2);
		afterLocation = rawResponse;
		start = rawResponse.indexOf("?");
		rawResponse = rawResponse.substring(start+1);
            	start = rawResponse.indexOf("\r");
		if(start!= -1)
		{
            	rawResponse = rawResponse.substring(0, start);
		st = new StringTokenizer(rawResponse, "&");
           	while (st.hasMoreTokens())
           	{
                    line = st.nextToken();
                    key = new StringTokenizer(line,"=");
                    temp[0] = key.nextToken();
                    temp[1] = key.hasMoreTokens() ? key.nextToken() : "";
                    if(temp[0].equalsIgnoreCase("RESULT")) {
                    	if(temp[1].equalsIgnoreCase("APPROVED"))
                        	response = "APPROVED";
                    	if(temp[1].equalsIgnoreCase("DECLINED"))
                            response = "DECLINED";
                    	if(temp[1].equalsIgnoreCase("MISSING"))
                            response = "MISSING";
                    	if(temp[1].equalsIgnoreCase("ERROR"))
                            response = "ERROR";
                    }
                    if(temp[0].equalsIgnoreCase("APPROVALCODE"))
                    	code = temp[1];
                    if(temp[0].equalsIgnoreCase("AVS"))
                    	avs = temp[1];
                    if(temp[0].equalsIgnoreCase("RRNO"))
                    	rrno = temp[1];
                    if(temp[0].equalsIgnoreCase("MISSING"))
                    	missing = temp[1];
                }

                if (response.equalsIgnoreCase("APPROVED")) {
                    this.setResponseText("Approved");
		    this.setResponseCode(1);	// Approved
		    this.setBankApprovalCode(code);
		    this.setAvsCode(avs);
		    this.setTransactionId(rrno);
		}
                else if (response.equalsIgnoreCase("DECLINED")) {
		    this.setResponseText("Declined");
		    this.setResponseCode(2); 	// Declined
		    this.setTransactionId(rrno);
		}
                else if (response.equalsIgnoreCase("MISSING") || response.equalsIgnoreCase("ERROR")) {
		    this.setResponseText("issing Parameter: "+missing);
		    this.setResponseCode(3);  	// Error
                }
	    }
	    else
	    {
	        String tmp = "Unknown Error returned from server: "+afterLocation;
		this.setResponseText(tmp);
		this.setResponseCode(3);  	// Error
	    }
	}
	catch (Exception ff) {
        	System.out.println("While parsing BluePay response: "+ff.getMessage());
        }
    }

    /** 
     * returns the given response param
     */
    public String getResponse(String strParam)
    {
        String strResponse = null;
        int e, start;
        start = fRespString.indexOf(strParam);
        if (start>=0)
        {
            e = fRespString.indexOf("<BR>",start);
            if (e>start)
            {
                // isolate parameter value
                strResponse = fRespString.substring(fRespString.indexOf("=",start)+1,e);
                System.out.println(">> BluePay Response Value: "+strResponse);
            }
        }
        // return
        return strResponse;
    }

    /**
     * For debugging.
     */
    public String toString()
    {
        return "BluePay Response";
    }
}
