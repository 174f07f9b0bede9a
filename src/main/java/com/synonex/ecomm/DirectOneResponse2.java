/*
 * Parses a plain-text gateway reply made of one name=value pair per line into the result code,
 * reason code, response text, payment number and bank reference held by GatewayResponseBase. The
 * String constructor stores the text, echoes it line by line to the debug log when debugging is
 * on, and then calls processResponse. Any exception during parsing goes to setError, which forces
 * result code 3 and records the message.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class DirectOneResponse2 extends GatewayResponseBase implements ResponseFieldNames2 {
   
   /**
    * Holds the raw reply that logLines and processResponse read; the no-argument constructor
    * leaves it empty and never parses it.
    */
   protected String responseText = "";
	
   public DirectOneResponse2() {}

   public DirectOneResponse2(String resp) {
      responseText = resp;
      
      if (FMPluginBroker._debug)
         logLines(responseText);
   
      processResponse();
   }
	
   /**
    * Both handlers in processResponse pass 0 for rc, so the status code is 0 on every parse
    * failure, while the result code is always 3.
    */
   protected void setError(int rc, String msg) {
     FMPluginBroker.debug(this, "setError called");
      setResultCode(3);
      setResponse(msg);
      setStatusCode(rc);
	}
	
   private void logLines(String text) {
      // Reads the responseText field rather than the text parameter, so it relies on the
      // constructor assigning the field before calling it.
      BufferedReader br = new BufferedReader(new StringReader(responseText)); 
      String line = "";
         
      try {
      	 while ((line = br.readLine()) != null) 
            FMPluginBroker.debug(this, ">> " + line);
      } catch (IOException ioe) {}
   }
	
   protected void processResponse() {
      BufferedReader br = new BufferedReader(new StringReader(responseText));
      String line = ""; 
      String name = "";
      String value = "";
		   
      try {
      	 boolean responseTextFound = false;
				
      	 try {
            while((line = br.readLine()) != null) {
               // A line without '=' gives -1, so substring(0, -1) throws; the outer catch then
               // sets "Plug-in Error" and lines after it are not read.
               int equalsPos = line.indexOf('=');
               name = line.substring(0, equalsPos);
               value = line.substring(equalsPos + 1);
					  
               // Maps summary_code as 0 to 1, 1 and 2 to 2, 3 to 3, and anything else to 3 with a
               // message naming the value.
               if (name.equalsIgnoreCase("summary_code")) {
                  if (value.equals("0"))
        	          setResultCode(1);
                  else if (value.equals("1"))
		        	          setResultCode(2);
                  else if (value.equals("2"))
                    setResultCode(2);
        	         else if (value.equals("3"))
		        	         setResultCode(3);
        	         else {
        		         // A later response_text line replaces this message, because lines are
        		         // applied in the order they arrive.
        		         setResponse("Unrecognized Summary Response code: " + value);
		        	        setResultCode(3);
        	         }
               } else if (name.equalsIgnoreCase("response_code")) {
                  // A non-numeric response_code throws NumberFormatException, which ends parsing
                  // through the outer catch and setError.
                  setReasonCode(Integer.parseInt(value));
               } else if (name.equalsIgnoreCase("response_text")) {
                  setResponse(value);
                  responseTextFound = true;
               } else if (name.equalsIgnoreCase("payment_number")) {
                  setReferenceId(value);
               } else if (name.equalsIgnoreCase("payment_reference")) {
               } else if (name.equalsIgnoreCase("bank_reference")) {
                  setApprovalCode(value);
               }
            }
            
            
            // AVS code not provided
            setAvsCode("N/A");		   
				
            // Only replaces the response when no response_text line was seen; an unrecognized
            // summary_code message also counts as no response text and is overwritten here.
            if (!responseTextFound) {
      	      setResponse("No response text returned. Check the input parameters");
            }
         } catch(IOException ioe) {
            String message = "IO Exception while scanning DirectOne transaction response";
            
            setError(0, message);
            System.out.println(message);
            System.out.println(ioe.getMessage());
         }
      } catch (Exception exc) {
      	 System.out.println("While parsing DirectOne response: " + exc.getMessage());
      	 setError(0, "Plug-in Error: " + exc.getMessage());
      }
   }
	
   public String toString() {
      return "DirectOne Response";
   }
}
