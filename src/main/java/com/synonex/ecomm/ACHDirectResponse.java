/*
 * Turns the raw ACHDirect reply, key=value lines separated by carriage returns, into
 * PaymentResponse fields. The constructor keeps the text and calls parse at once, so a response is
 * filled in as soon as it is built. parse reads line by line until the end or an endofdata line.
 * It maps pg_response_type letters to codes and passes the description, authorization code, trace
 * number and AVS result to their setters. Parsing errors are printed and swallowed, and fields set
 * before the error stay set.
 */
package com.synonex.ecomm;

import java.util.StringTokenizer;

public class ACHDirectResponse extends PaymentResponse implements ACHDirectConstants
{
   protected String        fRespString = "";

   public ACHDirectResponse(String vRawGatewayResponse)
   {
      super(vRawGatewayResponse);
      // This must be assigned before parse(), which reads this field rather than the constructor
      // argument.
      fRespString = vRawGatewayResponse;
      parse();
   }

   /* 
    * Parses the key=value lines of the raw gateway response.
    *
    **/
   protected void parse()
   {
      try 
      {
         String            vBuff = fRespString;
         StringTokenizer   TokBuff;
         String            keybuff;
         String            valbuff;
         String            errcode = null;
         int               p;

         // Lines are split on \r only, which matches how the gateway joins the lines it receives
         // and how it builds error responses; delimiters are not returned, so empty lines drop
         // out.
         TokBuff = new StringTokenizer(vBuff, "\r", false);
      // Just wipe out keyvalbuff r4 use.
         keybuff = null;
         valbuff = null;
         while (TokBuff.hasMoreTokens()) 
         {
            keybuff = TokBuff.nextToken();
            System.out.println("Next token = " + keybuff);
            // A literal endofdata line ends parsing early, and anything after it is ignored.
            if (keybuff.equalsIgnoreCase("endofdata"))
               return;
         // Get the '='
            p = keybuff.indexOf('=');
            // p of -1 means there is no '=' and 0 means an empty key; both lines are logged and
            // skipped. Only the first '=' splits, so "a=b=c" gives key a and value b=c.
            if (p <= 0) 
            {
               System.out.println("No equal sign found while parsing ACHDirect "
                                    + "response values: " + keybuff);
               continue;
            }
            try 
            {
               valbuff = keybuff.substring(p + 1);
               keybuff = keybuff.substring(0, p);
            }
            catch(Exception e) 
            {
               System.out.println("Caught exception at key/val " + "location: " 
                                  + e.toString());
               e.printStackTrace();
            }

            // A -> Approved
            // E -> Error
            // D -> Decline
            if (keybuff.equalsIgnoreCase("pg_response_type"))
            {
               // Letters other than A, E or D leave the response code as it was.
               if (valbuff.equals(ACDIR_APPROVED)) 
                  this.setResponseCode(1);
               else if (valbuff.equals(ACDIR_ERROR)) 
                  this.setResponseCode(3);
               else if (valbuff.equals(ACDIR_DECLINED))
                  this.setResponseCode(2);
            }
            else if (keybuff.equalsIgnoreCase("pg_response_code"))
            {
               // The code is only remembered, to prefix a description that comes after it; if the
               // description line arrives first, no prefix is added. For example, F01 followed by
               // pg_response_description=ecom_payment_card_number yields "Missing Field(s):
               // ecom_payment_card_number", while F1000 from a locally built error falls through
               // to the bare text.
               errcode = valbuff;
            }
            // Translate these for ease of reading...
            // Or just report them, as they may become confused with just 
            // verbal codes...
            else if (keybuff.equalsIgnoreCase("pg_response_description"))
            {
               try 
               {
                  if (errcode != null)
                  {
                     if (errcode.equals("F01")) 
                     {
                        this.setResponseText("Missing Field(s): " + valbuff);
                     } 
                     else if (errcode.equals("F05"))
                     {
                        this.setResponseText("Duplicate field(s) sent: " 
                                             + valbuff);
                     } 
                     else if (errcode.equals("F07"))
                     {
                        this.setResponseText("Conflicting field(s) sent: " 
                                             + valbuff);
                     }
                     else
                     {
                        this.setResponseText(valbuff);
                     }
                  }
                  else
                     this.setResponseText(valbuff);
               } 
               catch (Exception e) 
               {
                  System.out.println("Caught exception parsing " 
                                       + "pg_response_description: " + e);
                  e.printStackTrace();
               }
            }
            else if (keybuff.equalsIgnoreCase("pg_authorization_code"))
            {
               this.setBankApprovalCode(valbuff);
            }
            else if (keybuff.equalsIgnoreCase("pg_trace_number"))
            {
               this.setTransactionId(valbuff);
            }
            else if (keybuff.equalsIgnoreCase("pg_avs_result"))
               this.setAvsCode(valbuff);
         }
      }
      catch (Exception e)
      {
         System.out.println("While parsing ACHDirect response: " 
                              + e.getMessage());
         e.printStackTrace();
      }

      return;
   }
   
   /** Get the class name */
   public String toString()
   {
      return "ACHDirect Response";
   }

}
