/*
 * Sends one card payment to the eMatters form. It builds a URL-encoded form body from the payment
 * fields of AbstractGateway, posts it as a hand-written HTTP/1.0 request over an IAIK SSL socket
 * on port 443, strips the HTTP headers and wraps the rest in an EMattersResponse2. run and
 * buildRequest both go through submitPayment. A failure while building the body gives a synthetic
 * reply with code -1, and a failure while posting gives one with code -2. requestBody is an
 * instance field that each submitPayment call rebuilds, so calls running at once on the same
 * instance write to the same buffer.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import iaik.security.ssl.CipherSuiteList;
import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLContext;
import iaik.security.ssl.SSLSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;

public class EMattersRequest extends AbstractGateway implements Runnable {
   protected String formUrl = "https://merchant.ematters.com.au/cmaonline.nsf/ePayForm?OpenForm&amp;Seq=1";
   protected String host = "merchant.ematters.com.au";
   protected String formPath = "/cmaonline.nsf/ePayForm/ePayForm?OpenForm&amp;Seq=1";
   protected URL url;
   protected StringBuffer requestBody = null;
	
   /**
    * Skips null or empty values entirely, so ABN and CompanyName, passed as "", are never sent.
    * When append is true a leading '&' is added; for example "Mode" with "Test" adds "&Mode=Test".
    * The value goes through the single-argument URLEncoder.encode, which uses the platform default
    * charset.
    */
   private void appendParam(String name, String value, boolean append) {
      if (value != null && !value.equals("")) {
         requestBody.append((append ? "&" : "") + name + "=" + URLEncoder.encode(value));
      }
   }
	
   public void run() {
      submitPayment();
   }
	
   public GatewayResponseBase buildRequest() {
      return submitPayment();
   }
	
   public EMattersResponse2 submitPayment() 
   {
      try {
         requestBody = new StringBuffer();

         // The first parameter is appended without '&', and its value "0" is never empty, so the
         // body never starts with a separator.
         appendParam("__Click", "0", false);
         appendParam("Platform", "PlainText", true);
         appendParam("ReturnHTTP", "*", true);
         appendParam("MultiBank", "No", true);
         appendParam("MerchantID", serialNumber, true);
         appendParam("Readers", nullToEmpty(getParameter("Readers")), true);
         appendParam("FinalPrice", getAmount(), true);
         appendParam("Mode", isTestMode() ? "Test" : "Live", true);
         appendParam("CreditCardExpiryMonth", parseExpMonth(getExpirationDate()), true);
         appendParam("CreditCardExpiryYear", parseExpYear(getExpirationDate()), true);
         appendParam("SendEmail", "No", true);
         appendParam("UID", getInvoiceNumber(), true);
         appendParam("Bank", nullToEmpty(getParameter("Bank")), true);
         appendParam("ABN", "", true);
         appendParam("CompanyName", "", true);		
         // When both name parts are missing the result is a single space, which is not empty, so
         // it is still sent and encodes as "+".
         String name = nullToEmpty(getFirstName()) + " " + nullToEmpty(getLastName());				
         appendParam("Name", name, true);
         appendParam("CreditCardHolderName", name, true);
         appendParam("Email", nullToEmpty(getEmail()), true);
         
         
			FMPluginBroker.debug(this, requestBody.toString() + "CreditCardNumber=XXX");
			// the card number is appended after logging so it never reaches the log
			appendParam("CreditCardNumber", getCardNumber(), true); 
      } catch (Exception exc) {
         String message = "Error while creating eMatters request:" + exc.getMessage();   
         System.out.println(message);
         // Any exception while gathering the fields, such as one thrown while parsing the expiry
         // date, is turned into a parsed error reply instead of propagating.
         return new EMattersResponse2(errorResponse(message, "-1"));
      }
		
      try {
         // postRequest may return a stripped body, raw text with headers, or a bare exception
         // message; EMattersResponse2 receives each of these unchanged.
         return new EMattersResponse2(postRequest(host, 443, formPath, requestBody.toString(), null));
      } catch (Exception exc) { // SocketException, IOException
         System.out.println(exc);
      	 return new EMattersResponse2(errorResponse("Exception thrown: " + exc.getMessage(), "-2"));
      }   
   }
	
   /**
    * Result paths are as follows. A normal read returns the text after the headers. An IOException
    * during reading returns the exception message if nothing was read yet, and otherwise keeps the
    * partial text and strips it. An IOException while connecting or writing is rethrown if nothing
    * was read, and otherwise the raw text is returned with its headers. The finally block closes
    * the socket on every path.
    */
   private String postRequest(String host, int port, String url, String body, String referrer) throws IOException 
   {
      InputStream inStream = null;
      SSLSocket socket = null;
      InputStreamReader is = null;
		
      SSLContext ctx = new SSLClientContext();
      ctx.setAllowedProtocolVersions(769, 771);
      ctx.setEnabledCipherSuites(new CipherSuiteList(2).toArray());
      
		StringBuffer result = new StringBuffer();
		
		try 
		{
			socket = new SSLSocket(host, port, ctx);
      
			inStream = socket.getInputStream();
			OutputStream outStream = socket.getOutputStream();
		
         // Content-Length counts characters, which matches the byte count because the URL-encoded
         // body is plain ASCII.
         outStream.write(
            ("POST " + url + " HTTP/1.0\r\n" +
             "Host: " + host + "\r\n" +
             (referrer == null ? "" : "Referer: " + referrer + "\r\n") +
             "Content-Length: " + body.length() + "\r\n\r\n" +
             body).getBytes());
         outStream.flush();
		
         is = new InputStreamReader(inStream);
         char[] dataBuffer = new char[1024];
         int bytesRead = 0;
		
			try 
			{ 
	         // Reads until end of stream, because HTTP/1.0 without keep-alive marks the end of the
	         // reply by closing the connection.
	         while ((bytesRead = is.read(dataBuffer, 0, dataBuffer.length)) != -1) 
	         {
         	    FMPluginBroker.debug(this, ">>" + new String(dataBuffer, 0, bytesRead));
	            result.append(new String(dataBuffer, 0, bytesRead));
	         }
	      } 
	      catch (SocketException se) 
	      {
		      // errors about a closed connection are passed through silently
		      if (!se.getMessage().toLowerCase().endsWith("closed")) 
		      {
   		      System.out.println("Read exception");
   		      se.printStackTrace();
		      }
	      } 
	      catch (IOException e) 
	      {
      		// if nothing was read, return the error message instead
   		   if (result.length() == 0) 
   		   {
   		      System.out.println(e.getMessage());
		         return e.getMessage();
	         }
	      }
      
	      // Closes the socket here and again in finally; errors from the second close are ignored.
	      try { socket.close(); } catch (IOException ioe) { }
      } catch (IOException ioe) {
      	 // A connection closed by the peer is expected at the end of a reply, so its message is
      	 // not printed.
      	 if (!ioe.getMessage().toLowerCase().endsWith("closed connection")) {
            System.out.println(ioe.getMessage());
      	 }
      	
      	 if (result.length() == 0) {
      	    throw ioe;
      	 }
      	 return result.toString();
      } finally {
         if (socket != null) {
            try { socket.close(); } catch (IOException ioe) { }
         }
      }

      return extractBody(result.toString()); // make response body simple
   }
	
   /**
    * Builds a synthetic reply in "&name=value=end" segments separated by <br>, with summary_code 0
    * and the given code in both response_code and rcode. This lets error paths hand
    * EMattersResponse2 the same kind of text as a gateway reply.
    */
   private String errorResponse(String errorDesc, String errorCode) {
      return   "&payment_number=0=end\r<br>" +
               "&payment_reference=0=end<br>" +
               "&bank_reference=0=end<br>" +
               "&summary_code=0=end<br>" +
               "&response_code=" + errorCode + "=end<br>" +
               "&response_text=" + errorDesc + "=end<br>" +
               "&rcode=" + errorCode + "=end"; 
   }
	
   // Strips the HTTP header, returning only the data after the first empty line.
   private String extractBody(String httpResponseWithHeaders) {
      char httpResponse[] = null;
      
      if (httpResponseWithHeaders == null || httpResponseWithHeaders.length() == 0)
         return httpResponseWithHeaders;
      else
         httpResponse = httpResponseWithHeaders.toCharArray();
		
      // Stops one character short of the end so that the lookahead at i + 1 stays inside the
      // array.
      int httpResponseLen = httpResponse.length - 1;
      boolean seenBreak = false;
	
      for (int i = 0; i < httpResponseLen; i++) {
         // seenBreak is true only when the previous two characters were CRLF, so two CRLFs in a
         // row mark the end of the headers. For "H\r\n\r\nbody" (length 9) the match at i = 3
         // returns 9 - 1 - 3 - 1 = 4 characters from index 5, which is "body".
         if (httpResponse[i] == '\r' && httpResponse[i + 1] == '\n') {
		 	    if (seenBreak)
				   return new String(httpResponse, i + 2, httpResponseLen - i - 1);
            
            // Skips the '\n' so that the next iteration looks at the character after the CRLF
            // pair.
            i++;
		 	    seenBreak = true;
         } else {
		 	    seenBreak = false;
         }
      }
      
      // If there is no blank line, the text is returned unchanged, headers included.
      return httpResponseWithHeaders;
   }
	
   public String toString() {
      return "eMatters";
   }
}
