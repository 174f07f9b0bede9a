/*
 * Turns a ViaKlix reply made of key=value lines into PaymentResponse fields. The constructor
 * stores the raw text and parses it at once: parse normalises line endings, hashResponse splits
 * the text into a table with lowercased keys, and parse then sets the response code from
 * ssl_result along with text, transaction id, approval code, AVS and CVV2 values. Parse failures
 * are printed and leave whatever fields were set so far.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ViaKlixResponse extends PaymentResponse {
  
  protected String fRespString = "";
  
  /**
   * Create a response, set values according to response string.
   * Parse it asap.
   */
  public ViaKlixResponse(String respString) {
    this.fRespString = respString;
    parse();
  }
  
  /**
   * Parse response and set values in the
   * response object.
   */
  protected void parse() {
   try {
     // Every line now ends in "\r", whatever ending it had, so "a=1\nb=2" and "a=1\r\nb=2" both
     // become "a=1\rb=2\r"; hashResponse splits on "\r" only.
     String newRes = removeLineFeeds(fRespString);    
     if (newRes!=null) {
       fRespString = newRes;
     }
     
     // For a null reply both helpers return null, the get call below throws, and the catch at the
     // end only prints it, so parse sets no response code.
     Hashtable resultHash = hashResponse(fRespString);
       
     String code = null;
     int result = 2;
     String authCode = null;
     String avs = null;
     String successNum = (String) resultHash.get("ssl_result");
     if (successNum==null) {
       // Unknown response!
       setResponseCode(3);
       setResponseText("Missing response from ViaKlix gateway.");
       return;
     }
     // A non-numeric ssl_result throws NumberFormatException here, before any field is set.
     result = Integer.parseInt(successNum);
     String respText = (String) resultHash.get("ssl_result_message");
     setResponseText(respText);     
     String cvv = (String) resultHash.get("ssl_cvv2_response");
     if (cvv!=null) {
       this.setExtraResponse("CVV2",cvv);
     }
     
      // Values 0 and 1 are taken first, so the result < 2 branch catches only negatives such as
      // "-1", which return early without transaction id, approval or AVS codes.
      if (result == 0) {  // Successful transaction
       setResponseCode(1);
     } else if (result==1) {
       setResponseCode(2);
     } else if (result < 2) {
       setResponseCode(3);
       setResponseText("Unknown response value from ViaClix: " + successNum);
       return;                 // avoid common processing... 
     } else {
       setResponseCode(3);
       
     }
      
     String tid = (String) resultHash.get("ssl_txn_id");
     if (tid!=null) {
       setTransactionId(tid);
     }
      
      String bankCode = (String) resultHash.get("ssl_approval_code");
      if (bankCode!=null) {
        setBankApprovalCode(bankCode);
      }
      String avsCode = (String) resultHash.get("ssl_avs_response");
      if (avsCode!=null) {
        setAvsCode(avsCode);
      }
      
      
      
      // The code set here replaces the one set above. Only "0" gives 1, and "1" or "256" gives 2;
      // every other value ends as 3.
      if (successNum.equals("0")) {  // Successful transaction
       setResponseCode(1);
      } else if (successNum.equals("1") || successNum.equals("256")) {
       setResponseCode(2);
      } else {
       setResponseCode(3);
      }
      // avsresponsecode, when present, replaces any AVS code taken from ssl_avs_response.
      String avsrc = (String) resultHash.get("avsresponsecode");
      if (avsrc!=null) {
        setAvsCode(avsrc);
      }
   }catch (Exception e) {
     System.out.println("While parsing ViaKlix response: " + e.getMessage());
     e.printStackTrace();
   }
  }
  
  /**
   * Splits on "\r" and keeps pairs whose "=" comes after the first character, storing the key
   * lowercased and the text after the first "=" as value; e.g. "SSL_Result_Message=A=B" stores
   * ssl_result_message as "A=B". Lines without a key are skipped and a repeated key keeps its last
   * value.
   */
  private Hashtable hashResponse(String respString) {
    final String KEY_VAL_SEPARATOR = "=";
    final String LINE_SEPARATOR = "\r";
    
    Hashtable resultHash = new Hashtable();
    int num = 0;
    if (respString==null) {
      return null;
    }
    
    StringTokenizer tok = new StringTokenizer(respString, LINE_SEPARATOR, false);
    String key = null;
    String val = null;
    String pair = null;
    while (tok.hasMoreTokens()) {
      pair = tok.nextToken();
      if (pair==null) {
        FMPluginBroker.debug (this, "ViaKlix hashResponse got null key/value pair!");
        continue;
      }
      int index = pair.indexOf(KEY_VAL_SEPARATOR);
      key = null;
      val = null;
      if (index>0) {
        key = pair.substring(0, index);
        val = pair.substring(index+1);
        FMPluginBroker.debug (this, "==> " + key + " = " + val);
        resultHash.put(key.toLowerCase(), val);
      }
    }
    return resultHash;
  }
    
  /**
   * Rebuilds the text with each line, as BufferedReader.readLine splits it on \n, \r or \r\n,
   * followed by a single "\r"; empty input gives an empty string.
   */
  private String removeLineFeeds(String str) {
    StringBuffer stripped = new StringBuffer();
    try {
      if (str==null) {
        return null;
      }
      BufferedReader buff = new BufferedReader(new StringReader(str));
      String line = null;
      while ((line = buff.readLine())!=null) {
        stripped.append(line + "\r");
      }
      buff.close();
    } catch (IOException e) {
      System.out.println(this.toString() + ">> Exception i removeLineFeeds()...");
      e.printStackTrace();
    }
    return stripped.toString();
  }
  
  
  public String toString() {
    return "ViaKlix Response";
  }
  
}
