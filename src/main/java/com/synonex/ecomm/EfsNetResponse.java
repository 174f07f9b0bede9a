package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 *  Processes a response from an EFSNet Gateway transaction
 *
 *  Accepts key=value pairs separated by ampersands (&amp;), no beginning or ending quotes.
 *
 * @see GatewayResponseBase
 */
public class EfsNetResponse extends GatewayResponseBase {
	protected String fRespString = "";

	/**
	 *  Constructor for EfsNetResponse
	 *
	 * @see GatewayResponseBase
	 */
	public EfsNetResponse(String responseString) {
		fRespString=responseString;
		processResponse(); 
	}

	/**
	 *  Protected method takes a response string and implements the abstract
	 *  methods of GatewayResponseBase
	 */
	protected void processResponse() {
		Hashtable respHash=null;
		int rcode=-1;

		try {
			respHash=hashResponse(fRespString);
			String result=null;
			result=(String)respHash.get("responsecode");
			if (result==null) {
				setResultCode(3);
				setResponse("Missing response from EFSNet gateway.");
				return;
			}
			setResponse((String) respHash.get("resultmessage"));
			setApprovalCode((String) respHash.get("approvalnumber"));
			setReferenceId((String) respHash.get("transactionid"));

			rcode=-1;
			if (result!=null) {
				try {
					rcode=Integer.parseInt(result);
				} catch (NumberFormatException nfe) {
					System.out.println("Error converting EFSNet rcode to int: "+result);
				}
			}
			setReasonCode(rcode);
			setStatusCode(rcode);
			
			if (result.equals("0")) {
				setResultCode(1);
			} else if (result.equals("256")) {
				setResultCode(2);
			} else {
				setResultCode(3);
			}

			if (respHash.get("avsresponsecode")!=null) setAvsCode((String) respHash.get("avsresponsecode"));
			if (respHash.get("cvvresponsecode")!=null) setExtraResponse("CVV2",(String) respHash.get("cvvresponsecode"));
		} catch (Exception e) {
			System.out.println("While parsing EFSNet response: "+e.getMessage());
			e.printStackTrace();
		}
	}

    
	private Hashtable hashResponse(String responseString) {
		if (responseString==null) return null;
        Hashtable h=new Hashtable();
        StringTokenizer tk=new StringTokenizer(responseString.trim(),"&",false);
        int i;

        while (tk.hasMoreTokens()) {
            String aToken=tk.nextToken();
            if (aToken==null) {
                FMPluginBroker.debug(this,"EFSNet hashResponse got null key/value pair!");
                continue;
            }
            i=aToken.indexOf("=");
            String key=null;
			String value=null;
            if (i>0) {
                key=aToken.substring(0,i);
                value=aToken.substring(i+1);
                FMPluginBroker.debug(this,"==> "+key+" = "+value);
                h.put(key.toLowerCase(),value);
            }
        }
        return h;
    }

	/**
	 *  Method 'gets' a tag out of a response string.
	 *
	 * @param  tag  The name of the tag
	 * @return      The tag value
	 */
	String getTag(String str, String tag) {
		if (tag==null) return null;
		if (str==null) return null;
		int startPos=0;
		int endPos=0;
		String theValue=null;
		String searchTag="&"+tag.toLowerCase()+"=";
		String theEnd="&";

		String fullStr="&"+str;
		String lcStr=fullStr.toLowerCase();

		startPos=lcStr.indexOf(searchTag);
		if (startPos>=0) {
			endPos=lcStr.indexOf(theEnd,startPos+searchTag.length());
			if (endPos==-1) {
				//<=-error tag not terminated in response
			} else {
				theValue=fullStr.substring(startPos+searchTag.length(),endPos);
			}
		} else {
			//<=-tag not found in response
			return null;
		}
		return theValue;
	}

	/**
	 *  Returns the name of the Response type
	 *
	 * @return    a String representation of the Response type
	 */
	public String toString() {
		return "EFSNet Response";
	}

}
