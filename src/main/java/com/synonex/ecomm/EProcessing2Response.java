package com.synonex.ecomm;

import java.util.StringTokenizer;

/**
 *  Processes a response from the EProcessing2 Gateway transaction
 *
 * @see PaymentResponse
 */
public class EProcessing2Response extends PaymentResponse {
    protected String fRespString = "";

    /**
     *  Constructor for EProcessing2Response
     *
     * @see PaymentResponse
     */
    public EProcessing2Response(String theResponse) {
        fRespString=theResponse;
        parse();
    }

    /**
     *  Protected method takes a response string and implements the abstract
     *  methods of PaymentResponse
     */
    protected void parse() {
        String respString=null;
        try {
            String result=null;
            String avs=null;
            String cvv=null;

            String emsg = "ERROR: eProcessing2Response received null response!";
            if (fRespString == null) {
                System.out.println(emsg);
                setResponseCode(3);
                setResponseText(emsg);
                return;
            }

            //
            // Strip a leading <html><body> wrapper and anything after the next tag
            //
           int marker = fRespString.indexOf("<html><body>");
           if (marker >=0) {
                fRespString = fRespString.substring(marker + 12);
                int bracket = fRespString.indexOf("<");
                if (bracket >=0) {
                    fRespString = fRespString.substring(0,bracket);
                }
           }
            //
            // The response is a comma separated list of quoted values:
            // result, AVS code, CVV code. The result starts with
            // Y (approved), N (not approved), E (error) or U (indeterminate).
            //
            StringTokenizer st = new StringTokenizer(fRespString,",",false);
            if (st.hasMoreTokens()) {
                respString = unquoteString(st.nextToken());
            }
            if (st.hasMoreTokens()) {
                avs = unquoteString(st.nextToken());
            }
            if (st.hasMoreTokens()) {
                cvv = unquoteString(st.nextToken());
            }

            if (respString == null) {
                System.out.println(emsg+" after initial processing..."+fRespString);
                setResponseCode(3);
                setResponseText(emsg);
                return;
            }

            //<=-set the text to everything remaining
            if (respString != null) setResponseText(respString.substring(1));
			if (avs != null) {
                setAvsCode(avs);
            }
			if (cvv != null)  {
                setExtraResponse("CVV2",cvv);
            }

            switch (respString.charAt(0)) {
                case 'Y': setResponseCode(1);
                          setBankApprovalCode(respString.substring(1));
                          break;
                case 'N': setResponseCode(2);
                          setBankApprovalCode(respString.substring(1));
                          break;
                case 'E': setResponseCode(3);
                          break;
                case 'U': setResponseCode(3);
                          break;

                default : setResponseCode(3);
                          setResponseText("Unknown result code recieved in eProcessing2 module: "+respString);
                          break;
            }
        } catch (Exception e) {
            System.out.println("While parsing EProcessing2 response: "+e.getMessage());  
            e.printStackTrace();
        }
    }

    private String unquoteString(String input) {
        if (input==null) return null;
        if (input.charAt(0)=='"') input=input.substring(1);
        if (input.charAt(input.length()-1)=='"') input=input.substring(0,input.length()-1);
        return input;
    }


    /**
     *  Returns the name of the Response type
     *
     * @return    a String representation of the Response type
     */
    public String toString() {
        return "EProcessing2 Response";
    }

}
