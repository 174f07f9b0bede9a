/*
 * Turns a gateway reply made of NAME=VALUE pairs joined by "<BR>" into the result, reason,
 * response text, AVS, approval and reference fields of GatewayResponseBase. The String constructor
 * stores the raw text and calls processResponse. processResponse first screens for a generic error
 * page and for a missing response-code marker, reporting either through reportError. Otherwise it
 * uses parseResponseFields to build a table with lowercase keys and maps the numeric response code
 * onto a result code: 1 for complete, 2 for rejected and 3 for error.
 */
package com.synonex.ecomm;

import com.synonex.util.RegexUtils;
import com.synonex.util.UrlCodec;

import java.util.Hashtable;
import java.util.Vector;

/**
 * <H1>Overview</H1> <p>Parses responses from Bank Of America's eStores.
 * The response is a list of NAME=VALUE pairs separated by "&lt;BR&gt;".</p>
 */
public class BofAResponse extends GatewayResponseBase
{
  /**
   * Set as the response text when the reply contains the generic error page marker; it lists the
   * request fields the gateway requires.
   */
  static final String genericErrorMessage = "eStores returned a generic error " +
    "page. Possible causes for this include using an invalid merchant store " +
    "ID, or forgetting to submit all the required fields. The following " +
    "CCAuthorize parameters are required for BofA eStores transactions: " +
    "LOGIN, AMOUNT, ADDRESS, ZIP, COUNTRY (two char ISO 3166 code), EMAIL, " +
    "CARD_NUM, EXP_DATE";

    /**
     * Starts as an empty string, so processResponse on a default-constructed object finds no
     * marker and reports -1 instead of failing on null.
     */
    protected String responseData = "";

    /**
     * Default Constructor.
     */
    public BofAResponse() {

    }

    /**
     * Constructor.
     * @param response the server's response to a BofA HTTP request
     */
    public BofAResponse(String response)
    {
        responseData = response;
        // Parsing happens once, at construction; the base-class setters hold the outcome.
        processResponse();
    }

    /**
     * Handles the processing of protocol errors.
     * @param statusCode a status code to set on this response
     * @param errorMessage an error message to set on this response
     */
    public void reportError(int statusCode, String errorMessage)
    {
        // Result code 3 marks an error; the status code carries the cause, which is -1 for an
        // invalid reply and -2 for the generic error page.
        setResultCode(3);
        setResponse(errorMessage);
        setStatusCode(statusCode);
    }


    protected void processResponse()
    {
        Hashtable responseFields = null;

        // The text is lowercased before the check, so the marker is found in any capitalisation.
        if(responseData.toLowerCase().indexOf("sorry.mart") >= 0) {
            reportError(-2, genericErrorMessage);
            return;
        }

        // This check is case-sensitive and runs before the keys are lowercased; a reply without
        // this exact name is reported as invalid, with the whole reply appended.
        if(responseData.indexOf("IOC_response_code") < 0) {
            reportError(-1, "Invalid response from " +
                         "BofA eStores: " + responseData);
            return;
        }

            //parse response string
        try {
            // Passing true lowercases every key, so all lookups below use lowercase names such as
            // "ioc_response_code".
            responseFields = parseResponseFields(responseData, true);

            String rcStr = ((String)responseFields.get("ioc_response_code"));

            try {
                    // an empty response code would fail to parse,
                    // so treat it as '1'.
                if(rcStr == null || rcStr.length() == 0) rcStr = "1";
                if(rcStr == null) throw new NumberFormatException("Bad BofA response");
                int rc = Integer.parseInt(rcStr);
                String invalidFields = ((String)responseFields.get("ioc_invalid_fields"));
                String reqFields = ((String)responseFields.get("ioc_missing_fields"));

                    // The raw numeric code is kept as the reason code, whichever branch follows.
                    setReasonCode(rc);
                // 0 gives complete (1); 2, 4 and 6 give rejected (2) with the reject description;
                // 1, 3, 5, 7 and any other value give error (3). For example,
                // "ioc_response_code=4" yields result 2 and reason 4.
                switch(rc)
                {
                    case 0:
                        setResultCode(1);
                        setResponse("Transaction Complete");
                        break;
                    case 2: case 4: case 6:
                        setResultCode(2);
                        setResponse((String)responseFields.get("ioc_reject_description"));
                        break;
                    case 1: case 3: case 5: case 7:
                    default:
                        setResultCode(3);
                        String rslt = ((String)responseFields.get("ioc_reject_description"));
                        // A null description becomes "" so the appends below work; the final text
                        // can therefore be empty.
                        if(rslt == null) rslt = "";

                        // When the description mentions an invalid post, a hint about the referrer
                        // URL setting is appended.
                        if(rslt.toLowerCase().indexOf("invalid post") >= 0)
                            rslt += " Check that the REFERRER_URL parameter " +
                                    "matches one of the \"Authorized Web Sites\" " +
                                    "configured at http://manager.bamart.com/. " +
                                    "If using the test merchant login ID \"store_demo\", " +
                                    "send http://www.vendor.example/ as the REFERRER_URL";

                        // The missing-field and invalid-field lists are each appended after " - ",
                        // and only when non-empty. For example, description "Bad" with missing
                        // "ZIP" gives "Bad - ZIP".
                        if(reqFields != null && reqFields.length() > 0)
                            rslt += " - " + reqFields;
                        if(invalidFields != null && invalidFields.length() > 0)
                            rslt += " - " + invalidFields;
                        setResponse(rslt);
                        break;
                }
            }
            catch(NumberFormatException e) {
                    // A non-numeric code such as "abc" gives status -1 with the code in the
                    // message; the return skips the AVS, approval and reference setters.
                    reportError(-1, "Invalid BofA eStores " +
                            "ioc_response_code:" + rcStr);
                    return;
            }

                // These run for every numeric code, errors included; absent keys pass null.
                setAvsCode((String)responseFields.get("ioc_avs_result"));
                setApprovalCode((String)responseFields.get("ioc_authorization_code"));
                setReferenceId((String)responseFields.get("ioc_order_id"));
        } catch(Exception e) {
                // Any other failure is only printed; the response keeps whatever fields were
                // already set.
                System.out.println("While parsing BofA eStores response: " + e.getMessage());
        }
    }

    /**
     * Parses an array of NAME=VALUE responses.
     * @param resp the whole response data as one string, with pairs
     * separated by the string "<BR>"
     * @param lowerCase use all lowercase keys in the hastable
     * @throws GatewayException2 if the response data cannot be split
     * @return An unordered hashtable containing the response name/value pairs
     */
    public Hashtable parseResponseFields(String resp, boolean lowerCase) throws GatewayException2
    {
        // Hashtable keeps no order, and a repeated name replaces the earlier value.
        Hashtable rslt = new Hashtable();
        int nEqIdx;
        String fldData, fldName;
        Vector respFields = null;
        RegexUtils ru = new RegexUtils();

        try {
            // Splits on the literal "<BR>"; any failure is printed and rethrown as
            // GatewayException2 carrying the original message.
            respFields = ru.split(resp, "<BR>");
            if(respFields.size() < 0) throw new GatewayException2("Expected " +
               "<BR> in BofA response data but none found");
        } catch(Exception e) {
               System.out.println("Exception splitting response in " +
                   "BofA eStores: " + e.getMessage());
            throw new GatewayException2(e.getMessage());
        }

        for(int i=0; i<respFields.size(); i++) {
            try {
                fldData = (String)respFields.elementAt(i);
                // Only the first "=" separates name from value, so "A=b=c" yields name "A" and
                // value "b=c". Pieces with no "=" are skipped.
                nEqIdx = fldData.indexOf("=");
                if(nEqIdx < 0) {
                    System.out.println("Equal sign (=) not found");
                    continue;
                }

                fldName = fldData.substring(0, nEqIdx);
                fldData = fldData.substring(nEqIdx + 1);

                // Decoding happens after the split, so an encoded "=" inside a value does not move
                // the split point.
                fldName = UrlCodec.decode(fldName);
                fldData = UrlCodec.decode(fldData);

                // Every decoded pair is printed to standard output.
                System.out.println(fldName+"="+fldData);

                if(lowerCase) rslt.put(fldName.toLowerCase(), fldData);
                else rslt.put(fldName, fldData);
            } catch(Exception e) {
                // A failure on one pair is printed, and the loop continues with the next pair.
                e.printStackTrace();
            }
        }

        return rslt;
    }

    public String toString() {
        return "BofA Response";
    }
}
