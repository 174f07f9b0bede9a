/*
 * Parses a delimited gateway reply into numbered fields and copies the result code, reason code,
 * subcode, response text, approval code, AVS code, transaction id and CVV field into the inherited
 * setters. The constructor stores the raw text and runs processResponse at once, so every value is
 * set during construction. A pipe is the delimiter unless none appears in the reply, in which case
 * a comma is used. A reply that contains "invalid merchant login" or starts with "an error
 * occurred" is not split into values and becomes result code 3, with the whole raw text as the
 * response.
 */
package com.synonex.ecomm;

import java.util.regex.Pattern;

public class AuthnetResponse extends GatewayResponseBase {
  protected String rawResponse = "";
  protected String delimiter = "|";
  protected char delimiterChar = '|';
  /**
   * Fixed 40 slots. Tokens past the 40th are dropped, and slots past the last token hold "".
   */
  private String fields[] = new String[40];

  public static final int RESPONSE_CODE_INDEX = 0;
  public static final int REASON_CODE_INDEX = 1;
  public static final int REASON_SUBCODE_INDEX = 2;
  public static final int RESPONSE_TEXT_INDEX = 3;
  public static final int AUTH_CODE_INDEX = 4;
  public static final int AVS_CODE_INDEX = 5;
  public static final int TRANS_ID_INDEX = 6;
  public static final int CVV_CODE_INDEX = 38;

  public AuthnetResponse(String rawResponse) {
    this.rawResponse = rawResponse;
    processResponse();
  }

  protected void processResponse() {
    // For example, "1,1,1,This transaction has been approved." contains no pipe, so it is split on
    // commas.
    if (rawResponse.indexOf("|") == -1) {
      delimiter = ",";
      delimiterChar = ',';
    }

    // Pattern.quote is needed because a pipe is a regex metacharacter. The limit of -1 keeps
    // trailing empty tokens, so positions stay aligned with the index constants.
    String[] tokens = rawResponse.split(Pattern.quote(delimiter), -1);
    int i = 0;
    fields[CVV_CODE_INDEX] = "";
    for (i=0; i<fields.length; ++i) {
      if (i < tokens.length) {
        fields[i] = tokens[i];
      } else {
        fields[i] = "";
      }
    }

    int delcnt = 0;
    int respLen = rawResponse.length();
    try {
      StringBuffer cidBfr = new StringBuffer();
      // Second scan over the raw text: after the 38th delimiter, the characters up to the next
      // delimiter become the CVV field. If the reply ends inside that field, charAt passes the end
      // and the exception is swallowed, so the value taken from split stays.
      for (i=0; i<respLen; ++i) {
        if (rawResponse.charAt(i) == delimiterChar) {
          ++delcnt;
          if (delcnt == 38) {  // extract cid code
            while (rawResponse.charAt(++i) != delimiterChar) {
              cidBfr.append(rawResponse.charAt(i));
            }
            fields[CVV_CODE_INDEX] = cidBfr.toString();
            break;
          }
        }
      }
    }
    catch (Exception e) {
      // slime any error
    }

    if ((rawResponse.toLowerCase().indexOf("invalid merchant login") < 0) &&
        !(rawResponse.toLowerCase().startsWith("an error occurred"))) {
      try {
        try {
          // A non-numeric result code gives result 3 with the raw reply as the response, and
          // returns before any other field is set.
          setResultCode(Integer.parseInt(fields[RESPONSE_CODE_INDEX]));
        }
        catch (NumberFormatException nfe) {
          System.out.println("Authorize.net is returning invalid ADC Responses again!");
          setResultCode(3);
          setResponse(rawResponse);
          return;
        }
        try {
          // A reason code or subcode that is not numeric falls back to 0 rather than aborting the
          // parse.
          setReasonCode(Integer.parseInt(fields[REASON_CODE_INDEX]));
        }
        catch (NumberFormatException nfe) {
          System.out.println("Authorize.net is returning invalid ADC Responses again!");
          setReasonCode(0);
        }
        try {
          setStatusCode(Integer.parseInt(fields[REASON_SUBCODE_INDEX]));
        }
        catch (NumberFormatException nfe) {
          System.out.println("Authorize.net is returning invalid ADC Responses again!");
          setStatusCode(0);
        }
        setResponse(fields[RESPONSE_TEXT_INDEX]);
        setApprovalCode(fields[AUTH_CODE_INDEX]);
        setAvsCode(fields[AVS_CODE_INDEX]);
        setReferenceId(fields[TRANS_ID_INDEX]);
        setExtraResponse("CVV2", fields[CVV_CODE_INDEX]);
      }
      catch (Exception ex) {
        System.out.println("While parsing Authorize.net response: " + ex.getMessage());
      }
      return;
    }

    // Builds a "3" result and puts the raw text in the response slot, so the parse below cannot
    // fail.
    fields[RESPONSE_CODE_INDEX] = "3";
    fields[RESPONSE_TEXT_INDEX] = rawResponse;
    try {
      try {
        setResultCode(Integer.parseInt(fields[RESPONSE_CODE_INDEX]));
      }
      catch (NumberFormatException nfe) {
        System.out.println("Authorize.net is returning invalid ADC Responses again!");
        System.out.println("Got response: "+rawResponse);
        setResultCode(3);
      }
      setResponse(fields[RESPONSE_TEXT_INDEX]);
    }
    catch (Exception ex) {
      System.out.println("Error parsing Authorize.net response: " + rawResponse);
    }
  }

  /**
   * Returns the raw text of the field at that index; indices outside 0 to 39 throw
   * ArrayIndexOutOfBoundsException.
   */
  public String formatCode(int which) {
    return fields[which];
  }

  public String toString() {
    return "Authnet Response";
  }
}
