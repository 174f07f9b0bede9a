package com.synonex.ecomm;

/**
 * Represents a response from the Iongate server.
 */
public class IongateResponse2 extends GatewayResponseBase implements ResponseFieldNames {

    /**
     * Raw body of the response, as received from the server; used to process parsed values
     */
    protected String body = "";

    /**
     * <p>Constructor; accepts the raw response as an argument; passes it, terminated with
     * <code>&lt;BR&gt;</code>, to the <code>GatewayResponseBase</code> super constructor, then
     * calls <code>processResponse</code> so that the response is parsed into convenient
     * instance variables for use by client applications.
     * </p>
     * @param gatewayresponse - the complete raw response from the IonGate server
     */
    public IongateResponse2(String gatewayresponse) {
        // Appending "<BR>" gives the last key=value pair a terminator, so findValue can find the
        // end of the final value too.
        super(gatewayresponse + "<BR>");
        body = getResponse();
        processResponse();
    }

    /**
     * <p>Processes raw response, and sets instance variables for retrieval
     * </p>
     * <p>Depending on the type of transaction performed, data may or may not be present
     * in the raw response from IonGate; appropriate checks are performed.
     * </p>
     */
    protected void processResponse() {
        try {

            // Each field may be absent, in which case findValue returns null; the checks below
            // rely on that.
            String responsecode = findValue("RESPONSECODE");
            String authresponse = findValue("AUTHRESPONSE");
            String replycode    = findValue("REPLYCODE");

            // result codes: 1 = approved, 2 = declined, 3 = error
            if (responsecode != null && responsecode.equals("") == false) {
                // Only "AA" counts as approved. Any other non-empty code is a decline, and a
                // missing or empty code is an error.
                if (responsecode.equals("AA")) {
                    setResultCode(1);

                    setApprovalCode(findValue("APPROVALCODE"));
                    String avsresponse = findValue("AVSRESPONSE");

                    if (avsresponse != null) {
                        // a bare CR/TAB value means no AVS result
                        if (avsresponse.equals("\r\t"))
                            avsresponse = "";
                        setAvsCode(avsresponse);
                    }
                } else
                    setResultCode(2);
            } else {
                setResultCode(3);
            }

            setResponse(authresponse);

            // The reason code is set only when REPLYCODE is present. A non-numeric value throws,
            // and the catch below keeps every value set before it.
            if (replycode != null && !replycode.equals(""))
                setReasonCode (Integer.parseInt(replycode));

        } catch (Exception ex) {
            // Parse failures are only printed. The result code and any other values already set
            // stay in place.
            System.out.println("While parsing Iongate response: " + ex.getMessage());
        }
    }

    /**
     * Extracts values from the raw iongate response buffer
     * @param key -- the value to look for, such as <code>RESPONSECODE</code> or <code>APPROVALCODE</code>
     * @return A <code>String</code> representing the value; if the <code>key</code> is not
     * found in the raw response, it returns <code>null</code>
     */

    public String findValue(String key) {
        String ret = null;

        int pos1 = body.indexOf(key);

        int pos2 = -1;

        if (pos1 >= 0) {
            pos2 = body.indexOf("<BR>", pos1);
            if (pos2 > pos1) {
                // "+1" below to skip past the equal  sign
                ret =  body.substring (body.indexOf("=", pos1) + 1, pos2);
            }
        }
        return ret;
    }

    /**
     * Self-identification for debugging purposes
     */
    public String toString() {
        return "Iongate Response";
    }
}
