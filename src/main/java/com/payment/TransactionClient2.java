package com.payment;

import com.synonex.ecomm.HttpsPostRequest2;
import com.synonex.ecomm.HttpsRequest2;
import com.synonex.ecomm.ProcessingError;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.Date;
import java.util.Hashtable;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sends transaction requests to the payment gateway over an SSL
 * connection and parses the responses.
 * <p>To debug this class, there are four system property values you can 
 * set using <code>System.setProperties()</code> before this class is 
 * loaded:
 * <ul>
 * <li>paygateway.debug = "true" Print the data sent to and 
 * received from PGW</li>
 * <li>paygateway.port = (port) Override the port value used to connect 
 * to PGW</li>
 * <li>paygateway.host = (hostname) Override the hostname used to 
 * connect to PGW</li>
 * <li>paygateway.path = (path) Override the path/page used to connect 
 * to PGW</li>
 * </ul>
 *
 * @see         BaseRequest
 *
 */
public class TransactionClient2 {

    private static String sslProtocolPackage = null;
    private static final	String	CRLF = "\r\n";
    private static final int MIN_TIMEOUT_MS = 5000;  //Five seconds
    private static final int MAX_TIMEOUT_MS = 600000; //Ten minutes

    /**
     * Static initializers run once, in source order, when the class loads, so the four
     * paygateway.* properties are read only then; setting them later has no effect on these
     * fields.
     */
    private static boolean 	debug = false;
    private static int		port = 443;
    private static String	host = "etrans.milerex.com";
    private static String	path = "/TransactionManager";

    // Check for debug system property and set flag accordingly.
    static {
        String propDebugVal = System.getProperty("paygateway.debug");
        if (propDebugVal != null && propDebugVal.equals("true")) 
            TransactionClient2.debug = true;
        else 
            TransactionClient2.debug = false;
    }

    // Check for port system property and set value accordingly.
    static {
        String propPortVal = System.getProperty("paygateway.port");
        if (propPortVal != null) {
            try {
                // Only a value that parses as an int replaces 443; it is not checked against any
                // range.
                TransactionClient2.port = Integer.parseInt(propPortVal);
            } catch (NumberFormatException ex) {
                // Keep the default port.
            }
        }
    }

    // Check for host system property and set value accordingly.
    static {
        String propHostVal = System.getProperty("paygateway.host");
        if (propHostVal != null) 
            TransactionClient2.host = propHostVal;
        
    }

    // Check for path system property and set value accordingly.
    static {
        String propPathVal = System.getProperty("paygateway.path");
        if (propPathVal != null) 
            TransactionClient2.path = propPathVal;
        
    }

    /**
     * Static initializer block to auto-install security providers.
     */
    static {
        Provider	provider = null;
        
        // The Sun provider is tried first and the IBM one only if that fails. Throwable is caught
        // so that a missing class or a linkage error cannot make class initialization fail.
        try {
            // Check for the Sun JSSE provider.
            Class c = Class.forName("com.sun.net.ssl.internal.ssl.Provider");
            provider = (Provider) c.newInstance();
            TransactionClient2.sslProtocolPackage = "com.sun.net.ssl.internal.www.protocol";
        } catch (Throwable tr) {
            try {
                //Check for IBM JSSE:
                Class c = Class.forName("com.ibm.jsse.JSSEProvider");
                provider = (Provider)c.newInstance();
                TransactionClient2.sslProtocolPackage = "com.ibm.net.ssl.internal.www.protocol";
            } catch (Throwable tr1) {
                // This is ok, probably in a non-Sun/IBM JDK
            }
        }
        // Stays null when neither provider class could be loaded and instantiated, and then no
        // provider is added.
        if (sslProtocolPackage != null) {
            // Build the java protocol handler packages value
            String	oldProtPkgVal = null;
            StringBuffer buf = null;
            String	propProtPkgVal = System.getProperty("java.protocol.handler.pkgs");
            
            if (propProtPkgVal != null && propProtPkgVal.length() != 0) {
                oldProtPkgVal = propProtPkgVal;
                if (oldProtPkgVal.indexOf(sslProtocolPackage) == -1) {
                    buf = new StringBuffer(propProtPkgVal);
                    buf.append('|').append(TransactionClient2.sslProtocolPackage);
                    propProtPkgVal = buf.toString();
                } //end nested if
            } else {
                propProtPkgVal = sslProtocolPackage;
            } //end if
            
            if (!TransactionClient2.sslProtocolPackage.equals("com.sun.net.ssl.internal.www.protocol")) {
                if (TransactionClient2.sslProtocolPackage.equals("com.ibm.net.ssl.internal.www.protocol")) {
                } ///end if
            }
            
            // Security.addProvider appends the provider at the lowest preference and returns -1
            // without change if a provider with the same name is already installed.
            if (provider != null)
                Security.addProvider(provider);
        }  //end if
    } //end static

    /**
     * Returns an error response without contacting the gateway; requests
     * made with a transaction key instead of an account token are no
     * longer supported.
     */
    public static TransactionResponse2 rejectLegacyTransaction(String accountToken, BaseRequest transReq)
	throws	MalformedURLException, IOException, IllegalAccessException, GatewayException2 {

        // The constructor requires a code of at least 1 and a non-null text and date, so this call
        // cannot throw. Neither argument is read.
        TransactionResponse2 transResp = new TransactionResponse2(TransactionResponse2.RESPONSE_CODE_2,
                "Missing Required Request Field: Account Token. " +
                        "Use of the compiled-in account token is no longer supported. " +
                        "Also, use of the transaction key is no longer required. " +
                        "Please use the method TransactionClient.doTransaction(TransactionRequest transReq, String accountToken) instead of " +
                        "TransactionClient.doTransaction(String transactionKey, TransactionRequest transReq).", new Date(), false);

        return transResp; //send back instead of exception
    } //end rejectLegacyTransaction

    /**
   * Sends the given transaction request with the given account token and 
   * returns the response. The transaction key is not used.
   *
   * @param transactionKey ignored
   * @param transReq the request object with the desired request fields
   * @param accountToken the account token
   * @return TransactionResponse2 a structure containing all the fields returned by the server
   * @exception MalformedURLException Indicates a configuration problem in this library. Please see the source code for details on paygateway.host, paygateway.path, and paygateway.port.
   * @exception IOException An exception communicating with the host or in data transmission.
   * @exception IllegalAccessException Indicates a configuration problem in this library. Please see the source code for details on paygateway.host, paygateway.path, and paygateway.port.
   * @exception NoSuchAlgorithmException Indicates a configuration problem in this library. Please see the source code for details on paygateway.host, paygateway.path, and paygateway.port.
   * @exception GatewayException2 A payment gateway processing exception.
     */
    public static TransactionResponse2 legacyTransaction(String transactionKey, BaseRequest transReq, String accountToken)
	throws	MalformedURLException, IOException, IllegalAccessException,
		NoSuchAlgorithmException, GatewayException2 {
        // transactionKey is ignored; this behaves exactly as sendTransaction with the default
        // timeout.
        return sendTransaction(transReq, accountToken);
    }

    /**
	 * Sends the given transaction request over an SSL socket and 
	 * receives a "created" response object.
	 *	
	 * @param transReq the request object with the desired 
     *   request fields
	 * @param accountToken the account token
	 * @param timeoutMilliseconds the socket timeout, between 5000 and 600000
	 * @return TransactionResponse2 a structure containing all 
     * the fields returned by the server
     * @exception MalformedURLException Indicates a configuration 
     * problem in this library. Please see the source code for details 
     * on paygateway.host, paygateway.path, and paygateway.port.
	 * @exception IOException An exception communicating with the host 
     * or in data transmission.
	 * @exception IllegalAccessException Indicates a configuration 
     * problem in this library. Please see the source code for details 
     * on paygateway.host, paygateway.path, and paygateway.port.
	 * @exception NoSuchAlgorithmException Indicates a configuration 
     *  problem in this library. Please see the source code for details 
     * on paygateway.host, paygateway.path, and paygateway.port.
	 * @exception GatewayException2 A payment gateway processing exception.
     */
    public static TransactionResponse2 postTransaction(
        BaseRequest transReq, 
		String accountToken, 
        int timeoutMilliseconds) 
    throws  MalformedURLException, 
		IOException, 
		IllegalAccessException, 
		NoSuchAlgorithmException, 
		GatewayException2 {

        BufferedReader	postResponse = null;
        PrintWriter	postRequest = null;	
        Hashtable	propertyHash = null;
        String		line = null;
        SSLSocket	sslSocket = null;
        SSLSocketFactory	socketFactory = null;
	
	// The range is inclusive: 5000 and 600000 pass, while 4999 or 600001 fail with code 4 before
	// any connection is opened.
	if(timeoutMilliseconds < MIN_TIMEOUT_MS || 
	   timeoutMilliseconds > MAX_TIMEOUT_MS) {
            throw new GatewayException2("Socket timeout must be between "+
	    MIN_TIMEOUT_MS+" and "+MAX_TIMEOUT_MS,
                4);
	}

	socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
	sslSocket = (SSLSocket) socketFactory.createSocket(host, port);
	StringBuffer sb = new StringBuffer();
	try {
	// The timeout is set before the handshake so that handshake reads are bounded too. It applies
	// only to reads, not to the connect performed by createSocket.
	sslSocket.setSoTimeout(timeoutMilliseconds);
	SSLParameters sslParams = sslSocket.getSSLParameters();
	sslParams.setEndpointIdentificationAlgorithm("HTTPS");
	sslSocket.setSSLParameters(sslParams);
	sslSocket.startHandshake();

	OutputStream os = sslSocket.getOutputStream();
	postRequest = new PrintWriter(new BufferedWriter(
	    new OutputStreamWriter(os)));

	String requestFields = transReq.buildRequest();

	String query = new StringBuffer()	
	    .append("account_token=").append(accountToken)
	    .append("&")
	    .append(requestFields).toString();

	// HTTP/1.0 makes the server close the connection after replying, which is what ends the
	// read-until-null loop below. The empty line after the headers separates them from the query
	// body.
	String postCommand =	
	    new StringBuffer().append("POST ").append(path)
	    .append(" HTTP/1.0").append(CRLF)
	    .append("Content-Type: application/x-www-form-urlencoded")
	    .append(CRLF)
	    .append("Content-Length: ").append(query.length())
	    .append(CRLF).append(CRLF).toString();

	// The account token is masked in the debug output.
	if (TransactionClient2.debug)
	    System.out.println(new StringBuffer()
	    .append("\nSENDING:\n").append(postCommand)
	    .append("account_token=********&").append(requestFields)
	    .append("\n").toString());

        // HTTP POST BEGINS
	postRequest.println(new StringBuffer()	
	    .append(postCommand).append(query).toString());
	// The flush is required because the PrintWriter sits on a BufferedWriter. PrintWriter never
	// throws IOException, so write failures surface only through checkError after the flush.
	postRequest.flush();

        if (postRequest.checkError()) {
	    throw new IOException("TransactionClient: "+
		"java.io.PrintWriter error while sending data.");
	}
	
        postResponse = new BufferedReader(
            new InputStreamReader(
            sslSocket.getInputStream()));

        // Each line is re-terminated with CRLF. The loop ends only when the server closes the
        // stream; a server silent past the timeout raises SocketTimeoutException, an IOException.
        while ((line = postResponse.readLine()) != null) 
            sb.append(new StringBuffer().append(line)
                .append(CRLF).toString());
	
        if (TransactionClient2.debug)
            System.out.println(new StringBuffer()
                .append("GOT RESPONSE:\n").append(sb).toString());

	postResponse.close();
	postRequest.close();
	} finally {
	    sslSocket.close();
	}

        // A connection closed with no bytes at all is reported as code 5.
        if (sb.length() == 0) {
	    throw new GatewayException2(
		"Server timed out: zero length response.",
		5);
	}

	String resp = sb.toString();
	// The buffered text is re-read line by line to split the status line, headers and body.
	// getBytes and InputStreamReader both use the platform default charset.
	ByteArrayInputStream in1 = new ByteArrayInputStream(
	    resp.getBytes());
	postResponse = new BufferedReader(new InputStreamReader(in1));

	boolean	headerEndEncountered = false;

        // Process HTTP response status code:
        line = postResponse.readLine();
	if (line == null) 
	    line = "";
	
        // Check HTTP connection status code:
        int i = line.indexOf(' ');
        String strStatus = null;

        // The status is the three characters after the first space, so "HTTP/1.0 200 OK" gives
        // "200". With no space it stays null and leads to the exception below.
        if (i != -1) 
            strStatus = line.substring(i + 1, i + 4);
	
        // The header loop consumes lines up to and including the first empty one, so the field
        // loop starts on the body.
        if (strStatus != null && strStatus.equals("200")) {
                // Read HTTP response header:
   	    	while (!headerEndEncountered && 
		   (line = postResponse.readLine()) != null) 
                   if (line.equals("")) 
                    headerEndEncountered = true;

		propertyHash = new Hashtable();
 
		while( (line = postResponse.readLine()) != null ) {
		    // Blank body lines are skipped, but any other line without '=' rejects the whole
		    // response with code 5.
		    if (line.length() == 0) {
			continue;
		    }

		    // Parse the fields into parameterName=paramValue:

		    i = line.indexOf("=");
		    if (i == -1) {
			throw new GatewayException2(
			    "Invalid HTTP response.", 
			    5);
		    }

		    // The key ends at the first '=', so the value may itself contain '='. For example,
		    // "a=b=c" gives key "a" and value "b=c".
		    String dkey = line.substring(0, i);

		    // wakeup_message swallows every remaining line, so fields after it are never stored as
		    // keys. Following lines get "\n" appended but the first part does not:
		    // "wakeup_message=Hi" then "there" yields "Hithere\n".
		    if (dkey.equals("wakeup_message")) {
               StringBuffer value = new StringBuffer();
               value.append(line.substring(i + 1,line.length()));

               while ((line = postResponse.readLine()) != null) {
                  value.append(new StringBuffer().append(line)
                        .append("\n").toString());
               } //end while
			propertyHash.put( dkey, value.toString());
            continue;
          } //end if
      
		    // Gracefully handle empty key/value sets.
		    String value = line.substring( i+1, line.length() );
		    // A field with an empty value is left out, so it reads as null from the hash rather
		    // than "". A repeated key keeps the last value.
		    if (value.equals("")) {
			continue;
		    }
		
		    // Collect the response field:
		    propertyHash.put(dkey, value);
		}

		postResponse.close();
	    
		// The subclass chooses the concrete response type and may throw GatewayException2 on bad
		// fields.
		TransactionResponse2 tr = 
                    transReq.createResponse(propertyHash);
		return tr;
	} else {
	    throw new GatewayException2(
		new StringBuffer()
		.append("Unsuccessful HTTP response. (")
		.append(strStatus).append(")").toString(),
		5);
	}
    }  

    /**
   * Sends the given request with the default timeout, and returns the result.
   *
   * @param transReq The BaseRequest object with the desired request fields
   * @param accountToken The account token
   * @return TransactionResponse2 a structure containing all the fields returned by the server
   * @exception MalformedURLException Indicates a configuration problem in this library. Please see the source code for details on paygateway.host, paygateway.path, and paygateway.port.
   * @exception IOException An exception communicating with the host or in data transmission.
   * @exception IllegalAccessException Indicates a configuration problem in this library. Please see the source code for details on paygateway.host, paygateway.path, and paygateway.port.
   * @exception NoSuchAlgorithmException Indicates a configuration problem in this library. Please see the source code for details on paygateway.host, paygateway.path, and paygateway.port.
   * @exception GatewayException2 A payment gateway processing exception.
   */
    public static TransactionResponse2 sendTransaction(BaseRequest transReq, String accountToken)
	throws	MalformedURLException, IOException, IllegalAccessException,
		NoSuchAlgorithmException, GatewayException2 {
        return postTransaction(
            transReq, 
            accountToken, 
            BaseRequest.getTimeout());
    }

    /**
   * Sends the given request, and returns the result.
   *
   * @param transReq The BaseRequest object with the desired request fields
   * @param accountToken The account token
   * @return TransactionResponse2 a structure containing all the fields returned by the server
   * @exception MalformedURLException Indicates a configuration problem in this library. Please see the source code for details on paygateway.host, paygateway.path, and paygateway.port.
   * @exception IOException An exception communicating with the host or in data transmission.
   * @exception IllegalAccessException Indicates a configuration problem in this library. Please see the source code for details on paygateway.host, paygateway.path, and paygateway.port.
   * @exception NoSuchAlgorithmException Indicates a configuration problem in this library. Please see the source code for details on paygateway.host, paygateway.path, and paygateway.port.
   * @exception GatewayException2 A payment gateway processing exception.
   */
    public static TransactionResponse2 doTransaction(
            BaseRequest transReq, 
            String accountToken)
            throws  MalformedURLException, 
            IOException, 
            IllegalAccessException, 
            NoSuchAlgorithmException, 
            GatewayException2, ProcessingError {

        TransactionResponse2 response_object = null;

        // This builds the same query layout as postTransaction, with the account token first.
        String query = new StringBuffer()	
            .append("account_token=").append(accountToken)
            .append("&")
            .append(transReq.buildRequest()).toString();

        HttpsRequest2 httpsrequest = new HttpsPostRequest2(
                host, path, port, null, query, null);

        httpsrequest.doRequest2();

        String httpsResponse = httpsrequest.getResponseBody().toString();

        // Only the response body is printed here; unlike postTransaction, the sent request is not
        // echoed.
        if (debug)
            System.out.println(httpsResponse);

        // The body is handed over without any status-line or header handling, so parseResponse
        // must receive the fields only.
        response_object = parseResponse(transReq, httpsResponse);


        return response_object;
    }

    /**
     * parse the response from the gateway
     */
    static TransactionResponse2 parseResponse(BaseRequest transReq, String httpsResponse) 
        throws IOException, GatewayException2 {
        // This applies the same field rules as the body loop in postTransaction. Empty input gives
        // an empty hash, which is still passed to createResponse.
        TransactionResponse2 response_object = null;
        StringReader stringReader = new StringReader(httpsResponse);
        BufferedReader postResponse  = new BufferedReader(stringReader);
        Hashtable propertyHash = new Hashtable();
        String line = null;
        int i = 0;

        while( (line = postResponse.readLine()) != null ) {
            if (line.length() == 0) {
                continue;
            }

            // Parse the fields into parameterName=paramValue:
            i = line.indexOf("=");

            if (i == -1) {
                throw new GatewayException2(
                        "Invalid HTTP response.", 
                        5);
            }

            String dkey = line.substring(0, i);
            if (dkey.equals("wakeup_message")) {
                StringBuffer value = new StringBuffer(); 
                value.append(line.substring(i + 1, line.length()));

               while ((line = postResponse.readLine()) != null) 
                  value.append(new StringBuffer().append(line)
                    .append("\n").toString());

               propertyHash.put(dkey, value.toString());
               continue;
            }

            // Gracefully handle empty key/value sets:
            String value = line.substring(i+1, line.length());
				
			if (!value.equals("")) 
				propertyHash.put(dkey, value);
		
		}

		postResponse.close();
	    
		response_object = transReq.createResponse(propertyHash);

		return response_object;

	}

}  //END TransactionClient2
