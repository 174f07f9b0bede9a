package com.milerex;

import com.synonex.ecomm.GatewayException;
import com.synonex.ecomm.HttpsPostRequest;
import com.synonex.ecomm.HttpsRequest;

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
 * This class contains static doTransaction methods for executing a transaction.
 */
public class TransactionClient {
    // clsDebugOn turns on printing of the request and response to the screen.
    private static boolean clsDebugOn = false;
    private static int clsPort = 443;
    private static String clsHost = "etrans.milerex.com";
    private static String clsPath = "/TransactionManager";
    private static final String CRLF = "\r\n";

    private static final int MIN_SOCKET_TIMEOUT = 5000;
    private static final int MAX_SOCKET_TIMEOUT = 600000;

    private static String HTTPS_HANDLER = null;

    static {
        // Read the "paygateway.debug" property from the environment. If found, then set the debug setting.
        String debugProperty = System.getProperty("paygateway.debug");
        // These settings are read once, when the class loads; changing the system properties
        // afterwards has no effect. Only the exact value "true" turns debug on.
        if (debugProperty != null && debugProperty.equals("true")) {
            clsDebugOn = true;
        }
        else {
            clsDebugOn = false;
        }

        String portProperty = System.getProperty("paygateway.port");
        if (portProperty != null) {
            // A non-numeric port is ignored, and 443 stays in use.
            try { clsPort = Integer.parseInt(portProperty); }
            catch (NumberFormatException nfe) {}
        }

        String hostProperty = System.getProperty("paygateway.host");
        if (hostProperty != null) {
            clsHost = hostProperty;
        }

        String pathProperty = System.getProperty("paygateway.path");
        if (pathProperty != null) {
            clsPath = pathProperty;
        }

        Provider provider = null;

        // Try to instantiate the com.sun security provider class and register it below.
        try {
            // The Sun provider is tried first and the IBM one only if that fails. Any Throwable,
            // including a missing class, moves on. If neither loads, HTTPS_HANDLER stays null and
            // no provider is registered.
            provider = (Provider) Class.forName("com.sun.net.ssl.internal.ssl.Provider").newInstance();
            HTTPS_HANDLER = "com.sun.net.ssl.internal.www.protocol";
        }
        // If the com.sun provider class could not be found or instantiated, try to load the com.ibm provider class.
        catch (Throwable t) {
            try {
                provider = (Provider) Class.forName("com.ibm.jsse.JSSEProvider").newInstance();
                HTTPS_HANDLER = "com.ibm.net.ssl.internal.www.protocol";
            }
            catch (Throwable t1) {}
        }

        if (HTTPS_HANDLER != null) {
            String handlers = System.getProperty("java.protocol.handler.pkgs");

            if (handlers == null || handlers.length() == 0) {
                handlers = HTTPS_HANDLER;
            }
            else if (handlers.indexOf(HTTPS_HANDLER) == -1) {
                handlers += ("|" + HTTPS_HANDLER);
            }


            if (HTTPS_HANDLER.equals("com.sun.net.ssl.internal.www.protocol")) {

            }
            else if (HTTPS_HANDLER.equals("com.ibm.net.ssl.internal.www.protocol")) {

            }

            if (provider != null) {
                Security.addProvider(provider);
            }
        }
    }

    /**
     * THIS METHOD IS NO LONGER SUPPORTED. It always returns a response reporting a missing account token.
     *
     * @deprecated Use doTransaction(TransactionRequest transReq, String accountToken)
     */
    public static TransactionResponse doTransaction(String account, TransactionRequest tr)
        throws MalformedURLException, IOException,
        IllegalAccessException, TransactionProtocolException
    {
        // Always returns status 2 without contacting the gateway. The account argument is ignored.
        return new TransactionResponse
            (2,
             "Missing Required Request Field: Account Token. Use of the compiled-in " +
             "account token is no longer supported. Also, use of the transaction key " +
             "is no longer required. Please use the method " +
             "TransactionClient.doTransaction(TransactionRequest transReq, String accountToken) " +
             "instead of " +
             "TransactionClient.doTransaction(String transactionKey, TransactionRequest transReq).",
             new Date(),
             false);
    }

    /**
     * This method is no longer needed since the transaction key is not used when processing a transaction.
     * @deprecated Use doTransaction(TransactionRequest transReq, String accountToken)
     */
    public static TransactionResponse doTransaction(String account, TransactionRequest tr, String authorization)
        throws MalformedURLException, IOException,
        IllegalAccessException, NoSuchAlgorithmException, TransactionProtocolException
    {
        // The account argument is discarded; only the request and token are used.
        return doTransaction(tr, authorization);
    }

    /**
     * Calling this method is the same as calling doTransaction(TransactionRequest tr, String authorization)
     * except this method allows the socket timeout setting to be specified. The socket timeout value should
     * be between the minimum and maximum timeout values specified as the class variables
     * MIN_SOCKET_TIMEOUT and MAX_SOCKET_TIMEOUT. It contains a value that is in milliseconds and
     * should be > 0.
     *
     * @param tr the transaction request to send to the gateway
     * @param authorization the string used to authenticate you for transaction processing by the gateway
     * @param socketTimeout the timeout to use for the socket used during the transaction.
     */
    public static TransactionResponse doTransaction(
        TransactionRequest tr,
        String authorization,
        int socketTimeout)
        throws MalformedURLException, IOException,
        IllegalAccessException, NoSuchAlgorithmException, TransactionProtocolException
    {

        // Don't do the transaction if socketTimeout is not valid
        if (socketTimeout < MIN_SOCKET_TIMEOUT || socketTimeout > MAX_SOCKET_TIMEOUT) {
            // Checked before any socket is opened. Both bounds are inclusive: 5000 and 600000 ms
            // pass, and 4999 fails with code 4.
            throw new TransactionProtocolException(
                "Socket timeout must be between " + MIN_SOCKET_TIMEOUT + " and " + MAX_SOCKET_TIMEOUT,
                4);
        }

        SSLSocketFactory sf = (SSLSocketFactory) SSLSocketFactory.getDefault();
        SSLSocket sock = (SSLSocket) sf.createSocket(clsHost, clsPort);
        try {
        SSLParameters sslParams = sock.getSSLParameters();
        // Makes the handshake check that the server certificate matches clsHost, not just that it
        // chains to a trusted root.
        sslParams.setEndpointIdentificationAlgorithm("HTTPS");
        sock.setSSLParameters(sslParams);
        // Set before the handshake, so a stalled handshake fails after socketTimeout ms, as a
        // stalled read does.
        sock.setSoTimeout(socketTimeout);
        // Handshaking explicitly makes TLS failures surface here, before any request data is
        // written.
        sock.startHandshake();

        OutputStream os = sock.getOutputStream();
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(os)));

        // make POST data (HTTP content) and headerStr (HTTP header)

        // Create request name-value string with authorization string not URL encoded
        // so that they stand alone.
        StringBuffer nvBuf = new StringBuffer();
        nvBuf.append("account_token");
        nvBuf.append('=');
        // The token is written raw and first, and tr.getPostString supplies the remaining pairs.
        // The debug masking below relies on this position.
        nvBuf.append(authorization);
        nvBuf.append('&');
        nvBuf.append(tr.getPostString());
        String nvString = nvBuf.toString();

        StringBuffer headBuf = new StringBuffer();
        headBuf.append("POST ");
        headBuf.append(clsPath);
        // HTTP/1.0 with no keep-alive, so the server closes the connection after replying. The
        // read loop below ends only on that close.
        headBuf.append(" HTTP/1.0");
        headBuf.append(CRLF);
        headBuf.append("Content-Type: application/x-www-form-urlencoded");
        headBuf.append(CRLF);
        headBuf.append("Content-Length: ");
        headBuf.append(nvString.length());
        headBuf.append(CRLF);
        headBuf.append(CRLF);

        String headerStr = headBuf.toString();
        if (clsDebugOn) {
            // Mask the account token in the debug output.
            int tokenEnd = "account_token=".length() + String.valueOf(authorization).length();
            System.out.println("\nSENDING:\n" + headerStr + "account_token=********" + nvString.substring(tokenEnd) + "\n");
        }

        writer.println(headerStr + nvString);
        writer.flush();
        // PrintWriter swallows IOExceptions, so checkError is the only way a failed write is seen.
        if (writer.checkError()) {
            throw new IOException("TransactionClient: java.io.PrintWriter error while sending data.");
        }

        // Read response from server.
        StringBuffer responseBuf = new StringBuffer();
        BufferedReader reader = new BufferedReader(new InputStreamReader(sock.getInputStream()));

        String inLine;
        // Ends when the server closes the stream. If the server stalls, readLine throws
        // SocketTimeoutException after socketTimeout ms. Every line is stored with a CRLF ending.
        while ((inLine = reader.readLine()) != null) {
            responseBuf.append(inLine + CRLF);
        }
        if (clsDebugOn) {
            System.out.println("GOT RESPONSE:\n" + responseBuf);
        }

        reader.close();
        writer.close();
        sock.close();

        // Assume the response is invalid if it is an empty string.
        if (responseBuf.length() == 0) {
            // An empty reply is reported as code 5, separately from a non-200 status.
            throw new TransactionProtocolException(
                "Server timed out: zero length response.",
                5);
        }

        // The http header and http response pairs are separated by an empty line. Jump over
        // the header data.
        String responseContent = responseBuf.toString();

        // Use a new reader to read the ByteArrayInputStream.
        byte [] responseBytes = responseContent.getBytes();
        // Re-reads the buffered text so the status line, headers and body can be walked line by
        // line.
        ByteArrayInputStream bais = new ByteArrayInputStream(responseBytes);
        reader = new BufferedReader(new InputStreamReader(bais));

        boolean httpMessageBody = false;
        // Get the status code from the status line.
        // Line = "HTTP/1.1 200 OK" will return the "200" piece of the status line.
        inLine = reader.readLine();
        if (inLine == null) {
            inLine = "";
        }
        int secondSpace = inLine.indexOf(' ');
        String status = null;
        if (secondSpace != -1) {
            // For "HTTP/1.1 200 OK", the first space is at index 8, so characters 9 to 11 give
            // "200". A line with no space leaves status null, reported as "(null)".
            status = inLine.substring(secondSpace + 1, secondSpace + 4);
        }

        // If the HTTP status code does not indicate that the request was successfully processed OK, then
        // it's not okay to continue with the rest of this method. A TransactionProtocolException is thrown
        // instead of returning a TransactionResponse object with a status and a status message.
        if (status == null || ! status.equals("200"))  {
            // Any status other than 200 throws code 5, so the body is parsed only for 200 replies.
            throw new TransactionProtocolException(
                "Unsuccessful HTTP response. (" + status + ")",
                5);
        }

        // Skip over the rest of the header data in the byte stream by looking for the
        // first occurrence of a blank line.
        while (!httpMessageBody && ((inLine = reader.readLine()) != null)) {
            // The first blank line ends the headers. If there is none, no pairs are read and the
            // response gets an empty table.
            if (inLine.equals("")) {
                httpMessageBody = true;
            }
        }

        // Go ahead and obtain the name-value pairs
        Hashtable responsePairs = new Hashtable();
        // Extract name-value pairs and fill instance variables.
        while ((inLine = reader.readLine()) != null) {

            // A wakeup_message value takes up the rest of the response.
            if ( inLine.length() != 0 ) {
                int pos = inLine.indexOf('=');
                // Each nonblank body line must contain '='; a line without one rejects the whole
                // response with code 5. Only the first '=' splits, so values may contain '='.
                if (pos == -1) {
                   throw new TransactionProtocolException(
                        "Invalid HTTP response.",
                        5);
                }
                String key = inLine.substring(0, pos);
                // wakeup_message must be the last pair. Every following line, blank ones included,
                // becomes part of its value with "\n" after each, and those lines are not parsed
                // as pairs. It is stored even when empty.
                if (key.equals("wakeup_message")) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(inLine.substring(pos+1, inLine.length()));
                    while ((inLine = reader.readLine()) != null) {
                        sb.append(inLine).append("\n");
                    }
                    responsePairs.put(key, sb.toString());
                }
                else {
                    String value = inLine.substring(pos+1, inLine.length());
                    // Empty values are left out, so the response sees the key as absent rather
                    // than "". A repeated key keeps its last value.
                    if (!value.equals("")) {
                       responsePairs.put(key, value);
                    }
                }

            }  // end if line not blank

        } // end while no more lines

        reader.close();
        // The request chooses the response subclass built from these pairs.
        return tr.getTransResponseObject(responsePairs);
        } finally {
            sock.close();
        }
    }


    /**
     * Sends a transaction to the gateway server using the default socket timeout.
     *
     * @param tr the transaction request to send to the gateway
     * @param authorization the string used to authenticate you for transaction processing by the gateway
     * @return a TransactionResponse object that represents the response from the gateway
     * @exception IOException the transaction could not be performed because of an error with the
                                    network
     * @exception TransactionProtocolException an invalid response came back from the gateway or the
                                    request could not be sent to the gateway.
     */
    public static TransactionResponse doTransaction(TransactionRequest tr, String authorization)
        throws MalformedURLException, IOException,
        IllegalAccessException, NoSuchAlgorithmException, TransactionProtocolException
    {
        // The default timeout goes through the same 5000 to 600000 ms check.
        return doTransaction(tr, authorization, TransactionRequest.getDefaultSocketTimeout());
    }



    /**
     * Sends a transaction to the gateway through an HttpsPostRequest instead of
     * performing the https post itself.
     * 
     * @param tr the transaction request to send to the gateway
     * @param authorization the string used to authenticate you for transaction processing by the gateway
     * @return a TransactionResponse object that represents the response from the gateway
     * @exception IOException the transaction could not be performed because of an error with the
     *                         network
     * @exception TransactionProtocolException an invalid response came back from the gateway or the
     *                         request could not be sent to the gateway.
     * @exception GatewayException thrown by the HTTPS request.
     */
    public static TransactionResponse doTransactionCCAuth(TransactionRequest tr, String authorization)
    throws MalformedURLException, IOException, IllegalAccessException, NoSuchAlgorithmException, 
        TransactionProtocolException, GatewayException
    {
        // make POST data (HTTP content)

        // Create request name-value string with authorization string not URL encoded
        // so that they stand alone.
        StringBuffer nvBuf = new StringBuffer();
        nvBuf.append("account_token");
        nvBuf.append('=');
        nvBuf.append(authorization);
        nvBuf.append('&');
        nvBuf.append(tr.getPostString());

        String nvString = nvBuf.toString();
        // Same host, path and port as the socket path, so the paygateway.* system properties apply
        // here too.
        HttpsRequest request = new HttpsPostRequest(clsHost, clsPath, clsPort, null, nvString, null);
        request.doRequest();
        String response = request.getResponse().toString(); 
        if (clsDebugOn) {
        	System.out.println(response);
        }
        // createTransactionResponse does no status or header handling. Every nonblank line must be
        // a name=value pair, or code 5 is thrown.
        return createTransactionResponse(tr, response);
    }   

    /**
     * Compiles a response string from the gateway into a TransactionResponse object.
     * @param tr the transaction request that was sent to the gateway
     * @param response the string sent back from the gateway
     * @return a TransactionResponse object that represents the response from the gateway
     * @exception IOException the response could not be read
     * @exception TransactionProtocolException an invalid response came back from the gateway.
     */
    static TransactionResponse createTransactionResponse(TransactionRequest tr, String response) 
    throws IOException, TransactionProtocolException {        
    	String inLine;
        // Same pair rules as the socket path: lines without '=' fail with code 5, empty values are
        // dropped, and wakeup_message takes in the rest of the text.
        BufferedReader reader = new BufferedReader(new StringReader(response));
        TransactionResponse trr;

        // Go ahead and obtain the name-value pairs
        Hashtable responsePairs = new Hashtable();
        // Extract name-value pairs and fill instance variables.
        while ((inLine = reader.readLine()) != null) {

            // A wakeup_message value takes up the rest of the response.
            if ( inLine.length() != 0 ) {
                int pos = inLine.indexOf('=');
                if (pos == -1) {
                   throw new TransactionProtocolException(
                        "Invalid HTTP response.",
                        5);
                }
                String key = inLine.substring(0, pos);
                if (key.equals("wakeup_message")) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(inLine.substring(pos+1, inLine.length()));
                    while ((inLine = reader.readLine()) != null) {
                        sb.append(inLine).append("\n");
                    }
                    responsePairs.put(key, sb.toString());
                }
                else {
                    String value = inLine.substring(pos+1, inLine.length());
                    if (!value.equals("")) {
                       responsePairs.put(key, value);
                    }
                }

            }  // end if line not blank

        } // end while no more lines
        reader.close();
        trr = tr.getTransResponseObject(responsePairs);

        return trr;
    }
}
