/*
 * Reads the LinkPoint30 reply, which is held as text by the base class, and pulls the r_ fields
 * out of it by plain string search for opening and closing tags. The value of r_approved selects
 * the result code and the response message. The order number, the AVS code with an optional CVV2
 * suffix, the approval code, the reference, the fraud score and the timestamp are then copied into
 * the base-class setters. Any exception sets result code 3 and puts the raw reply text in the
 * response.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

/*************************************************************************
        Class to Parse the response from the LinkPoint30 Gateway
**************************************************************************/
public class LinkPoint30Response2 extends GatewayResponseBase 
{   
  int     retryCount  = 0;

  /**
   *  Default constructor - creates an empty response
   */
  LinkPoint30Response2() 
  {
  
  }
  
  LinkPoint30Response2(String resp)
  {
    super(resp);
  }
  
  /**
   * Any exception thrown while logging is swallowed, so logging can never stop the parse.
   */
  private void  logAt(String loc, String msg, boolean console)
  {
    try
    {
      if (console)
      {
        System.out.println(msg + " @ " + loc);
      }
      else
        FMPluginBroker.debug(this, msg + " @ " + loc);
    }
    catch(Exception ex)
    {
    
    }
  }
  
  public void processResponse()
  {
    String  xml = null;
    
    try
    {    
      logAt("parse()", "Parsing LinkPoint30 response", false);
      
      xml = getResponse();
      logAt("parse()", "XML=" + xml, false);
      
      String rError   = extractTagValue("r_error", xml);
      String rOrder   = extractTagValue("r_ordernum", xml);
      String rAvs     = extractTagValue("r_avs", xml);
      String rApprove = extractTagValue("r_approved", xml);
      String rCode    = extractTagValue("r_code", xml);
      extractTagValue("r_message", xml);
      String rRef     = extractTagValue("r_ref", xml);
      String rScore   = extractTagValue("r_score", xml);
      String rTime    = extractTagValue("r_tdate", xml);

      // "approved" gives 1, and "declined" and "fraud" give 2 with r_error appended when present.
      // Any other non-null value leaves the result code and the response untouched.
      if (rApprove != null)
      {
        if (rApprove.equalsIgnoreCase("approved"))
        {
          setResultCode(1);
          setResponse("Approved");
        }
        else if (rApprove.equalsIgnoreCase("declined"))
        {
          setResultCode(2);
          if (rError == null)
            setResponse("Declined");
          else
            setResponse("Declined (" + rError + ")");
        }
        else if (rApprove.equalsIgnoreCase("fraud"))
        {
          setResultCode(2);
          if (rError == null)
            setResponse("FRAUD");
          else
            setResponse("FRAUD (" + rError + ")");
        }
      }
      else
      {
        // A missing r_approved is treated as an error. The response becomes r_error, which may
        // itself be null.
        logAt("Parse()", "r_approved = null, setting response to ERROR", false);
        setResultCode(3);
        setResponse(rError);
      }
      
      if (rOrder != null)
        setReferenceId(rOrder);
      

      if (rAvs != null)
      {
        // The first two characters become the AVS code. For example "ABCD" gives AVS "AB" and CVV2
        // "CD", and "ABC" gives CVV2 "C". A value of one character sets nothing, and five or more
        // characters set AVS only.
        int len = rAvs.length();
        
        // see if we have the CVV2 code in there too
        if (len >= 2)
          setAvsCode(rAvs.substring(0, 2));
       
        if (len == 4)
          setExtraResponse("CVV2", rAvs.substring(2)); 
        else if (len == 3)
          setExtraResponse("CVV2", rAvs.substring(2, 3)); 
      }

      if (rCode != null)
        setApprovalCode(rCode);

      if (rRef != null)
      {
        setCaptureReferenceId(rRef);  
      }
  
      if (rScore != null)
        setExtraResponse("FRAUD_SCORE", rScore);
      
      if (rTime != null)
        setExtraResponse("TIMESTAMP", rTime);  
    }
    catch(Exception ex)
    {
      setResultCode(3);
      // A null reply text makes extractTagValue throw a NullPointerException that ends up here,
      // and it is then shown as "null" in the message.
      setResponse("Error processing response: " + ex.getMessage() + "\r" + xml);
    }
  }

  /**
   * Finds the first "<tag>" and the first "</tag>" after it, and returns the text between them.
   * For "<r_code>123</r_code>" the start is 0 + 8 = 8 and the end is 11, giving "123". Returns
   * null when either tag is missing or the value is only whitespace. A non-blank value is returned
   * without trimming.
   */
  private String  extractTagValue(String tag, String xml)
  {
    StringBuffer    txt = new StringBuffer(256);
    int             startTag = -1;
    int             endTag = -1;
    int             len = 0;
  
    txt.append('<' + tag + '>');
    len = txt.length();
 
    if ((startTag = xml.indexOf(txt.toString())) == -1)
    {
      logDebug("ParseTag()", tag + " TAG not found");
      return null;
    }
    
    startTag += len;
        
    txt.setLength(0);
    txt.append("</" + tag + '>');

    if ((endTag = xml.indexOf(txt.toString(), startTag)) == -1)
    {
      logDebug("ParseTag()", tag + " closing TAG not found");
      return null;
    }
    
    String   tagVal = xml.substring(startTag, endTag);
    
    if (tagVal != null)
    {
      if (tagVal.trim().length() == 0)
        tagVal = null;
    }

    logDebug("ParseTag()", tag + "=" + ((tagVal == null) ? "null" : tagVal));
    
    return tagVal;
  }
  
  public String  toString()
  {
    return "LinkPoint30 Response";
  }
}
