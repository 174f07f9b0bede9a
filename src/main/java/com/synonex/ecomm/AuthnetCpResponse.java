/*
 * Turns a pipe-delimited Authorize.net reply into a result code, reason code, response text,
 * approval code, AVS code, CVV2 extra response and reference id on the shared response base. The
 * constructor parses straight away through parseFields, which uses splitFields to break the reply
 * into positional fields and reads fields 1 to 7. Every parse failure goes through reportError,
 * which forces result code 3 and an "ERROR: " message.
 */
package com.synonex.ecomm;

import java.util.StringTokenizer;
import java.util.Vector;

/**
  * Parses a CUSTOMER PRESENT Authorize.net Response.
  */
public class AuthnetCpResponse extends GatewayResponseBase
{
  public AuthnetCpResponse(String response)
  {
    // Parsing runs only after the base constructor has finished.
    super(response);
    parseFields(response);
  }


  /**
    * Parses the response from Authorize.net and extracts the results.
    */
  protected void parseFields(String response)
  {
    String rc = null;
    String brc = null;
    String rt = null;
    String ac = null;
    String avsc = null;
    String cvv = null;
    String referenceId = null;

    try
    {
      // A reply with fewer than eight fields makes elementAt throw, which lands in the catch below
      // and becomes result code 3.
      Vector fields = splitFields(response, "|", true);
      rc   = (String) fields.elementAt(1);
      brc  = (String) fields.elementAt(2);
      rt   = (String) fields.elementAt(3);
      ac   = (String) fields.elementAt(4);
      avsc = (String) fields.elementAt(5);
      cvv  = (String) fields.elementAt(6);
      referenceId = (String) fields.elementAt(7);

      if (rc == null)
      {
        setResultCode(3);
        setResponse("unexpected response received: " + response);
        return;
      }
      
      setResponse(rt);
      // A non-numeric reason code throws here, and the catch then replaces the response text that
      // was just set with an error message.
      setReasonCode(Integer.parseInt(brc));
      setExtraResponse("CVV2", cvv);
      
      // Codes 1 and 2 both keep the approval code, reference id and AVS code, code 3 keeps only
      // the text and reason code, and any other code is reported as an error.
      if (rc.equals("1"))
      {
        setResultCode(1);
        setApprovalCode(ac);
        setReferenceId(referenceId);
        setAvsCode(avsc);
      }
      else
        if (rc.equals("2"))
        {
          setResultCode(2);
          setApprovalCode(ac);
          setReferenceId(referenceId);
          setAvsCode(avsc);
        }
        else
          if (rc.equals("3"))
            setResultCode(3);
          else
            reportError("Unknown response code found");
    }
    catch (Exception ex)
    {
      // toString names the parser in the logged and stored message.
      String msg = "Exception while parsing " + toString() + " response: " + ex.getMessage();
      System.out.println(msg);
      reportError(msg);
    }
  }


  /**
    * Splits the Authorize.net Response into an array of strings.
    * Two delimiters in a row yield an empty field.
    */
  public java.util.Vector splitFields(String value, String delimeter, boolean keepDelimsOn)
  {
    java.util.Vector v = new java.util.Vector();

    // Returning the delimiters is what lets empty fields be detected; the delimiter is expected to
    // be one character, since each token is compared to it whole.
    StringTokenizer parser = new StringTokenizer(value, delimeter, keepDelimsOn);
    String last = "";
    String thisToken = "";

    String TOKEN = delimeter;

    while (parser.hasMoreTokens())
    {
      thisToken = parser.nextToken();

      if (!thisToken.equals(TOKEN))
      {
        v.addElement(thisToken);
        last = thisToken;
      }
      else
      {
        // Only a delimiter that follows another delimiter adds an empty field, so "a||b" gives [a,
        // "", b], while a leading or trailing delimiter adds nothing.
        if (last.equals(TOKEN))
          v.addElement("");

        last = TOKEN;
      }
    }

    return v;
  }


  protected void reportError(String error)
  {
    setResultCode(3);
    setResponse("ERROR: " + error);
  }


  public String toString()
  {
    return "Authnet[CP] Response";
  }
}
