/*
 * Parses a comma-separated reply of status, transaction id, auth code and a four-character AVS
 * block, then sets the inherited result code, response text, reference id, AVS code and CVV2. The
 * constructor runs processResponse, which first calls parseFields to fill the private fields and
 * then maps the status. "A" gives result 1 plus the AVS and CVV2 values, "D" or "R" gives 2, and
 * anything else gives 3. Any exception, including a missing status, ends in result code 3. The
 * auth code, not a message, is used as the response text.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;


public class WorldpayResponse2 extends GatewayResponseBase {
  private String rawResponse       = null;
  private String transactionStatus = null;
  private String authCode          = null;
  private String authorizationNote = null;
  private String transId           = null;
  /**
   * These defaults remain when the AVS block is absent, has the wrong length, or the status is
   * "N".
   */
  private String avsDetail         = "1 (Not Checked)";
  private String cvv2Result        = "1 (Not Checked)";
  private String countryMatch      = "1 (Not Checked)";

  public WorldpayResponse2(String response) {
    rawResponse = response;
    processResponse();
  }

  protected void processResponse() {
    try {
      parseFields(rawResponse);

      // Reached only after parseFields returns. A null status then throws at the equalsIgnoreCase
      // check below and ends in result 3.
      setResponse(authCode);
      setReferenceId(transId);
      if(transactionStatus.equalsIgnoreCase("A")) {
        setResultCode(1);
        setAvsCode(avsDetail);
        setExtraResponse("CVV2", cvv2Result);
      }
      else if(transactionStatus.equalsIgnoreCase("D") || transactionStatus.equalsIgnoreCase("R")) {
        setResultCode(2);
      }
      else {
        setResultCode(3);
      }
      return;
    }
    catch (ProcessingException2 pe) {
      setResultCode(3);
      return;
    }
    catch (Exception e) {
      setResultCode(3);
      return;
    }
  }

  private void parseFields(String response) throws ProcessingException2 {
    try {
      FMPluginBroker.debug(this, "Raw Response String: " + response);
      String avsResponse = null;
      // Fields are trimmed, then split with -1 so that empty fields keep their place. For example,
      // "A,123,,2242" gives status "A", id "123", auth code "" and AVS "2242".
      String[] fields = response.trim().split(",", -1);
      if (fields.length > 0) {
        transactionStatus = fields[0];
      }
      if (fields.length > 1) {
        transId = fields[1];
      }
      if (fields.length > 2) {
        authCode = fields[2];
      }
      if (fields.length > 3) {
        avsResponse = fields[3];
      }
      // A missing or empty status is rethrown to processResponse, which sets result 3.
      if (transactionStatus == null || transactionStatus.equals("")) {
        throw new ProcessingException2("Missing Transaction Status in WorldPay Response: " + response);
      }
      if (authCode == null || authCode.equals("")) {
      authCode = "";
      }
      if (!(transactionStatus.equals("N"))) {
        if (avsResponse == null || avsResponse.equals("")) {
          FMPluginBroker.debug(this, "AVS Response (including CVV and Country Match) not available in response");
        }
        else {
          // For "2242", cvv2Result becomes "2 Matched", avsDetail becomes "24 (Postal Code
          // Matched;Address Not Matched)" and countryMatch becomes "2 Matched".
          if (avsResponse.length() == 4) {
            cvv2Result = avsResponse.substring(0, 1) + " " + translateAvsCode(avsResponse.charAt(0));
            avsDetail = avsResponse.substring(1, 3) + " (";
            avsDetail = avsDetail + "Postal Code " + translateAvsCode(avsResponse.charAt(1)) + ";Address " + translateAvsCode(avsResponse.charAt(2)) + ")";
            countryMatch = avsResponse.substring(3) + " " + translateAvsCode(avsResponse.charAt(3));
          }
          else {
            FMPluginBroker.debug(this, "Invalid AVS Response Length (should be 4 characters)!");
          }
        }
      }
    }
    catch (ProcessingException2 pe) {
      throw pe;
    }
    catch (Exception e) {
      // Any other exception is only logged, and fields assigned before it keep their values.
      FMPluginBroker.debug(this, "Exception parsing response: " + e.getMessage());
    }
  }

  /**
   * Maps one digit to a label. For example, '8' gives "Partially Matched", digits without a case
   * give "unknown code", and a non-digit such as 'X' gives "Parse Error".
   */
  private String translateAvsCode(char avsChar) {
	String digit = String.valueOf(avsChar);
    String description = "";
    int code = 0;
    try {
      code = Integer.parseInt(digit);
      switch(code) {
        case 0: description = "Not Supported"; break;
        case 1: description = "Not Checked"; break;
        case 2: description = "Matched"; break;
        case 4: description = "Not Matched"; break;
        case 8: description = "Partially Matched"; break;
        default: description = "unknown code"; break;
      }
    }
    catch (NumberFormatException nfe) {
      FMPluginBroker.debug(this, nfe.toString() + " while translatingAvsCode.");
      return "Parse Error";
    }
    return description;
  }

  public String toString() {
    return "WorldpayResp";
  }
}
