package com.synonex.ecomm;

import com.synonex.ecomm.card.CreditCardValidator;
import com.synonex.fm.FMPluginBroker;

import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLContext;
import iaik.security.ssl.SSLSocket;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * This class encapsulates all the logic required to perform an authorization with the
 * ACH gateway. To use it, simply do something along the lines of:
 * 
 *<pre>
 *
 * PaymentGateway pgw = new ACHDirectGateway();
 * pgw.setType("AUTH_CAPTURE");
 * pgw.setLogin("merchant_account");
 * pgw.setPassword("merchant_password");
 * pgw.setTestRequest("1");
 * // Setup other required parameters for the gateway...
 * PaymentResponse authResp = null;
 *
 * // Check for success
 * try 
 * {
 *   authResp = pgw.sendTransaction();
 *   if (authResp.getResponseCode() == authResp.RESPONSE_CODE_APPROVED) 
 *   {
 *     System.out.println("Transaction was approved!");
 *   }
 * }
 * catch (PaymentException pe)
 * {
 *   System.out.println("While authorizing. Decline reason: " + authResp.getResponseText());
 * }
 *
 * </pre>
 *
 */
public class ACHDirectGateway extends PaymentGateway implements Runnable, ACHDirectConstants
{
   /**
    * Test mode switches port and filepath together: 6050 with the test path, 5050 with the live
    * path.
    */
   protected String        gateway_hostname = "www.paymentsgateway.net";
   protected String        gateway_test_filepath = "/cgi-bin/posttest.pl";
   protected String        gateway_live_filepath = "/cgi-bin/postauth.pl";
   protected int           test_port = 6050;
   protected int           live_port = 5050;
   /**
    * Rebuilt at the start of every authorize call, so one instance holds only one request at a
    * time.
    */
   protected StringBuffer  ReqBuff = null;
   
   /**
    * Ctor
    */
   public ACHDirectGateway()
   {
      super();
   }

   /* 
    * This returns the gateway host.
    *
    * @return The hostname.
    */
   protected String getGatewayHost()
   {
      return gateway_hostname;
   }

   /**
    * Returns the filepath for the laydown.
    *
    * @return The filepath.
    */
   protected String getGatewayFilepath()
   {
      return sendTestRequest() ? gateway_test_filepath : gateway_live_filepath;
   }

   /* 
    * 
    * Add a param. and its value to the request buffer.
    *
    * @param vName    The param. name
    * @param vVal     The param. value
    * @param vURLEnc  Unused; values are always URL-encoded.
    */
   private void addReqParam(String vName, 
                            String vVal, 
                            boolean vURLEnc)
   {
      // Null or empty values are left out entirely, so the gateway sees the field as absent, not
      // blank.
      if (vVal == null || vVal.equals(""))
         return;
      // One name=value pair per line. Encoding turns any newline in a value into %0A, so a value
      // cannot break the line format.
      ReqBuff.append(vName + "=" + URLEncoder.encode(vVal) + "\n");
   }

   /**
    * If this is a multithreaded app, this method is more convenient as you don't
    * need to wait for this method to return before moving on with your
    * application.
    */
   public void run()
   {
      // The response is not kept here, so a thread running this sees no result.
      authorize();
   }

   /**
    * Each PaymentGateway implements sendTransaction to perform their gateway-
    * specific behavior here.
    *
    * This routine emulates the behavior of that function, calling authorize().
    */
   public PaymentResponse sendTransaction()
   {
      return authorize();
   }

   /**
    * Card codes are picked only when the payment method is "CC" in any case; every other method
    * gets the check codes. Types also match in any case, e.g. ("credit", "cc") gives "13" and
    * ("CREDIT", "ECHECK") gives "23". An unknown type throws PaymentException, which authorize
    * turns into an error response.
    */
   private String translateTransactionType() throws PaymentException
   {
      String      vTT;
      String      vPM;

      vTT = getType();
      vPM = getPaymentMethod();

      // Credit card..
      if (vPM.equalsIgnoreCase("CC")) 
      {
         if (vTT.equalsIgnoreCase("AUTH_CAPTURE"))
            return ACDIR_SALE;
         else if (vTT.equalsIgnoreCase("AUTH_ONLY"))
            return ACDIR_AUTH_ONLY;
         else if (vTT.equalsIgnoreCase("PRIOR_AUTH_CAPTURE"))
            return ACDIR_PRIOR_AUTH_CAPTURE;
         else if (vTT.equalsIgnoreCase("CREDIT"))
            return ACDIR_CREDIT;
         else if (vTT.equalsIgnoreCase("VOID"))
            return ACDIR_VOID;
         else if (vTT.equalsIgnoreCase("CAPTURE_ONLY"))
            return ACDIR_CAPTURE_ONLY;
         throw new PaymentException("Unknown transaction type or payment method "
                                    + "supplied (" + vTT + ", " + vPM + ").");
      } 
      // Assume it's e-check.

      if (vTT.equalsIgnoreCase("AUTH_CAPTURE"))
         return ACDIR_CHECK_SALE;
      else if (vTT.equalsIgnoreCase("AUTH_ONLY"))
         return ACDIR_CHECK_AUTH_ONLY;
      else if (vTT.equalsIgnoreCase("PRIOR_AUTH_CAPTURE"))
         return ACDIR_CHECK_PRIOR_AUTH_CAPTURE;
      else if (vTT.equalsIgnoreCase("CREDIT"))
         return ACDIR_CHECK_CREDIT;
      else if (vTT.equalsIgnoreCase("VOID"))
         return ACDIR_CHECK_VOID;
      else if (vTT.equalsIgnoreCase("CAPTURE_ONLY"))
         return ACDIR_CHECK_CAPTURE_ONLY;
   
      throw new PaymentException("Unknown transaction type or payment method "
                                    + "supplied (" + vTT + ", " + vPM + ").");
   }

   /**
    * This is similar to sendTransaction in that it sends the parameters to the
    * gateway and gets back a response, but does not include a distinct return code.
    *
    * @return  ACHDirectResponse
    */
   public ACHDirectResponse authorize()
   {
      // Holds the numeric transaction code, e.g. 24 for a check void.
      int         vRetcode;
      String      cc_type;
      boolean     vReq = false;
      
      try
      {
         ReqBuff = new StringBuffer();
         vRetcode = Integer.parseInt(translateTransactionType());
         // These cases must stay in step with the constants' values.
         switch (vRetcode) 
         {
            // These codes act on an earlier transaction, so they send its authorization code and
            // trace number.
            case 12 : // ACDIR_PRIOR_AUTH_CAPTURE
            case 14 : // ACDIR_VOID
            case 15 : // ACDIR_CAPTURE_ONLY
            case 22 : // ACDIR_CHECK_PRIOR_AUTH_CAPTURE
            case 24 : // ACDIR_CHECK_VOID
            case 25 : // ACDIR_CHECK_CAPTURE_ONLY
               vReq = true;
               break;
            default : // Just call it "false"
         }

         addReqParam("pg_merchant_id", getLogin(), false);
         addReqParam("pg_password", getPassword(), true);
         addReqParam("pg_software_name", "CCAuthorize", true);
         addReqParam("pg_transaction_Type", translateTransactionType(), true);   

         // Add the unique fields to the request buffer..
         if (vReq)
         {
            addReqParam("pg_original_authorization_code", getBankAuthorizationCode(), true);   
            addReqParam("pg_original_trace_number", getTransactionId(), true);   
         }

         // Prior-auth-capture and void send only the reference fields. Capture-only (15, 25) also
         // needs the amount, billing and payment data.
         if (!vReq || vRetcode == 15 || vRetcode == 25)
         {
            addReqParam("pg_total_amount", getAmount(), true);
            if (!isNullOrZeroLengthString(getTax())) 
            {
               addReqParam("pg_sales_tax_amount", getTax(), true);
            }

            addReqParam("pg_consumer_id", getCustomerID(), true);
            addReqParam("ecom_consumerorderid", getInvoiceNum(), true);
            addReqParam("pg_billto_postal_name_company", getCompany(), true);
            addReqParam("ecom_billto_postal_name_first", getFirstName(), true);
            addReqParam("ecom_billto_postal_name_last", getLastName(), true);
            addReqParam("ecom_billto_postal_street_line1", getAddress(), true);
            addReqParam("ecom_billto_postal_city", getCity(), true);
            addReqParam("ecom_billto_postal_stateprov", getBillingState(), true);
            addReqParam("ecom_billto_postal_postalcode", getZIP(), true);
            addReqParam("ecom_billto_postal_countrycode", getCountry(), true);
            addReqParam("ecom_billto_telecom_phone_number", getPhone(), true);
            addReqParam("ecom_billto_online_email", getEmail(), true);

            // Payment specifics
            getType();
            cc_type = getPaymentMethod();

            // This is the same "CC" test as in translateTransactionType, so card fields go with
            // codes 10 to 15 and bank fields with 20 to 25.
            if (cc_type.equalsIgnoreCase("CC")) 
            {
               addReqParam("ecom_payment_card_number", getCC(), true);
               addReqParam("ecom_payment_card_expdate_month", monthFromDate(getExp()), true);
               addReqParam("ecom_payment_card_expdate_year", yearFromDate(getExp()), true);
               addReqParam("ecom_payment_card_verification", getCardVerificationValue(), true);
               addReqParam("ecom_payment_card_name", getFirstName() + " " + getLastName(), true);
               if (!isNullOrZeroLengthString(getSwipeString())) 
               {
                  addReqParam("pg_cc_swipe_data", getSwipeString(), true);
               }

               // Any type not listed, including an unrecognized number, is sent as VISA.
               cc_type = CreditCardValidator.identifyCardType(getCC());
               if (cc_type.equals("MasterCard")) 
                  addReqParam("ecom_payment_card_type", "MAST", true);
               else if (cc_type.equals("Diner's Club")) 
                  addReqParam("ecom_payment_card_type", "DINE", true);
               else if (cc_type.equals("Discover")) 
                  addReqParam("ecom_payment_card_type", "DISC", true);
               else if (cc_type.equals("American Express")) 
                  addReqParam("ecom_payment_card_type", "AMER", true);
               else 
                  addReqParam("ecom_payment_card_type", "VISA", true);
            } 
            else 
            {
               addReqParam("ecom_payment_check_trn", getBankABACode(), true);
               addReqParam("ecom_payment_check_account", getBankAccount(), true);
               cc_type = getBankAccountType();
               if (cc_type != null && !cc_type.equals("")) 
               {
                  // Other non-empty account types are sent unchanged.
                  if (cc_type.equalsIgnoreCase("Checking"))
                     cc_type = "C";
                  else if (cc_type.equalsIgnoreCase("Savings"))
                     cc_type = "S";
                  addReqParam("ecom_payment_check_account_type", cc_type, true);
               }
               addReqParam("ecom_payment_check_checkno", getCheckNumber(), true);
               if (!isNullOrZeroLengthString(getSsNumber())) 
               {
                  addReqParam("pg_billto_ssn", getSsNumber(), true);
               }
               if (!isNullOrZeroLengthString(getDriversLicense())) 
               {
                  // License state is sent only alongside a license number.
                  addReqParam("pg_billto_dl_number", getDriversLicense(), true);
                  addReqParam("pg_billto_dl_state", getDriversLicState(), true);
               }
               if (!isNullOrZeroLengthString(getDateOfBirth())) 
               {
                  addReqParam("pg_billto_date_of_birth", getDateOfBirth(), true);
               }
            }
         }
         // Marks the end of the request; ACHDirectResponse also stops at a line reading endofdata.
         ReqBuff.append("endofdata\n");
         if (FMPluginBroker._debug)
         {
            // Values (password, card and account data) are masked in the log.
            FMPluginBroker.debug(this, ReqBuff.toString().replaceAll("=[^\n]*", "=***"));
         }
      } 
      catch (Exception e) 
      {
         // Any failure while building the request, such as an unknown type, becomes a synthetic
         // response. Callers therefore get an ACHDirectResponse, not an exception.
         String buf = createErrorResponse("Error while creating ACHDirect Transaction:" + e.getMessage());
         System.out.println(buf);
         return new ACHDirectResponse(buf);
      }

      try 
      {
         return new ACHDirectResponse(processTransaction(getGatewayHost(), (sendTestRequest()? test_port : live_port), getGatewayFilepath(), ReqBuff.toString()));
      } 
      catch (Exception e) 
      {
         System.out.println(e);
         return new ACHDirectResponse(createErrorResponse("Exception thrown" + e.getMessage()));
      }
   }

   /**
    * Sends the request over a raw SSL socket and reads lines until the server closes it. Lines are
    * rejoined with "\r" because ACHDirectResponse splits on that character.
    */
   private String processTransaction(String vHostname, int vPort, String vFilepath, String vReqData) throws java.io.IOException
   {
      InputStream           vInStream    = null;
      OutputStream          vOutStream   = null;
      SSLSocket             vSslSocket   = null;
      SSLContext            vSSLContext  = null;
      StringBuffer          vRespBuff    = new StringBuffer();

   // Set a SSL Client context up.
      vSSLContext = new SSLClientContext();

   // Go through the connection.      
      try 
      {
         vSslSocket  = new SSLSocket(vHostname, vPort, vSSLContext);
         vInStream   = vSslSocket.getInputStream();
         vOutStream  = vSslSocket.getOutputStream();   

         // I always seem to get the read bytes and the last read method only when I end the 
         // request with a \n then flush...
         vOutStream.write(vReqData.getBytes());
         vOutStream.flush();

         // Read the response back..
      
         BufferedReader sinput = new BufferedReader (new InputStreamReader(vInStream));
         String line     = null;

         char [] inBuf = new char [ 1024 ];

         try 
         {
            while ((line = sinput.readLine()) != null) 
            {
               FMPluginBroker.debug(this, ">>" + line);
               vRespBuff.append(line+"\r");
            }
         }
         catch (SocketException e) 
         {
            // A message ending in "closed" marks the normal end of the reply, and the lines
            // already read are kept.
            if (!e.getMessage().toLowerCase().endsWith("closed"))
            {
               System.out.println("Read exception");
               e.printStackTrace();
            }
         } 
         catch (IOException e) 
         {
            // If nothing was read, the exception message itself is returned and parsed as the
            // reply. Otherwise the partial data is kept.
            if (vRespBuff.length() == 0)
            {
               System.out.println(e.getMessage());
               try 
               {
                  vSslSocket.close();
               } 
               catch (IOException ce) 
               {
               }
               return e.getMessage();
            }
         }

         try 
         {
         // Close the socket
            vSslSocket.close();
         } 
         catch (IOException e) 
         {
         }
         return stripHeaders(vRespBuff.toString());
      } 
      catch (IOException ex) 
      {
         // Connection or write failures are passed on to the caller, which builds an error
         // response from them.
         if (vSslSocket != null)
         {
            try 
            {
               vSslSocket.close();
            } 
            catch (IOException e) 
            {
            }
         }
         if (!ex.getMessage().toLowerCase().endsWith("closed connection"))
         {
            System.out.println(ex.getMessage());
            throw ex;
         }
         return vRespBuff.toString();
      }
   }
   
   private String processTestTransaction(String vReqData)
   {
      String          vUrlStr      = "http://www.paymentsgateway.net:4000/cgi-bin/posttest.pl";
      URL             vUrl         = null;
      URLConnection   vDC          = null;
      StringBuffer    vRespBuff    = new StringBuffer();
      DataOutputStream      vUrlOut      = null;
      BufferedReader        vUrlIn       = null;


      try
      {
         vUrl = new URL(vUrlStr);
         vDC = vUrl.openConnection();

      // Set the necessary flags.
         vDC.setDoOutput(true);
         vDC.setDoInput(true);
         vDC.setAllowUserInteraction(false);
         vDC.setUseCaches(false);

      // Open a stream for the output.            
         vUrlOut = new DataOutputStream(vDC.getOutputStream());
      
      // Send the datastream.
         vUrlOut.writeBytes(vReqData);
         vUrlOut.flush();
         vUrlOut.close();

         String buf;

         vUrlIn = new BufferedReader(new InputStreamReader(vDC.getInputStream()));

      // Read the response into a buffer...            
         buf = vUrlIn.readLine();
         while (buf != null)
         {
            if (buf.equals("endofdata"))
            {
               System.err.println("END OF DATA = "+ buf);
               break;
            }
            System.out.println(">>" + buf);
            vRespBuff.append(buf+"\r");
         // Read what else...
            buf = vUrlIn.readLine();
         }

         vUrlIn.close();
         
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      return vRespBuff.toString();
   }

   /* 
    * Remove the HTTP header b4 server data comes back to us.
    *
    * @param   str The data to parse
    * @return  The data after the header, or the input if no header end is found.
    */
   private String stripHeaders(String str)
   {
      // Returns what follows the first blank line, two "\r\n" pairs in a row, e.g. "H:
      // v\r\n\r\nbody" gives "body". Without such a pair the input comes back unchanged.
      char ch[] = null;

      if (str == null || str.length() == 0) return str;

      ch = str.toCharArray();

      for (int i = 0, previousCrnl = 0, last = ch.length - 1; i < last; i++) 
      {
         // i stops before last, so ch[i + 1] stays in range.
         if (ch[i] == '\r' && ch[i + 1] == '\n') 
         {
            if (previousCrnl != 0) 
            {
               // Starts past the second "\r\n"; last - i - 1 equals length - (i + 2), the rest of
               // the string.
               return new String(ch, i + 2, last - i - 1);
            }
            // Skips the '\n' so the next pair is checked right after it.
            i++;
            previousCrnl = 1;
         } 
         else 
         {
            // Any other character breaks the run, so "\r\nX\r\n" is not a blank line.
            previousCrnl = 0;
         }
      }
      return str;
   }

   /* 
    * If the parsing routine encounters an error, then a string is built and
    * parsed as if it were the data returned from the server.
    *
    * @param   vCode Message to display.
    * @return  Message string.
    */
   private String createErrorResponse(String vCode) 
   {
      // Uses the "\r"-separated form that ACHDirectResponse parses. It has no pg_response_type
      // line, so parsing sets no response code from it.
      return "pg_response_code=F1000\rpg_response_description=" + vCode + "\r";
   }

   /** This should return the bridge name... */
   public String toString()
   {
      return "ACHDirect";
   }
   

}
