/*
 * Parses a reply made of key=value lines into a table with lowercase keys and sets the inherited
 * result code, message, CVV2, transaction id, approval code and AVS code. The constructor runs
 * processResponse immediately. Line endings are first normalized to carriage returns, because
 * parseKeyValues splits only on "\r". An ssl_result of 0 gives result 1, 1 gives 2, and 2 or more
 * gives 3. A missing ssl_result gives 3 with a fixed message. Exceptions, such as a non-numeric
 * ssl_result, are printed, and any values already set are kept.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ViaKlixResponse2 extends GatewayResponseBase {
  protected String rawResponse = "";

  public ViaKlixResponse2(String s) {
    rawResponse = s;
    processResponse();
  }

  protected void processResponse() {
    try {
      // readLine accepts \n, \r or \r\n as line ends, so "a=1\nb=2" becomes "a=1\rb=2\r". The
      // result is null only for null input.
      String converted = removeLineFeeds2(rawResponse);

      // use the copy with line feeds turned into carriage returns, if one was made
      if(converted != null)rawResponse = converted;

      Hashtable values = null;
      int defaultResult = 2;
      String resultText = null;
      Object txnId = null;
      Object approval = null;
      // For a null reply this table is null, so the lookup below throws and the catch handles it.
      values = parseKeyValues( rawResponse );
      String result = (String)values.get("ssl_result");
      if ( result == null ) {
        setResultCode( 3 );
        setResponse( "Missing response from ViaKlix gateway." );
        return;
      }
      int resultValue = Integer.parseInt( result );
      setResponse( (String)values.get("ssl_result_message") );
      String cvv2Response = (String)values.get("ssl_cvv2_response");
      if ( cvv2Response != null ) setExtraResponse( "CVV2", cvv2Response );

      if ( resultValue == 0 ) setResultCode( 1 );
      else if ( resultValue == 1 ) setResultCode( 2 );
      else if ( resultValue >= 2 ) setResultCode( 3 );
      else {
        setResultCode( 3 );
        setResponse( "Unknown response value from ViaClix: " + result );
        return;
      }

      if( (String)values.get("ssl_txn_id") != null ) setReferenceId( (String)values.get("ssl_txn_id") );

      if( (String)values.get("ssl_approval_code") != null ) setApprovalCode( (String)values.get("ssl_approval_code") );
      if( (String)values.get("ssl_avs_response") != null ) setAvsCode( (String)values.get("ssl_avs_response") );


      // Set after ssl_avs_response, so an avsresponsecode value takes its place when both are
      // present.
      if ( values.get( "avsresponsecode" ) != null ) {
        setAvsCode( (String)values.get( "avsresponsecode" ) );
      }
    }
    catch ( Exception vEx ) {
      System.out.println( "While parsing ViaKlix response: " + vEx.getMessage() );
      vEx.printStackTrace();
    }
    return;
  }

  /**
   * Keeps only lines with "=" after position 0. The value is everything after the first "=", so
   * "a=b=c" gives key "a" and value "b=c". Values are not URL-decoded, and a repeated key keeps
   * its last value.
   */
  private Hashtable parseKeyValues(String source) {
    String key = null;
    String pair = null;
    Hashtable table = new Hashtable();
    if (source == null) {
      return null;
    }
    StringTokenizer tokenizer = new StringTokenizer(source, "\r", false);
    while (tokenizer.hasMoreTokens()) {
      pair = tokenizer.nextToken();
      if (pair == null) {
        FMPluginBroker.debug(this, "ViaKlix hashResponse got null key/value pair!");
      } else {
        int separatorIndex = pair.indexOf("=");
        Object keyObject = null;
        Object valueObject = null;
        if (separatorIndex > 0) {
          key = pair.substring(0, separatorIndex);
          pair = pair.substring(separatorIndex + 1);
          FMPluginBroker.debug(this, "==> " + key + " = " + pair);
          table.put(key.toLowerCase(), pair);
        }
      }
    }
    return table;
  }

  private String removeLineFeeds2(String s) {
   StringBuffer buffer = new StringBuffer();
   try {
      if (s == null) return null;
      BufferedReader reader = new BufferedReader(new StringReader(s));
      String line = null;
      while ( (line = reader.readLine()) != null ) {
         buffer.append(line + "\r");
      }
      reader.close();
   }
   catch (IOException ioe) {
      System.out.println(toString() + ">> Exception i removeLineFeeds()...");
      ioe.printStackTrace();
   }
   return buffer.toString();
   }

  public String toString() {
    return "ViaKlix Response";
  }
}
