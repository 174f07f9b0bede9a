/*
 * Parses a pipe-delimited Authorize.net card-present reply into PaymentResponse fields. The
 * constructor hands the text to the superclass and then to parse, which splits it with
 * parseParameters and reads positions 1 to 7, skipping position 0. Any failure, such as a reply
 * with fewer than eight fields or a non-numeric subcode, is caught and turned by setError into
 * response code 3 with an ERROR text.
 */
package com.synonex.ecomm;

import java.util.StringTokenizer;
import java.util.Vector;

//=============================================================================================
//|
//|  authNetCPResponse Class
//|
//|  This class parses the responses from a AUTHNET CP server
//|
//=============================================================================================
public class AuthNetCPResponse extends PaymentResponse
{
   /**
    *  parse the response string
    *  @param   response    The delimited response string from a AUTHNET CP request
    */
   public AuthNetCPResponse(String response)
   {
      super(response);
      parse(response);
   }

   protected void parse(String response)
   {
      Vector   params = null;
      String   responseNum = null, subResponseNum = null;
      String   responseText = null;
      String   approvalCode = null; 
      String   avsCode = null; 
      String   cvv2Code = null; 
      String   transactionId = null;
      String   delimiter = "|"; 
      
      try 
      {
         // Returning delimiters lets parseParameters keep empty fields, so positions stay aligned
         // when a value such as the approval code is blank.
         params = parseParameters(response, delimiter, true);
      
         // elementAt throws when the reply has fewer than eight fields; the outer catch then
         // reports the index error through setError.
         responseNum = (String) params.elementAt(1);
         subResponseNum = (String) params.elementAt(2);
         responseText = (String) params.elementAt(3);
         approvalCode = (String) params.elementAt(4);
         avsCode = (String) params.elementAt(5);
         
         cvv2Code = (String) params.elementAt(6);
         
         transactionId = (String) params.elementAt(7);
         if (responseNum == null)
         {
            setResponseCode(3);
            setResponseText("unexpected response received: " + response);
            return;
         }

         // Text and subcode are set before the outcome is known. A later setError replaces the
         // text, and a failing parseInt here skips CVV2 and all the outcome fields.
         setResponseText(responseText);
         setResponseSubcode(Integer.parseInt(subResponseNum));
         setExtraResponse("CVV2",cvv2Code);
         
         if (responseNum.equals("1"))
         {
            setResponseCode(1);
            setBankApprovalCode(approvalCode);
            setTransactionId(transactionId);
            setAvsCode(avsCode);
         }
         else if (responseNum.equals("2"))
         {
            // Declines keep the approval code and transaction ID but do not record the AVS code.
            setResponseCode(2);
            setBankApprovalCode(approvalCode);
            setTransactionId(transactionId);
            setTransactionId(transactionId);
         }
         else if (responseNum.equals("3"))
         {
            setResponseCode(3);
         }
         else
         {
            // Any code other than 1, 2 or 3 becomes code 3 and overwrites the gateway's text.
            setError("Unknown response code found");
         }        
      }
      catch (Exception e)
      {
         String buf = "Exception while parsing " + this.toString() + " response: " + e.getMessage();
         System.out.println(buf);
         setError(buf);
      }
   }
   
   
   /**
    * Splits on a one-character delimiter and keeps empty fields between delimiters, so "a||b"
    * gives [a, "", b]. Because lastToken starts empty, one leading delimiter is dropped ("||a"
    * gives ["", a]), and a trailing delimiter adds nothing. Returned delimiter tokens are single
    * characters, so a longer delimiter would never match them.
    */
   public Vector parseParameters(String inputString, String delimiter, boolean returnDelimeters)
   {
      Vector         parameters = new Vector();
      StringTokenizer   st   = null;
      String         lastToken = "";
      String         token  = "";
      String         oldDelimiter = null;
      
      oldDelimiter = delimiter;
      st = new StringTokenizer(inputString, delimiter, returnDelimeters);
      token = null;
      int count = 0;
      
      while (st.hasMoreTokens())                    
      {
         token = st.nextToken();

         if (token.equals(delimiter) == false)
         {
            parameters.addElement(token);
            lastToken = token;
         }
         else 
         {
            if (lastToken.equals(delimiter))
            {
               // Delimeters are next to each other. insert a empty string)
               parameters.addElement(""); 
            }
            lastToken = delimiter; // reset.
         }
      }
      
      return parameters;
   
   }
   
   /**
    * The code is set to 3 and the message is prefixed with "ERROR: ", which replaces any text set
    * earlier.
    */
   protected void setError(String errStr)
   {
      setResponseCode(3);
      setResponseText("ERROR: " + errStr);
   }
   
   public String toString()
   {
      return "Authnet[CP] Response";
   }
}
