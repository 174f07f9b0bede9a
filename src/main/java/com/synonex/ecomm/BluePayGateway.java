/*
 * Sends a card sale or authorization to the BluePay Lite endpoint. authorize fills ReqBuff with
 * URL-encoded fields taken from the inherited payment data, then processTransaction writes a raw
 * HTTP/1.0 POST over an IAIK SSL socket and reads the whole reply. sendTestRequest decides between
 * the test and live paths on the one host. Errors in either phase are returned as a
 * BluePayResponse built from createErrorResponse instead of being thrown, and run and
 * sendTransaction both delegate to authorize.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLContext;
import iaik.security.ssl.SSLSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URLEncoder;

/**
 * Implementation of the BluePay Lite Gateway
 * 
 * <p>
 * <table border=1>
 * <tr><td><b>mapping for standard fields</b></td></tr>
 * <tr><td>Login</td><td>merchant</td></tr>
 * <tr><td>Amount</td><td>Amount</td></tr>
 * <tr><td>CCNumber</td><td>CC_NUM</td></tr>
 * <tr><td>Expiration</td><td>CC_Expires</td></tr>
 * <tr><td>Type</td><td>Transaction_Type [SALE|AUTH]</td></tr>
 * <tr><td>CardVerificationValue</td><td>CVCCVV2</td></tr>
 * <tr><td>InvoiceNum</td><td>Order_id</td></tr>
 * <tr><td>Description</td><td>Comment</td></tr>
 * <tr><td>FirstName LastName</td><td>Name</td></tr>
 * <tr><td>Email</td><td>Email</td></tr>
 * <tr><td>Address</td><td>Addr1</td></tr>
 * <tr><td>--</td><td>Addr2</td></tr>
 * <tr><td>City</td><td>City</td></tr>
 * <tr><td>State</td><td>State</td></tr>
 * <tr><td>ZIP</td><td>ZipCode</td></tr>
 * <tr><td>Phone</td><td>Phone</td></tr>
 * </table>
 * </p>
 */

public class BluePayGateway extends PaymentGateway implements Runnable {

    protected String gateway_hostname =
	"bluepay.onlinedatacorp.com";

    protected String gateway_test_filepath =
	"/test/bluepaylitetest.asp";

    protected String gateway_live_filepath =
	"/prod/bluepaylite.asp";

    protected StringBuffer ReqBuff = null;

    protected String getGatewayHost() {
	return gateway_hostname;
    }

    /**
     * The path is chosen at call time, so a test request posts to /test/bluepaylitetest.asp and
     * any other to /prod/bluepaylite.asp.
     */
    protected String getGatewayFilepath() {
	return (sendTestRequest()) ?
	    gateway_test_filepath :
	    gateway_live_filepath;
    }

    /**
     * Same rule as the other gateways: null or empty values are skipped, so "merchant" is the only
     * field passed without a leading &.
     */
    private void addReqParam(String parm, String value, boolean addAmp) {
	if (null != value && !value.equals("")) {
	    ReqBuff.append(((addAmp) ? "&" : "")
			   .concat(parm)
			   .concat("=")
			   .concat(URLEncoder.encode(value)));
	}
    }

    public void run() {
	authorize();
    }

    public PaymentResponse sendTransaction() {
	return authorize();
    }

    /**
     * Create an URL and the HTTPRequestHandler to get a response
     * from the BluePay Gateway.
     */
    public BluePayResponse authorize() {

	// 0. Create the parameter buffer

	try {
	    ReqBuff = new StringBuffer();

	    // 2. add all conditional field
	    // empty strings will be checked and ignored by addReqParam

	    // account
	    addReqParam("merchant", getLogin(), false);
	    addReqParam("Amount", getAmount(), true);
	    addReqParam("CC_NUM", getCC(), true);
	    addReqParam("CC_Expires", getExp(), true);

	    // transaction type
	    String transTypeStr = "";
	    String type = getType();
	    // Only two types map: AUTH_CAPTURE becomes SALE and AUTH_ONLY becomes AUTH; any other type
	    // returns an error response before a connection is made, and a null type throws into the
	    // catch below.
	    if (type.equalsIgnoreCase("AUTH_CAPTURE")) {
		transTypeStr = "SALE";
	    } else if (type.equalsIgnoreCase("AUTH_ONLY")) {
		transTypeStr = "AUTH";
	    } else {
		return new BluePayResponse(createErrorResponse("Unsupported transation type; must be AUTH_CAPTURE or AUTH_ONLY"));
	    }
	    addReqParam("Transaction_Type", transTypeStr, true);

	    // optional/customer info)
	    type = getType();
	    addReqParam("CVCCVV2",
			getEmptyStringIfNull(getCardVerificationValue()), true);
	    addReqParam("Order_id", getInvoiceNum(), true);
	    addReqParam("Comment", getDescription(), true);
	    addReqParam("Name",
			getFirstName() + " " + getLastName(), true);
	    addReqParam("Email", getEmail(), true);
	    addReqParam("Addr1", getAddress(), true);
	    // Because the value is empty, addReqParam drops this field and Addr2 never appears in the
	    // body.
	    addReqParam("Addr2", "", true);
	    addReqParam("City", getCity(), true);
	    addReqParam("State", getBillingState(), true);
	    addReqParam("ZipCode", getZIP(), true);
	    addReqParam("Phone",
			getEmptyStringIfNull(getPhone()), true);

        // 3. In debug mode print the parameter list (card data masked)
	if (FMPluginBroker._debug) {
            // Masks the body once after it is built: each value after CC_NUM= or CVCCVV2= up to
            // the next & is replaced, e.g. "CC_NUM=123&Amount=5" logs as "CC_NUM=XXXX&Amount=5".
            FMPluginBroker.debug(this, ReqBuff.toString()
				 .replaceAll("(CC_NUM|CVCCVV2)=[^&]*", "$1=XXXX"));
	}

	} catch (Exception e) {
	    String error =
		createErrorResponse("Error while creating BluePay Transaction:"
				    + e.getMessage());
	    System.out.println(error);
	    return new BluePayResponse(error);
	}

	// 4. make post call to authorize and get a response
	try {
	    return new BluePayResponse(processTransaction(getGatewayHost(),
							  443, 
							  getGatewayFilepath(),
							  ReqBuff.toString()));
	} catch (Exception e) {
	    System.out.println(e);
	    return new BluePayResponse(createErrorResponse("Exception thrown"
							   + e.getMessage()));
	}
    }

    /**
     * Opens the SSL socket, sends headers and body in one write, then reads until the stream ends;
     * the returned text is the raw reply with status line and headers included.
     */
    private String processTransaction(String hostname,
				      int port, 
				      String filepath,
				      String reqString) 
	throws IOException
    {
	InputStream is = null;
	OutputStream os = null;

	String httpConstantCRLF = "\r\n";
	String httpConstantHost = "Host: ";
	String httpConstantContentLength = "Content-Length: ";

	SSLContext context = null;

	context =  new SSLClientContext();

	StringBuffer receiveBuff = new StringBuffer();

	SSLSocket ssl = null;

	try {
	    ssl = new SSLSocket(hostname, 
					  port, 
					  context);
	    is = ssl.getInputStream();
	    os = ssl.getOutputStream();

 	    // Content-Length uses the character count, which matches the byte count because
 	    // URL-encoded text is plain ASCII.
 	    String httpHeaders =
 		"POST " + filepath + " HTTP/1.0" + httpConstantCRLF +
 		httpConstantHost + hostname + httpConstantCRLF +
 		"Content-type: application/x-www-form-urlencoded" +
 		httpConstantCRLF +
 		httpConstantContentLength + reqString.length() +
 		httpConstantCRLF +
 		httpConstantCRLF +
 		reqString;
 
	    os.write(httpHeaders.getBytes());
 	    os.flush();
 
	    InputStreamReader r = new InputStreamReader(is);
	    char[] chars = new char[1024];
 
	    int count = 0;

	    try {
		// Reads in 1024-character chunks until end of stream, logging and appending each chunk.
		while ( (count = r.read(chars, 0, chars.length)) != -1 ) {
		    FMPluginBroker.debug(BluePayGateway.this, ">>" + new String(chars, 0, count));
		    receiveBuff.append(new String(chars, 0, count));
		}
	    } catch (SocketException se) {
		// if the exception is due to socket close; consume
		// it
		if (!se.getMessage().toLowerCase().endsWith("closed")) {
		    // otherwise, report it
		    System.out.println("Read exception");
		    se.printStackTrace();
		}
	    } catch (IOException iox) {
		// if nothing was read, return the error message
		if (receiveBuff.length() == 0) {
		    System.out.println(iox.getMessage());
		    try {
			ssl.close();
		    } catch (IOException io) {
			// Ok, closing a socket raised exception
		    }
		    // When a read fails before anything arrives, the exception message itself is returned
		    // as the reply text; if some data was read, the partial data is returned below.
		    return iox.getMessage();
		}
	    }

	    try {
		ssl.close();
	    } catch (IOException io) {
		// Ok, closing a socket raised exception
	    }
	    
	    return receiveBuff.toString();

	} catch (IOException io) {
	    // Connect or write failures end up here; the socket is closed if it was opened, and the
	    // exception is rethrown only when nothing was received, so authorize turns it into an
	    // error response.
	    if (!io.getMessage().toLowerCase().endsWith("closed connection")) {
		System.out.println(io.getMessage());
	    }
	    if (null != ssl) {
		try {
		    ssl.close();
		} catch (IOException e) {
		    // Ok, closing a socket raised exception
		}
	    }
	    if (receiveBuff.length() == 0) {
		throw io;
	    }
	    return receiveBuff.toString();
	}
    }


    /**
     * Returns the text after the first blank line, a CRLF that directly follows another; e.g.
     * "A\r\n\r\nok" has i=1 set the count to 1, then i=3 returns from index 5 with length
     * 7-1-3-1=2, giving "ok"; any other character resets the count, and text with no blank line
     * comes back unchanged.
     */
    private String stripHeaders(String response) {

	if (null == response || response.length() == 0) {
	    return response;
	}

	int crlfCount = 0;
	char[] chars = response.toCharArray();

	int len = chars.length - 1;
	for (int i = 0; i < len; i++) {

	    if (chars[i] == '\r' && chars[i+1] == '\n') {

		if (crlfCount != 0) {
		    return new String(chars, i+2, len - i -1);
		}
		crlfCount++;
		i++; // consume the LF
	    } else {
		crlfCount = 0;
	    }
	} // end of for

	return response;
    }

    private String createErrorResponse(String error) {
	// Builds an error text in query form, e.g. "timeout" gives ?Result=ERROR&missing=timeout
	// followed by a closing double quote.
	return "?Result=ERROR&missing=".concat(error).concat("\"");
    }

    public String toString() {
	return "BluePay";
    }
}
