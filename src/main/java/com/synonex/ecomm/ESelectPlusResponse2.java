package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;
import app.payment.TransactionResponse2;

/**
 * <p>The <code>ESelectPlusResponse2</code> class derives from
 * <code>GatewayResponseBase</code> and represents a response from the ESelectPlus interface.
 * </p>
 */
public class ESelectPlusResponse2 extends GatewayResponseBase {

    TransactionResponse2 response3 = null;

    
    /**
     * Sets nothing here; values stay at whatever the base class provides.
     */
    public ESelectPlusResponse2 ()
    {

    }
    /**
     * <p>Constructor that preserves the raw response text and marks the response as an error
     * </p>
     */
     public ESelectPlusResponse2 (String localResponse) {
        // Used for local failures; the text is kept as the response and the result is always 3
        // (error).
        super(localResponse);
        FMPluginBroker.debug(this, "RAW RESULTS FOLLOW:");
        FMPluginBroker.debug(this, localResponse);
        setResponse(localResponse);
        setResultCode(3);
     }

     public ESelectPlusResponse2(TransactionResponse2 resp1)
     {
        // response3 must be assigned before logResponse and processResponse, because both read it.
        this.response3    = resp1;
        logResponse();
        processResponse();
     }

     /**
      * If debugging has been set for the application, dump the gateway response
      * attributes
      */
     void logResponse() {

        TransactionResponse2 resp = response3;

        if (FMPluginBroker._debug == false)
            return;

        FMPluginBroker.debug(this, "Resp Code: " + resp.getResponseCode ());
        FMPluginBroker.debug(this, "Msg: " + resp.getMessage ());
        FMPluginBroker.debug(this, "RefNum: " + resp.getReferenceNum ());
        FMPluginBroker.debug(this, "TxnNumber = " + resp.getTransId ());
        FMPluginBroker.debug(this, "Auth code: " + resp.getAuthCode ());
        FMPluginBroker.debug(this, "Complete = " + resp.getComplete());
        FMPluginBroker.debug(this, "TransDate = " + resp.getTransDate());
        FMPluginBroker.debug(this, "TransTime = " + resp.getTransTime());
        FMPluginBroker.debug(this, "Ticket = " + resp.getTicket());
        FMPluginBroker.debug(this, "TimedOut = " + resp.getTimedOut());
    }

    /**
     * Parses the response object returned by the gateway
     */
    public void processResponse() {
        // result codes: 1 = approved, 2 = declined, 3 = error
        try {
            // Without a gateway object there is nothing to parse, so this reports an error
            // instead.
            if (response3 == null) {
                setResponse("Error: no response received from E-Select-Plus gateway");
                setResultCode(3);
                FMPluginBroker.debug(this, "No response object found!");
                return;
            }

            setResponse(response3.getMessage());

            String rcode = response3.getResponseCode();

            // Server reached and transaction processed:
            if (response3.getComplete().equalsIgnoreCase("true")) {
                // need to convert to a numeric reason code; a non-numeric
                // code leaves the default of 5000
                int code = 5000;

                try {
                    // e.g. "027" gives 27, which is approved; "051" gives 51, which is declined; a
                    // non-numeric code keeps 5000 and is declined.
                    code = Integer.parseInt(rcode);
                }
                catch (NumberFormatException ne3) {
                    String msg = "Error converting eMatters rcode to int: " + rcode;
                    System.out.println(msg);
                }
                // The same number is used as both the status code and the reason code.
                setStatusCode(code);
                setReasonCode(code);

                // codes 0 through 49 are approved; 50 and above are declined
                if (code >= 50)
                    setResultCode(2);
                else
                    setResultCode(1);

                setApprovalCode(response3.getAuthCode());
                setIsoCode(response3.getIso());
                setReferenceId(response3.getTransId());
                setCaptureReferenceId(response3.getReferenceNum());

            } else {
                 if (response3.getTimedOut() .equalsIgnoreCase("true")) {
                    setResultCode(3);
                } else {
                    setResultCode(3);
                }
            }
        } catch (Exception ex) {
            // Any failure replaces the response text with the exception message and marks the
            // result as an error.
            String msg = "Exception while parsing response: " + ex.getMessage();
            System.out.println(msg);
            setResponse(msg);
            setResultCode(3);
        }
     }

     /**
      * Gateway name identification
      */
        public String toString() {
        return "E-Select-Plus Resp.";
     }
}
