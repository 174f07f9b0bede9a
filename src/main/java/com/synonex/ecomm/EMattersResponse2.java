package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

/**
  * A custom response class for EMATTERS.  The response comes back in
  *
  * param=value[&param=value]...
  *
  * form.  In the cases where there are NO & or = separators then we most likely
  * have a bank link failure. The message from the bank will come back as the
  * entire response.
  */
public class EMattersResponse2 extends GatewayResponseBase
{
  protected String response = "";

  public EMattersResponse2(String response)
  {
    // This class stores the raw reply in its own field and parses it straight away.
    this.response = response;
    processResponse();
  }


  /**
    * Parse the pairs in the form a=b& etc. It is possible that for a bank
    * link failure, the value string will not contain these. In this case
    * no response code is found and the entire response string is reported.
    */
  protected void processResponse()
  {
    try
    {
      String code = null;
      String nameValuePairs = response;

      // Only whether response_code is present matters; its value is not used past this check.
      code = extractTag(nameValuePairs, "response_code");
      if (code == null)
      {
        setResultCode(3);
        // Check for a bank link failure
        if (nameValuePairs.toLowerCase().indexOf("bank link failure") >= 0)
          setResponse("Bank Link Failure.");
        else
          setResponse("Failed to parse eMatters response. Response string follows: "+ nameValuePairs);
        return;
      }

      setResponse(extractTag(nameValuePairs, "response_text"));
      setApprovalCode(extractTag(nameValuePairs, "bank_reference"));
      setReferenceId(extractTag(nameValuePairs, "payment_number"));

      // A missing or non-numeric rcode leaves the reason at -1, which the switch below maps to 3.
      String rcode = extractDigits(extractTag(nameValuePairs, "rcode"));
      int reasonCode = -1;
      if (rcode != null)
      {
        try
        {
          reasonCode = Integer.parseInt(rcode);
        }
        catch (NumberFormatException nfe)
        {
          System.out.println("Error converting eMatters rcode to int: " + rcode);
        }
      }

      setReasonCode(reasonCode);

      FMPluginBroker.debug(this,"Response code: " + reasonCode);

      // Any code not listed here, -1 included, gives result 3.
      switch (reasonCode)
      {
        // Approved
        case 0:
        case 8:
        case 709:
          setResultCode(1);
          break;

        // Declined
        case 1:
        case 4:
        case 12:
        case 31:
        case 39:
        case 51:
        case 61:
        case 810:
        case 813:
        case 816:
        case 91:    
          setResultCode(2);
          break;

        default:
          setResultCode(3);
          break;
      }

    }
    catch (Exception e)
    {
      // Exceptions are only logged. Fields already set before the failure keep their values.
      System.out.println("While parsing eMatters response: " + e.getMessage());
      e.printStackTrace();
    }
  }

  /**
    * Extract the value associated with the tag for the name=value&name=value
    * response string.
    */
  String extractTag(String nameValuePairs, String tagname)
  {
    int startIndex=0;
    int endIndex=0;
    String substr=null;

    // A null tag or a null string gives null, the same as a tag that is absent.
    if (tagname == null || nameValuePairs == null )
        return null;

    // Tag names match case-insensitively, but the value is cut from the original string, so its
    // case is kept.
    String paramstr="&" + tagname.toLowerCase() + "=";
    String endstr="=";
    String s = nameValuePairs.toLowerCase();

    if ((startIndex = s.indexOf(paramstr)) >=0)
    {
      if ((endIndex= s.indexOf(endstr, startIndex+paramstr.length())) != -1)
      {
        substr=nameValuePairs.substring(startIndex+paramstr.length(),endIndex);
      }
    }
    return substr;
  }

  public String toString()
  {
    return "eMatters Response";
  }

}
