package com.synonex.ecomm;

import java.util.StringTokenizer;

//=============================================================================================
//|
//|  AuthNet30Response Class
//|
//|  This class parses the response from an AUTHNET AIM server
//|
//=============================================================================================
public class AuthNet30Response extends PaymentResponse
{
   /** 
    * Raw response string returned from gateway.
    */
   protected String        fRespString       = "";
   /**
    * Both forms must agree: the tokenizer uses the String, and the CVV2 scan uses the char.
    */
   protected String        fDelimiter        = "|";
   protected char          fDelimiterChar    = '|';

//--------------------------------------------------------------------------------
//  The parsed array holding the data from the transaction.
//--------------------------------------------------------------------------------
   private String          fRVals[]          = new String[40];

//--------------------------------------------------------------------------------
//  Pointers to help retrieve the data from the response.
//--------------------------------------------------------------------------------
   public static final int RESPONSE_CODE             = 0;
   public static final int RESPONSE_SUBCODE          = 1;
   public static final int RESPONSE_REASON_CODE      = 2;
   public static final int RESPONSE_REASON_TEXT      = 3;
   public static final int AUTH_CODE                 = 4;
   public static final int AVS_CODE                  = 5;
   public static final int TRANS_ID                  = 6;
   /**
    * Field 38 is found by counting raw delimiters.
    */
   public static final int CVV2_RESP_CODE            = 38;

//--------------------------------------------------------------------------------
//  Passes the raw gateway response off for parsing.
//--------------------------------------------------------------------------------
   public AuthNet30Response(String vRawGatewayResponse)
   {
      fRespString = vRawGatewayResponse;
      parse();
   }

//--------------------------------------------------------------------------------
//  Calls the parsing routines specific to this gateway.
//--------------------------------------------------------------------------------
   protected void parse()
   {
      int           i;
      StringTokenizer   st;
      
   // This is used for compatability
      if (fRespString.indexOf("|") == -1)
      {
         fDelimiter = ",";
         fDelimiterChar = ',';
      }

      st = new StringTokenizer(fRespString, fDelimiter, true);
   // Initialize the CVV2 field
      fRVals[CVV2_RESP_CODE] = "";
      // Every one of the 40 slots is filled, with "" for missing fields, so getResponse returns no
      // null for indexes 0 to 39.
      for (i=0;i<40;i++)
      { 
         if (st.hasMoreTokens())
         {
            fRVals[i] = st.nextToken();
            if (fRVals[i].equals(fDelimiter))
            {
               fRVals[i] = "";
            }
            else if (st.hasMoreTokens())
            {
               st.nextToken();
            }
         }
         else
         {
            fRVals[i] = "";
         }
      }

   // Sometimes in AIM, when there's more than 1 sub-error (ie, zip oes not match bank,
   // state does not match bank, matches bank's owner's name, etc) in min mode, a CVV2 code 
   // can show up at pos. 38? in the delimited list, but not always..
   // I cannot code for this, since when it is sent past pos 37, it is bad programming..
   // So here, goes the chopper...
      int   n = fRespString.length();
      int   pos = 0;
      int   delimcount = 0;
      StringBuffer   cvv2buff = new StringBuffer();

      try
      {
         for (; pos < n; pos++)
         {
         // Is there enough delims. yet?
            if (fRespString.charAt(pos) == fDelimiterChar)
            {
               delimcount++;
               // The 38th delimiter ends field 37, so the characters up to the next delimiter are
               // field 38.
               if (delimcount == 38)
               {
                  // With no delimiter after field 38, charAt runs off the end. The catch then
                  // keeps the tokenized value in that slot.
                  for (;fRespString.charAt(++pos) != fDelimiterChar;)
                  {
                     cvv2buff.append(fRespString.charAt(pos));
                  }
                  fRVals[CVV2_RESP_CODE] = cvv2buff.toString();
                  break;
               }
            }
         }

      }
      catch (Exception tee)
      {
      // Incase
      }
      
   // With the Authorize.net ADC, checking for errors such as invalid account or bad
   // password, or other communications errors is virtually worthless.  When these conditions
   // occur, it still returns data, just random data, which often leads to NumberFormatExceptions
   // in conversion.  Any exception we get should be reported as a general error.. This sucks
   // 'cause the real error is thrown away.  If you look at the fields we read below from the 
   // return string, you can see why this happens.
      if (fRespString.toLowerCase().indexOf("invalid merchant login") >= 0 ||
            fRespString.toLowerCase().startsWith("an error occurred"))
      {
         fRVals[RESPONSE_CODE] = "3";
         fRVals[RESPONSE_REASON_TEXT] = fRespString;
         
         try 
         {
            try 
            {
               setResponseCode(Integer.parseInt(fRVals[RESPONSE_CODE]));
            } 
            catch (NumberFormatException nfe) 
            {
               System.out.println("Authorize.net is returning invalid ADC " 
                                  + "Responses again!");
               System.out.println("Got response: " + fRespString);
               setResponseCode(3);
            }
            setResponseText(fRVals[RESPONSE_REASON_TEXT]);
         } 
         catch (Exception e) 
         {
            System.out.println("Error parsing Authorize.net response: " + fRespString);
         }
         return;
      }

      try 
      {
         try 
         {
            // A non-numeric response code ends parsing with code 3 and the raw reply as text. A
            // bad subcode or reason code only falls back to 0.
            setResponseCode(Integer.parseInt(fRVals[RESPONSE_CODE]));
         } 
         catch (NumberFormatException nfe) 
         {
            System.out.println("Authorize.net is returning invalid ADC Responses again!");
            setResponseCode(3);
            setResponseText(fRespString);
            return;
         }
         try 
         {
            setResponseSubcode(Integer.parseInt(fRVals[RESPONSE_SUBCODE]));
         } 
         catch (NumberFormatException nfe) 
         {
            System.out.println( "Authorize.net is returning invalid ADC Responses again!");
            setResponseSubcode(0);
         }
         try 
         {
            setResponseReasonCode(Integer.parseInt(fRVals[RESPONSE_REASON_CODE]));
         } 
         catch (NumberFormatException nfe) 
         {
            System.out.println( "Authorize.net is returning invalid ADC Responses again!");
            setResponseReasonCode(0);
         }
         setResponseText(fRVals[RESPONSE_REASON_TEXT]);
         setBankApprovalCode(fRVals[AUTH_CODE]);
         setAvsCode(fRVals[AVS_CODE]);
         setTransactionId(fRVals[TRANS_ID]);
         // Stored under "CVV2", or as "" when the reply has no field 38.
         setExtraResponse("CVV2", fRVals[CVV2_RESP_CODE]);
      } 
      catch (Exception e) 
      {
         System.out.println("While parsing Authorize.net response: " 
                           + e.getMessage());
      }

      return;
   }
   /**
    *  This function is not used to interface with the AuthNet gateway. However, the 
    *  PaymentGateway interface has defined this method to retrieve what is returned because
    *  responses vary so much from gateway to gateway.
    *  @param index    The item number representing the response code to retrieve.  
    *                  Show be one of the public constants defined for this class
    *  @return         the response code or an empty string if one wasn't retrieved
    */
   public String getResponse(int index) 
   {
      // index must be 0 to 39, or ArrayIndexOutOfBoundsException is thrown.
      return fRVals[index];
   }
   
   public String toString()
   {
      return "Authnet Response";
   }

}
