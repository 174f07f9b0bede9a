/*
 * Decodes an ampersand-separated key=value reply into a table with lowercase keys, then copies the
 * auth message, transaction id, approval code, AVS code, CVV2 and ticket code into the inherited
 * setters. The constructor logs the raw text and runs processResponse immediately. status_code
 * decides result 1, 2 or 3. If parsing throws, the error is only logged, and the result code and
 * every other value stay unset.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class NelixResponse2 extends GatewayResponseBase {
  private String rawResponse     = null;
  private String statusCode2     = null;
  private String authMsg         = null;
  private String authCode        = null;
  private String transId         = null;
  private String avsCode2        = null;
  private String cvv2Code        = null;
  private String ticketCode      = null;

  public NelixResponse2(String response) {
    rawResponse = response;

    logDebug(this, "Raw Response: " + response);
    processResponse();
  }

  protected void processResponse() {
    try {
      // A null reply gives an empty table. Every lookup then returns null, and only the result
      // code is set, to 3.
      Hashtable values = parseQueryString(rawResponse);
      authMsg = (String) values.get("auth_msg");
      transId = (String) values.get("trans_id");
      ticketCode = (String) values.get("ticket_code");
      authCode = (String) values.get("auth_code");
      cvv2Code = (String) values.get("cvv2_code");
      avsCode2 = (String) values.get("avs_code");
      statusCode2 = (String) values.get("status_code");
      // Each setter runs only when its key is present, so absent keys leave the base values
      // untouched.
      if (authMsg != null) {
        setResponse(authMsg);
      }
      if (transId != null) {
        setReferenceId(transId);
      }
      setResultCode(toResultCode(statusCode2));
      if (authCode != null) {
        setApprovalCode(authCode);
      }
      if (avsCode2 != null) {
        setAvsCode(avsCode2);
      }
      if (cvv2Code != null) {
        setExtraResponse("CVV2", cvv2Code);
      }
      if (ticketCode != null) {
        setExtraResponse("ticket_code", ticketCode);
      }
      return;
    }
    catch (ProcessingException2 pe) {
      logDebug(this, "Error parsing response: " + pe.getMessage());
      return;
    }
    catch (Exception e) {
      logDebug(this, "Error processing response: " + e);
      return;
    }
  }

  /**
   * Splits on "&". Pairs with no "=", or with "=" first, are dropped. Keys are lowercased but not
   * decoded, and values are URL-decoded. For example, "Auth_Code=AB%201" is stored as "auth_code"
   * mapped to "AB 1". A repeated key keeps its last value. A decoding failure is rethrown as
   * ProcessingException2.
   */
  private Hashtable parseQueryString(String query) throws ProcessingException2 {
    String key = null;
    String pair = null;
    Hashtable table = new Hashtable();
    if (query == null) {
      return table;
    }
    StringTokenizer tokenizer = new StringTokenizer(query.trim(), "&", false);
    try {
      while (tokenizer.hasMoreTokens()) {
        pair = tokenizer.nextToken();
        if (pair == null) {
          FMPluginBroker.debug(this, "null key/value pair parsing response URL string!");
        }
        else {
          int separatorIndex = pair.indexOf("=");
          Object keyObject = null;
          Object valueObject = null;
          if (separatorIndex > 0) {
            key = pair.substring(0, separatorIndex);
            pair = URLDecoder.decode(pair.substring(separatorIndex + 1));
            FMPluginBroker.debug(this, "==> " + key + " = " + pair);
            table.put(key.toLowerCase(), pair);
          }
        }
      }
      return table;
    }
    catch (Exception e) {
      throw new ProcessingException2(e.getMessage());
    }
  }

  /**
   * "1" or "T" gives 1, "0" or "D" gives 2, ignoring case; null or anything else gives 3.
   */
  private int toResultCode(String status) {
    if (status == null) {
      return 3;
    }
    if (status.equalsIgnoreCase("1") || status.equalsIgnoreCase("T")) {
      return 1;
    }
    if (status.equalsIgnoreCase("0")) {
      return 2;
    }
    if (status.equalsIgnoreCase("D")) {
      return 2;
    }
    return 3;
  }

  /**
   * Maps one AVS digit to a label. For example, '4' gives "Not Matched", digits without a case
   * give "unknown code", and a non-digit gives "Parse Error".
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
    return "NelixResp";
  }
}
