package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

/**
 *  Processes a response from an eMatters Gateway transaction
 *
 *  Accepts &amp;key=value=end entries, no beginning or ending quotes.
 *
 * @see PaymentResponse
 */
public class EMattersResponse extends PaymentResponse {
    protected String fRespString = "";

    /**
     *  Constructor for EMattersResponse
     *
     * @see PaymentResponse
     */
    public EMattersResponse(String responseString) {
        fRespString=responseString;
        parse();
    }

    /**
     *  Protected method takes a response string and implements the abstract
     *  methods of PaymentResponse
     */
    protected void parse() {
        String respString=null;
        try {
            respString=fRespString;
            String result=null;
            result=getTag(respString,"response_code");
            if (result==null) {
              setResponseCode(3);
			  if (respString.toLowerCase().indexOf("bank link failure")>=0) {
	              setResponseText("Bank Link Failure.");
			  } else {
	              setResponseText("Failed to parse eMatters response. Response string follows: "+respString);
			  }
              return;
            }
            setResponseText(getTag(respString,"response_text"));
            setBankApprovalCode(getTag(respString,"bank_reference"));
            setTransactionId(getTag(respString,"payment_number"));
            
            result=makeNumeric(getTag(respString,"rcode"));
            int rcode=-1;
            if (result!=null) {
                try {
                    rcode=Integer.parseInt(result);
                } catch (NumberFormatException nfe) {
                    System.out.println("Error converting eMatters rcode to int: "+result);
                }
            }
            setResponseSubcode(rcode);
			FMPluginBroker.debug(this,"Response code: "+rcode);
            switch (rcode) {
                case  0 :
                case  8 : 
                case 709: setResponseCode(1);
                          break;
                          
				case   4 : 
				case   1 : 
				case  31 : 
				case  39 : 
				case  51 : 
				case  91 : 
				case  12 : 
				case  61 :                                                             
				case 816 : 
				case 810 : 
				case 813 : setResponseCode(2); 
                           break; 

                default  : setResponseCode(3); 
                           break; 
            }
        } catch (Exception e) {
            System.out.println("While parsing eMatters response: "+e.getMessage());  
            e.printStackTrace();
        }
    }

    /**
     *  Method gets a tag out of a response string.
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
        String theEnd="=";
        
        String lcStr=str.toLowerCase();
        
        startPos=lcStr.indexOf(searchTag);
        if (startPos>=0) {
            endPos=lcStr.indexOf(theEnd,startPos+searchTag.length());
            if (endPos==-1) {
                //<=-error tag not terminated in response
            } else {
                theValue=str.substring(startPos+searchTag.length(),endPos);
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
        return "eMatters Response";
    }

}
