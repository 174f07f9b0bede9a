/*
 * Parses the comma-separated reply requested by WorldpayGateway's literalResult template, or built
 * by its errorResponse, into PaymentResponse fields. The constructor stores the raw text and
 * parses at once: processResponse fills the private fields by position and decodes the
 * four-character AVS block, then parse copies text and transaction id to the superclass and maps
 * the status. Status A gives code 1 with AVS and CVV2 values, D or R give 2, and any other or
 * empty status gives 3.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;


public class WorldpayResponse extends PaymentResponse {

 private String RawResponse = null;
 private String Status = null;
 private String ResponseText = null;
 private String Authorization = null;
 private String TransactionId = null;

 /**
  * These defaults remain when the AVS block is absent, not four characters long, or the status is
  * N.
  */
 private String AvsMatch = "1 (Not Checked)";
 private String CvvMatch = "1 (Not Checked)";
 private String CountryMatch = "1 (Not Checked)";

  public WorldpayResponse(String response) {
  	RawResponse = response;
  	parse();
  }

  // Parses Raw Response String from Worldpay to extract Status, Transaction ID, and Response Text
  protected void parse() {
    try {
      // If no status is found, processResponse throws and the response is marked as an error.
      processResponse(RawResponse);

      // With a null raw reply, split throws inside processResponse and is only logged, so Status
      // stays null; the Status check below then throws and the silent catch leaves the response
      // code unset.
      setResponseText(ResponseText);
      setTransactionId(TransactionId);

      // Set in superclass...
      if(Status.equalsIgnoreCase("A")) {
        setResponseCode(1);

        setAvsCode(AvsMatch);
        setExtraResponse("CVV2", CvvMatch);
      }
      else if(Status.equalsIgnoreCase("D") || Status.equalsIgnoreCase("R")) {
        setResponseCode(2);
      }
      else {
        setResponseCode(3);
      }

    } catch(ResponseParseException rpe) {
        // Error parsing raw response
        setResponseCode(3);
    } catch(Exception e) {
    }
  }

  /**
   * Only ResponseParseException is passed on to parse; any other exception is logged and leaves
   * the fields filled so far.
   */
  private void processResponse (String respString) throws ResponseParseException {
    String avsCode = null;
    try {
      FMPluginBroker.debug (this, "Raw Response String: " + respString);
       // Empty fields are kept, so each field stays in its position. For example, "N,,msg"
       // gives an empty TransactionId and ResponseText "msg".
       String[] fields = respString.split(",", -1);
       if (fields.length > 0) {
          Status = fields[0];
       }
       if (fields.length > 1) {
          TransactionId = fields[1];
       }
       if (fields.length > 2) {
          ResponseText = fields[2];
       }
       if (fields.length > 3) {
          avsCode = fields[3];
       }

      // An empty first field, e.g. ",123,msg", is the case that throws here.
      if(Status == null || Status.equals("")) {
        throw new ResponseParseException("Missing Transaction Status in WorldPay Response: " + respString);
      }

      if(ResponseText == null || ResponseText.equals("")) {
          ResponseText = "";
      }

      // parse AVS-CVV codes, unless status is N
      if (!Status.equals("N")) {

        if ((avsCode!=null) && (!avsCode.equals(""))) {
          // Characters are read as CVV, postal code, address and country; e.g. "2412" gives
          // CvvMatch "2 Matched", AvsMatch "41 (Postal Code Not Matched;Address Not Checked)" and
          // CountryMatch "2 Matched".
          if (avsCode.length() == 4) {
            CvvMatch = avsCode.substring(0,1) + " " + this.translateAvsCode(avsCode.charAt(0));
            AvsMatch = avsCode.substring(1,3) + " (";
            AvsMatch += "Postal Code " + this.translateAvsCode(avsCode.charAt(1)) + ";";
            AvsMatch += "Address " + this.translateAvsCode(avsCode.charAt(2)) + ")";
            CountryMatch = avsCode.substring(3) + " " + this.translateAvsCode(avsCode.charAt(3));
          } else {
            FMPluginBroker.debug (this, "Invalid AVS Response Length (should be 4 characters)!");
          }
        } else {
          FMPluginBroker.debug (this, "AVS Response (including CVV and Country Match)" + " not available in response");
        }
      }
    } catch(ResponseParseException rpe) {
        throw rpe;
    } catch(Exception e) {
        FMPluginBroker.debug (this, "Exception parsing response: " + e.getMessage());
    }
  }

 /**
  * Reads one digit; 0, 1, 2, 4 and 8 have names, other digits give "unknown code" and a non-digit
  * such as 'X' gives "Parse Error".
  */
 private String translateAvsCode(char c) {
  String str = String.valueOf(c);
  int i = 0;
  String result = "";
  try {
    i = Integer.parseInt(str);
    switch (i) {
     case   0: result = "Not Supported";      break;
     case   1: result = "Not Checked";        break;
     case   2: result = "Matched";            break;
     case   4: result = "Not Matched";        break;
     case   8: result = "Partially Matched";  break;
     default:  result = "unknown code"; break;
    }
  } catch (NumberFormatException ex) {
    FMPluginBroker.debug (this, ex.toString() + " while translatingAvsCode.");
    result = "Parse Error";
  }

  return result;
 }

  public String toString() {
    return "WorldpayResp";
  }

}
