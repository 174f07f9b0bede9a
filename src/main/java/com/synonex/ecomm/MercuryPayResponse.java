/*
 * Reads named tags out of an XML-like gateway reply and maps them onto the inherited response
 * setters. The constructor stores the text and runs processResponse immediately. A null reply, or
 * one containing "ERR:", becomes result code 3 with that text as the response. Otherwise &lt; and
 * &gt; are unescaped first, each tag is read through getField, and CmdStatus decides result code
 * 1, 2 or 3. Missing tags read as "", so the setters receive empty strings rather than null.
 */
package com.synonex.ecomm;

import com.synonex.util.RegexUtils;

public class MercuryPayResponse extends GatewayResponseBase {
  protected String rawResponse = "";

  final static String CMD_RESPONSE = "CmdResponse";
  final static String DSIX_RETURN_CODE = "DSIXReturnCode";
  final static String RESPONSE_ORIGIN = "ResponseOrigin";
  final static String CMD_STATUS = "CmdStatus";
  final static String TEXT_RESPONSE = "TextResponse";
  final static String USER_TRACE_DATA = "UserTraceData";
  final static String AUTH_CODE = "AuthCode";
  final static String REF_NO = "RefNo";
  final static String AVS_RESULT = "AVSResult";
  final static String CVV_RESULT = "CVVResult";
  final static String ACQ_REF_DATA = "AcqRefData";
  final static String BANK_RESPONSE_CODE = "BankResponseCode";
  final static String CAPTURE_STATUS = "CaptureStatus";


  public MercuryPayResponse(String rawResponse) {
    this.rawResponse = rawResponse;
    processResponse();
  }

  /**
   * Returns true and records the error when there is one. For example, "ERR: timeout" becomes
   * response "ERR: timeout" with result code 3.
   */
  private boolean hasError(String response) {
    boolean foundError = true;
    if (response == null) {
      setError("Internal Error: null response string!");
    } else if (response.indexOf("ERR:") != -1) {
      setError(response);
    } else {
      foundError = false;
    }
    return foundError;
  }

  protected void processResponse() {
    try {
      if (hasError(rawResponse)) return;
      // The entities must be unescaped before extraction, so that the tags are readable.
      unescapeResponse();
      logDebug(this, "RESPONSE: " + rawResponse);
      String cmdResponse = getField(rawResponse, CMD_RESPONSE);
      String dsixRCode = getField(rawResponse, DSIX_RETURN_CODE);
      String responseOrigin = getField(rawResponse, RESPONSE_ORIGIN);
      String cmdStatus = getField(rawResponse, CMD_STATUS);
      String textResponse = getField(rawResponse, TEXT_RESPONSE);
      String authCode = getField(rawResponse, AUTH_CODE);
      String refNo = getField(rawResponse, REF_NO);
      String avsResult = getField(rawResponse, AVS_RESULT);
      String cvvResult = getField(rawResponse, CVV_RESULT);
      String acqRefData = getField(rawResponse, ACQ_REF_DATA);
      String bankRespCode = getField(rawResponse, BANK_RESPONSE_CODE);
      String captureStatus = getField(rawResponse, CAPTURE_STATUS);
      try {
        setResultCode(toResultCode(cmdStatus));
        try {
          // A DSIXReturnCode that is missing ("") or not numeric leaves the reason code unset,
          // without failing the rest.
          setReasonCode(Integer.parseInt(dsixRCode));
        } catch (NumberFormatException nfe) {
          logDebug(this, "parse exception for " + DSIX_RETURN_CODE);
        }
        // For example, "AP" with return code "000000" gives "AP [000000]".
        setResponse(textResponse + " [" + dsixRCode + "]");
        setApprovalCode(authCode);
        setCaptureReferenceId(refNo);
        // Combines both values, for example "REFNO:12;ACQREF:abc".
        setReferenceId("REFNO:" + refNo + ";ACQREF:" + acqRefData);
        setAvsCode(avsResult);
        setExtraResponse(REF_NO, refNo);
        // getField never returns null, so each of these extras is set, possibly to "".
        if (cvvResult != null) setExtraResponse("CVV2", cvvResult);
        if (cvvResult != null) setExtraResponse("AcquirerReference", acqRefData);
        if (bankRespCode != null) setExtraResponse(BANK_RESPONSE_CODE, bankRespCode);
        if (captureStatus != null) setExtraResponse(CAPTURE_STATUS, captureStatus);
        if (responseOrigin != null) setExtraResponse(RESPONSE_ORIGIN, responseOrigin);

      } catch (Exception e) {
        e.printStackTrace();
        setError("Error setting MercPay response values: " + e.getMessage());
      }
    } catch (Exception e) {
      e.printStackTrace();
      setError("Error during parsing of MercPay response: " + e.getMessage());
    }
    return;
  }

  /**
   * "approved" and "success" give 1 and "declined" gives 2, ignoring case. Anything else,
   * including "", gives 3.
   */
  private int toResultCode(String cmdStatus) {
    if (cmdStatus.equalsIgnoreCase("approved")) {
      return 1;
    } else if (cmdStatus.equalsIgnoreCase("success")) {
      return 1;
    } else if (cmdStatus.equalsIgnoreCase("declined")) {
      return 2;
    } else {
      return 3;
    }
  }


  private void setError(String err) {
    setResponse(err);
    setResultCode( 3 );
  }

  /**
   * An absent tag is logged as <NULL> and returned as "".
   */
  private String getField(String response, String name) {
    String value = extractTag(response, name);
    logDebug(this, name + "=" + ((value==null) ? "<NULL>" : value));
    return (value==null) ? "" : value;
  }

  private void unescapeResponse() throws Exception {
    RegexUtils re = new RegexUtils();
    String tmp = rawResponse;
    rawResponse = re.substitute(tmp, "&lt;", "<", -1);
    tmp = rawResponse;
    rawResponse = re.substitute(tmp, "&gt;", ">", -1);
    tmp = rawResponse;
    rawResponse = re.substitute(tmp, "\\r\\r", "", -1);
    tmp = rawResponse;
    rawResponse = re.substitute(tmp, "\\n\\n", "", -1);

  }


  public String toString() {
    return "MercuryPayResp";
  }
}
