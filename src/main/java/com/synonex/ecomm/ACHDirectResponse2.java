package com.synonex.ecomm;

import java.util.StringTokenizer;

/**
 * Parses the key/value response returned by the ACHDirect gateway.
 */
public class ACHDirectResponse2 extends GatewayResponseBase implements StatusCodes {

    /**
     * Raw body of the response, as received from the server; only for debugging, and processing
     */
    protected String body = "";

    /**
     * <p>Constructor; accepts the raw response as an argument; passes raw response to the
     * <code>GatewayResponseBase</code> super constructor, then parses the contents for use here;
     * next it calls <code>processResponse</code> so that the response is parsed into convenient
     * instance variables for use by client applications.
     * </p>
     * @param localResponse - the complete raw response from ACHDirect
     */
    public ACHDirectResponse2 (String localResponse) {
        super(localResponse);
        // Kept for processResponse, which splits it into lines.
        body = localResponse;
        processResponse();
    }

    /**
     * Processes the raw response; this is the essential code.
     */
    protected void processResponse() {
        try {
            String refId         = null;
            String authcode      = null;
            String responseCode  = null;
            String errorText     = null;
            String avsCode       = null;

            // Pairs are separated by CR. Consecutive CRs yield no empty tokens.
            StringTokenizer tokens = new StringTokenizer (body, "\r", false);
            String token;
            String key = null;
            String val = null;
            int idx = -1;

            while (tokens.hasMoreTokens()) {

                token = tokens.nextToken();
                System.out.println("Next token = " + token);

                // "endofdata" in any case ends parsing, and lines after it are ignored.
                if (token.equalsIgnoreCase("endofdata"))
                    break;

                // validate the response to get the appropriate value just after the
                // equal sign; e.g., "ActivityId=foobardfs-d-d23r"
                idx = token.indexOf('=');
                // Skips lines with no "=" as well as lines starting with "=", since an empty key
                // cannot match any field.
                if (idx <= 0) {
                    System.out.println("No equal sign found while parsing ACHDirect response values: " + token);
                    continue;
                } else {
                    try {
                        // The key ends at the first "=", so the value may itself contain "="; e.g.
                        // "pg_trace_number=A=B" gives "A=B".
                        key = token.substring(0,idx);
                        val = token.substring(idx+1);
                    }
                    catch (Exception ee) {
                        System.out.println("Caught exception at key/val location: " + ee.toString ());
                        ee.printStackTrace ();
                    }
                }

                // Keys are matched without regard to case, but the response type is compared
                // case-sensitively. An unrecognized type leaves the result code unchanged, and
                // unrecognized keys are ignored.
                if (key.equalsIgnoreCase("pg_response_type")) {
                    // result codes: 1 = approved, 2 = declined, 3 = error
                    if (val.equals("A")) {
                        setResultCode(1);

                    } else if (val.equals("E")) {
                        setResultCode(3);

                    } else if (val.equals("D")) {     // declined
                        setResultCode(2);
                    }

                } else if (key.equalsIgnoreCase("pg_response_code")) {
                    // kept to qualify the following response description
                    responseCode = val;

                } else if (key.equalsIgnoreCase("pg_response_description")) {
                    try {                   
                        // A prefix is added only if pg_response_code appeared earlier in the body.
                        // If it comes later, the description is used unchanged. E.g. code "F01"
                        // with "card_number" gives "Missing Field(s): card_number".
                        if (responseCode != null) {
                            if (responseCode.equals("F01")) {
                                errorText = "Missing Field(s): " + val;
                            } else if (responseCode.equals("F05")) {
                                errorText = "Duplicate field(s) sent: " + val;
                            } else if (responseCode.equals("F07")) {
                                errorText = "Conflicting field(s) sent: " + val;
                            } else {
                                errorText = val;
                            }
                        } else {
                            errorText = val;
                        }
                        setResponse(errorText);

                    } catch (Exception ee) {
                        System.out.println("Caught exception parsing pg_response_description: " + ee);
                        ee.printStackTrace ();
                    }

                } else if (key.equalsIgnoreCase("pg_authorization_code")) {
                    authcode = val;
                    setApprovalCode(authcode);

                } else if (key.equalsIgnoreCase("pg_trace_number")) {
                    refId = val;
                    setReferenceId(refId);

                } else if (key.equalsIgnoreCase("pg_avs_result")) {

                    avsCode = val;
                    setAvsCode(avsCode);
                }
            }

        } catch (Exception ex) {
            System.out.println("While parsing ACHDirect response: " + ex.getMessage());
            ex.printStackTrace ();
        }
    }

    /**
     * Gateway name identification
     * @return A String representation of the class
     */
    public String toString() {
        return "ACHDirect Response";
    }

}
