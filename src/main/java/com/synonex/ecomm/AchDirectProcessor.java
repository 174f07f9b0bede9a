/*
 * Builds an ACH Direct gateway request as newline-separated name=value lines ending with
 * endofdata, sends it over a TLS socket and wraps the reply in an ACHDirectResponse2. submit
 * drives the whole path: it maps transaction type and payment method to a numeric code, then fills
 * requestBuffer through appendField with credentials, original-transaction references or full
 * order data. It masks sensitive fields for the debug log and hands the text to sendRequest, which
 * returns the reply body. Failures while building or sending become an F1000 error response
 * instead of an exception. requestBuffer is instance state replaced at the start of each submit.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import iaik.security.ssl.CipherSuite;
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
 * The AchDirectProcessor class handles connecting to the ACH Direct payment gateway to authorize
 * and process transactions.
 *
 * <P>
 * The request is built as a list of <code>name=value</code> lines, terminated by
 * <code>endofdata</code>, and sent to the gateway over an SSL socket.
 *
 * @see ACHDirectResponse2
 * @see StatusCodes
 */
public class AchDirectProcessor extends AbstractGateway implements Runnable, StatusCodes
{

    // Payment Gateway host name for ACHDirect
    protected String paymentGatewayHost = "www.paymentsgateway.net";

	// ACHDirect test and live paths and ports
	protected String testPath = "/cgi-bin/posttest.pl";
	protected String livePath = "/cgi-bin/postauth.pl";
	/**
	 * Ports for the SSL connection: submit passes testPort in test mode and livePort otherwise to
	 * sendRequest.
	 */
	protected int testPort = 6050;
    protected int livePort = 5050;
    

    // request being built
    protected StringBuffer requestBuffer = null;

    /**
     * Returns the host for the payment gateway server.
     * 
     * @return The server name to connect to
     */
    protected String getHost()
    {
        // Test and live requests both go to this one host; only the port and path depend on the
        // mode.
        return paymentGatewayHost;
    }

	/**
	 * Returns the server path for the payment gateway server.
	 * 
	 * @return The test or live server path, depending on the test mode
	 */
	protected String getPath()
	{
		// isTestMode is read on every call, so the path follows the current mode rather than one
		// fixed at construction.
		return (isTestMode() ? testPath : livePath);
	}

    // Appends a URL-encoded name=value line to the request; empty values are skipped
    private void appendField(String fieldName,
                             String fieldValue,
                             boolean urlencoded) 
     {
        // Null and empty values produce no line at all, so callers can append optional fields
        // without checking them first, and the gateway never sees an empty name= line.
        if ((fieldValue == null) || fieldValue.equals(""))
            return;
        requestBuffer.append(fieldName + "=");
        
        // Encoding turns characters such as '&', '=' and newline into %XX escapes and spaces into
        // '+', so a value can never end its own line early or add another field; the one-argument
        // encode uses the platform default charset.
        requestBuffer.append(URLEncoder.encode(fieldValue));
        requestBuffer.append("\n");
    }

	/**
	 * Purpose: To call the submit method with current transaction
	 */
	public void run() 
	{
        // Runnable entry point: the response from submit is discarded here, so callers that need
        // the result use buildRequest or submit directly.
        submit();
	}


    /**
     * Sends an order to ACH Direct and provides a response.
     * 
     * @return An authorization object
     * @see GatewayResponseBase
     * @see ACHDirectResponse2
     */
    public GatewayResponseBase buildRequest()
    {
    	// Delegates to submit; the ACHDirectResponse2 is returned as its GatewayResponseBase
    	// supertype.
    	return submit();
    }
    
    /**
     * Maps payment method and transaction type to a two-digit code: the tens digit is 1 for CC and
     * 2 for any other method, and the units digit 0 to 5 stands for AUTH_CAPTURE, AUTH_ONLY,
     * PRIOR_AUTH_CAPTURE, CREDIT, VOID and CAPTURE_ONLY. For example ("check", "void") gives "24".
     * Matching ignores case; an unlisted type throws ProcessingException, which submit turns into
     * an error response.
     */
    private String getTransactionCode() throws ProcessingException
    {
        String TransactionCode = "";
        String TransactionType = getTransactionType();
        String PaymentMethod = getPaymentMethod();
        
        // Any payment method other than CC falls to the second branch; a null method throws
        // NullPointerException here, which submit also catches.
        if (PaymentMethod.equalsIgnoreCase("CC"))
        {
            if (TransactionType.equalsIgnoreCase("AUTH_CAPTURE"))
                TransactionCode = "10";
            else if (TransactionType.equalsIgnoreCase("AUTH_ONLY"))
                TransactionCode = "11";
            else if (TransactionType.equalsIgnoreCase("PRIOR_AUTH_CAPTURE"))
                TransactionCode = "12";
            else if (TransactionType.equalsIgnoreCase("CREDIT"))
                TransactionCode = "13";
            else if (TransactionType.equalsIgnoreCase("VOID"))
                TransactionCode = "14";
            else if (TransactionType.equalsIgnoreCase("CAPTURE_ONLY"))
                TransactionCode = "15";
            else
                throw new ProcessingException("Unknown transaction type or payment method supplied (" + TransactionType + ", " + PaymentMethod + ").");
        }
        else
        {
            if (TransactionType.equalsIgnoreCase("AUTH_CAPTURE"))
                TransactionCode = "20";
            else if (TransactionType.equalsIgnoreCase("AUTH_ONLY"))
                TransactionCode = "21";
            else if (TransactionType.equalsIgnoreCase("PRIOR_AUTH_CAPTURE"))
                TransactionCode = "22";
            else if (TransactionType.equalsIgnoreCase("CREDIT"))
                TransactionCode = "23";
            else if (TransactionType.equalsIgnoreCase("VOID"))
                TransactionCode = "24";
            else if (TransactionType.equalsIgnoreCase("CAPTURE_ONLY"))
                TransactionCode = "25";
            else
                throw new ProcessingException("Unknown transaction type or payment method supplied (" + TransactionType + ", " + PaymentMethod + ").");
        }
        
        return TransactionCode;
    }

	/**
	 * Sends an order to the ACHDirect authorization servers and processes the response.
	 * 
	 * <P>
	 * This method establishes a connection between the Plugin and the ACHDirect server and 
	 * sends the order information to the server for processing.
	 * 
	 * @return An authorization object
	 * @see GatewayResponseBase
	 * @see ACHDirectResponse2
	 */
	public ACHDirectResponse2 submit()
	{
		// Marks transactions that refer to an earlier authorization; it decides below whether
		// original references and the full order are sent.
		boolean isVoid = false;

		try
		{
            // A fresh buffer on each call keeps fields from a previous submit out of this request.
            requestBuffer = new StringBuffer();

			// Called first so an unknown type fails before any field is written; the code is
			// fetched again as a string when the transaction type field is appended.
			int TransactionCode = Integer.parseInt(getTransactionCode());

			// these transactions refer to an earlier authorization
			if (TransactionCode == 12 ||
                TransactionCode == 14 ||
                TransactionCode == 22 ||
                TransactionCode == 15 ||
                TransactionCode == 25 ||
                TransactionCode == 24)

            {
				// Codes 12, 14, 15, 22, 24 and 25 are the prior-auth captures, voids and
				// capture-only transactions for either payment method.
				isVoid = true; 
            }

            // Credentials and the transaction type come first in every request, whatever the code.
            appendField("pg_merchant_id", getSerialNumber(), false);
            appendField("pg_password", getLicenseKey(), true);
            appendField("pg_software_name", "CCAuthorize", true);
            
            appendField("pg_transaction_Type", getTransactionCode(), true);

            if (isVoid)
            {
                // The value from getTaxAmount is sent as the original authorization code and
                // getOriginalTransactionId as the trace number; appendField drops either one if it
                // is empty.
                appendField("pg_original_authorization_code", getTaxAmount(), true);

                appendField("pg_original_trace_number", getOriginalTransactionId(), true);
            }

            // capture-only transactions carry the full order as well
            if (!isVoid || TransactionCode == 15 || TransactionCode == 25)
            {
                // Reached for new transactions (codes 10, 11, 13, 20, 21, 23) and for capture-only
                // 15 and 25; prior-auth captures and voids carry only credentials and the original
                // references.
                appendField("pg_total_amount", getAmount(), true);

                if (!isEmpty(getShippingCountry()))
                    appendField("pg_sales_tax_amount", getShippingCountry(), true);

                appendField("pg_consumer_id", getShippingName(), true);

                appendField("ecom_consumerorderid", getInvoiceNumber(), true);

                appendField("pg_billto_postal_name_company", getBillingCountry(), true);

                appendField("ecom_billto_postal_name_first", getFirstName(), true);

                appendField("ecom_billto_postal_name_last", getLastName(), true);

                appendField("ecom_billto_postal_street_line1",getAddress(), true);

                appendField("ecom_billto_postal_city", getCity(), true);

                appendField("ecom_billto_postal_stateprov", getState(), true);

                appendField("ecom_billto_postal_postalcode", getZipCode(), true);

                appendField("ecom_billto_postal_countrycode", getShippingAddress(), true);

                appendField("ecom_billto_telecom_phone_number", getPhone(), true);

                appendField("ecom_billto_online_email", getEmail(), true);

                String TransactionType =  getTransactionType();
                String PaymentMethod  =  getPaymentMethod();

                // Payment method chooses the payment fields: card fields for CC, bank check fields
                // for anything else, matching the tens digit chosen in getTransactionCode.
                if (PaymentMethod.equalsIgnoreCase("CC"))
                {
                    appendField("ecom_payment_card_number", getCardNumber(), true);

                    appendField("ecom_payment_card_expdate_month", parseExpMonth(getExpirationDate()), true);

					appendField("ecom_payment_card_expdate_year", parseExpYear(getExpirationDate()), true);

                    appendField("ecom_payment_card_verification", getCvv(), true);
                    
                    appendField("ecom_payment_card_name", getFirstName() + " " + getLastName(), true);

                    if (!isEmpty(getRegion()))
                        appendField("pg_cc_swipe_data",getRegion(), true);

                    // The validator's card name is mapped to the gateway's four-letter type; any
                    // name not listed, including that of an unrecognized number, is sent as VISA.
                    String ccType = com.synonex.ecomm.card.CreditCardValidator.identifyCardType(getCardNumber());
                    if (ccType.equals("MasterCard"))
                        ccType = "MAST";
                    else if (ccType.equals("Diner's Club"))
                        ccType = "DINE";
                    else if (ccType.equals("Discover"))
                        ccType = "DISC";
                    else if (ccType.equals("American Express"))
                        ccType = "AMER";
                    else 
                        ccType = "VISA";                    
			
                    appendField("ecom_payment_card_type", ccType, true);
                }
                else
                {
                    appendField("ecom_payment_check_trn", getCustomerReference(), true);

                    appendField("ecom_payment_check_account", getMemo(), true);
                    
                    // The account type comes from getShippingAmount: "Checking" and "Savings" in
                    // any case become C and S, and any other non-empty text is sent unchanged.
                    String tempBankAcctType = getShippingAmount(); 
                    if (!isEmpty(tempBankAcctType))
                    {
                        if(tempBankAcctType.equalsIgnoreCase("Checking") == true)
                        {
                            tempBankAcctType = "C";
                        }
                        else
                        {
                            if(tempBankAcctType.equalsIgnoreCase("Savings") == true)
                            {
                                tempBankAcctType = "S";
                            }
                        }
                        appendField("ecom_payment_check_account_type", tempBankAcctType, true);
                    }

                    appendField("ecom_payment_check_checkno", getOrderDescription(), true);

                    if (!isEmpty(getBillingPhone()))
                        appendField("pg_billto_ssn",getBillingPhone(), true);
                    
                    // The driver's license state is sent only together with a license number from
                    // getTip.
                    if (!isEmpty(getTip()))
                    {
                        appendField("pg_billto_dl_number", getTip(), true);
                        appendField("pg_billto_dl_state", getExternalRef(), true);
                    }
                    
                    if (!isEmpty(getPrefix()))
                    {
                        appendField("pg_billto_date_of_birth", getPrefix(), true);
                    }
                }
            }

			// The terminator follows all fields; if an exception occurred earlier, the catch below
			// returns before anything is sent.
			requestBuffer.append("endofdata" + "\n");

			if(com.synonex.fm.FMPluginBroker._debug)
			{
				// keep the merchant password and payment data out of the debug log
				String loggedRequest = requestBuffer.toString();
				// Each listed prefix has its value replaced by **** up to the newline, in a copy
				// used only for logging, so requestBuffer still sends the real values;
				// "pg_password=abc\n" is logged as "pg_password=****\n". The trailing '=' keeps
				// ecom_payment_check_account= from matching ecom_payment_check_account_type=, and
				// only the first occurrence of each prefix is masked.
				String[] maskedFields = {"pg_password=", "ecom_payment_card_number=", "ecom_payment_card_verification=", "pg_cc_swipe_data=", "ecom_payment_check_account=", "pg_billto_ssn="};
				for (int f = 0; f < maskedFields.length; f++)
				{
					int fieldPos = loggedRequest.indexOf(maskedFields[f]);
					if (fieldPos >= 0)
					{
						// Every line written by appendField ends in a newline, so fieldEnd is
						// found and the rest of the request is kept.
						int fieldEnd = loggedRequest.indexOf("\n", fieldPos);
						loggedRequest = loggedRequest.substring(0, fieldPos) + maskedFields[f] + "****" + loggedRequest.substring(fieldEnd);
					}
				}
				com.synonex.fm.FMPluginBroker.debug(this,loggedRequest);
			}
		}
		catch (Exception e)
		{
			// Build failures, such as an unknown transaction type, end here without any network
			// traffic and are reported as an F1000 response.
			String errorMsg = "Error while creating ACHDirect Transaction:" + e.getMessage();
			String transactionErrorMessage = errorResponse(errorMsg);
			System.out.println(transactionErrorMessage);
			return( new ACHDirectResponse2( transactionErrorMessage ));
		} 
		
		try
		{
        	// testPort or livePort is chosen by test mode; exceptions rethrown by sendRequest
        	// become an F1000 response below rather than propagating.
        	return( new ACHDirectResponse2( sendRequest(getHost(), (isTestMode() ? testPort : livePort), getPath(), requestBuffer.toString()) ) );
	    } 
	    catch  (Exception e)
	    {
        	System.out.println(e);
			String transactionExceptionMsg = errorResponse("Exception thrown" + e.getMessage());
	    	return( new ACHDirectResponse2( transactionExceptionMsg ));
	    }
	}


    // Writes the request to the gateway over an SSL socket and returns the response body
    private String sendRequest(String server, int port, String path, String request) throws IOException 
    {
        // Writes the whole request at once, then reads reply lines until the server closes the
        // stream, and returns the text after the header.
        SSLSocket     serverSock = null;
        InputStream   is = null;
        OutputStream  os = null;
        SSLContext clCont = new SSLClientContext();
        // Only these two ECDHE-RSA AES-GCM suites are enabled, so the handshake fails with an
        // IOException unless the server offers one of them.
        CipherSuite [] supportedCipherSuites = {CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 };
        clCont.setEnabledCipherSuites(supportedCipherSuites);
        StringBuffer resp = new StringBuffer();
        
        String resultBuffer = null;
        
        try 
        {
            serverSock = new SSLSocket(server, port,clCont); 
            is = serverSock.getInputStream();
            os = serverSock.getOutputStream();
            os.write(request.getBytes());
            os.flush();

	   		BufferedReader inStream = new BufferedReader(new InputStreamReader(is));
            int wasRead = 0;
            char buffer[] = new char[1024];
            
            String sline = null;
            try
            {
                // readLine strips each line terminator and '\r' is appended instead, so the
                // collected reply is '\r'-separated.
                while((sline = inStream.readLine()) != null)
                {
					FMPluginBroker.debug(this, ">>" + sline);
    	            resp.append(sline + "\r");
                }
            }
            catch (SocketException e)
            {
                // A SocketException whose message ends in "closed" is treated as the server ending
                // the reply; other socket errors are printed, and in both cases the lines read so
                // far are kept.
                if (!e.getMessage().toLowerCase().endsWith("closed"))
                {
                    System.out.println("Read exception");
                    e.printStackTrace();
                }
            }
            catch (IOException e)
            {
                // Other read errors return the exception message as the reply when nothing was
                // received; with partial data, what was read is used.
                if (resp.length() == 0)
                {
                    System.out.println(e.getMessage());
                    return e.getMessage();
                }
            }
            
            try
            {
                // Closed here and again in finally; close errors are ignored both times.
                serverSock.close();
            }
            catch (IOException ignored) {}
            
            // strip the HTTP header from the response
            String resStr = extractBody(resp.toString());

            resultBuffer  = resStr;
            
        } 
        catch (java.io.IOException e) 
        {
            // Connection or write errors whose message ends in "closed connection" yield whatever
            // was read; all others are rethrown to submit, which turns them into an error
            // response.
            if (!e.getMessage().toLowerCase().endsWith("closed connection"))
            {
                System.out.println(e.getMessage());
                throw e;
            }
            
            resultBuffer = resp.toString();            
        }
        
        finally
        {
            if (serverSock != null)
            {
                try
                {
                    serverSock.close();
                }
                catch (IOException ignored) {}
            }
        }
        
        return(resultBuffer);
    }
    
    // Posts the request to the test gateway over plain HTTP
    private String postToUrl(String data) 
    {
        String url = "http://www.paymentsgateway.net:4000/cgi-bin/posttest.pl";

        DataOutputStream printout;
        
        StringBuffer strBuff = new StringBuffer();
        
        try 
        {
            URL connectURL = new URL(url);
            URLConnection urlConn;
           
            // URL Connection
            urlConn = connectURL.openConnection();
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            urlConn.setAllowUserInteraction(false);
            urlConn.setUseCaches (false);
           
   			// Send POST output.
            printout = new DataOutputStream( urlConn.getOutputStream() );
            printout.writeBytes(data);
            printout.flush ();
            printout.close();

			BufferedReader sin = new BufferedReader(new InputStreamReader( urlConn.getInputStream()));
            String sline = sin.readLine();
            
			while (sline != null)
            {
                // check for message termination
                if (sline.equals("endofdata"))
                {
                    String temp = "END OF DATA = " + sline;
                    System.err.println(temp);
                    break;
                }

                System.out.println(">>" + sline);
                strBuff.append(sline + "\r");
    	        sline = sin.readLine();
            }
            
            sin.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        return strBuff.toString();
    }
    
    /**
     * Attempts to remove all HTTP header information and status messages,
     * saving only the message body.
     */
    private String extractBody(String response)
    {
        // Returns the text after the first blank line, i.e. two CRLF pairs in a row: "HTTP/1.1 200
        // OK\r\n\r\nA=1" has CRLFs at 15 and 17, so the result is "A=1". Null, empty text or text
        // without such a pair is returned unchanged.
        String retStr = null;

        if(response == null || response.length() == 0)
        	retStr = response;
        else
        {
	        // make single character array outside loop
	        char testStr[] = response.toCharArray();
	        
	        // set when the previous characters were a CRLF
	        int state = 0;

	        // thrown once the body has been found
			class ParseDone extends Exception {}
			
	        try 
	        {
	        	// cache array length
	            int indexMax = testStr.length - 1;
	
			    // the body starts after the first blank line (two CRLFs in a row)
			    for(int i = 0; i < indexMax; i++)
			    {
			    	// state says the previous two characters were a CRLF; any other character
			    	// resets it, so a single CRLF between header lines does not count.
			    	if((testStr[i] == '\r') && (testStr[i+1] == '\n'))
			    	{
			             if(state != 0)
			             {
						 	int i2 = i + 2;
			                // indexMax - i2 + 1 counts the characters from i2 to the end; when the
			                // blank line closes the text it is zero and the body is empty.
			                retStr = new String(testStr, i2, indexMax - i2 + 1);
			                throw new ParseDone();
			            }
			            state = 1;
			            // Skips the '\n' so the next test starts right after this pair.
			            i++;
			        } 
			        else
			           state = 0;
			    }
		    }
		    catch(ParseDone e) {}

            // No blank line found, so the whole response is returned.
            if (retStr == null)
                retStr = response;
        }
	
	        return retStr;
    }
    
    private String errorResponse(String errorText)
    {
        // Error replies use the same '\r'-separated name=value shape that sendRequest returns,
        // with code F1000 and the message as description, so both paths feed the
        // ACHDirectResponse2 constructor alike.
        return "pg_response_code=F1000\r" + "pg_response_description=" + errorText + "\r";
    }
    
    /**
     * Returns the displayable name of this processor
     * @return The name of this processor.
     */
    public String toString() {
        return "ACHDirect"; }
}
