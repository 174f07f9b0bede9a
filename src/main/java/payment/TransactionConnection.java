package payment;

import app.payment.TransactionRequest;
import app.payment.TransactionResponse2;
import app.payment.XmlElement;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Sends one transaction request to the MPG server over HTTPS and
 * returns the first receipt of its reply. TLS trusts what the JVM
 * trusts (the plug-in points it at its jssecacerts when that exists).
 */
public class TransactionConnection {
    private static final String MONERIS_PROTOCOL="https";
    private static final String MONERIS_HOST="www3.moneris.com";
    private static final String MONERIS_TEST_HOST="esqa.moneris.com";
    private static final int MONERIS_PORT=43924;
    private static final String MONERIS_FILE="/gateway2/servlet/MpgRequest";
    private static final String API_VERSION="MPG Version 2.01";
    private static final String CLIENT_TIMEOUT="30";
    private static final String[] RECEIPT_FIELDS={"ReceiptId","ReferenceNum",
	"ResponseCode","ISO","AuthCode","TransTime","TransDate","TransType",
	"Complete","Message","TransAmount","CardType","TransID","TimedOut",
	"BankTotals","Ticket"};

    private String storeId;
    private String apiToken;
    private TransactionRequest request;
    private String host=MONERIS_HOST;

    /**
     * @param useTestHost sends the request to the test host instead
     */
    public TransactionConnection(String storeId,String apiToken,
				 TransactionRequest request,
				 boolean useTestHost) {
	this.storeId=storeId;
	this.apiToken=apiToken;
	this.request=request;
	if (useTestHost) {
	    host=MONERIS_TEST_HOST;
	}
    }

    /**
     * Posts the request and reads the reply. Never throws: a failure
     * gives the error receipt, whose Message tells what went wrong.
     */
    public TransactionResponse2 send() {
	String errorMessage;
	try {
	    URL server=new URL(MONERIS_PROTOCOL,host,MONERIS_PORT,MONERIS_FILE);
	    URLConnection connection=server.openConnection();
	    connection.setDoOutput(true);
	    connection.setUseCaches(false);
	    connection.setRequestProperty("Content-Type",
					  "application/x-www-form-urlencoded");
	    connection.setRequestProperty("User-Agent",API_VERSION);
	    connection.setRequestProperty("Timeout",CLIENT_TIMEOUT);
	    int timeoutMillis=Integer.parseInt(CLIENT_TIMEOUT)*1000;
	    connection.setConnectTimeout(timeoutMillis);
	    connection.setReadTimeout(timeoutMillis);
	    OutputStream out=connection.getOutputStream();
	    try {
		out.write(toXml().getBytes());
	    } finally {
		out.close();
	    }
	    InputStream in=connection.getInputStream();
	    try {
		return new TransactionResponse2(readReceipt(in));
	    } finally {
		in.close();
	    }
	} catch (IOException ioe) {
	    errorMessage="Input/Output Error: "+ioe.getMessage();
	} catch (SAXException se) {
	    errorMessage="XML Parse Error in Response: "+se.getMessage();
	} catch (Exception e) {
	    errorMessage="Unknown Error: "+e.getMessage();
	}
	return getGlobalErrorReceipt(errorMessage);
    }

    /**
     * The request document: store_id and api_token, then the
     * transaction element, inside one &lt;request&gt; element.
     */
    String toXml() {
	String nl=XmlElement.getNewline();
	String pi="<?xml version=\"1.0\"?>"+nl;
	String transaction=request.toString();
	return pi+"<request>"+nl
	    +"<store_id>"+storeId+"</store_id>"+nl
	    +"<api_token>"+apiToken+"</api_token>"+nl
	    +transaction.substring(pi.length())
	    +"</request>"+nl;
    }

    /**
     * Maps each child element of the first &lt;receipt&gt; to its text.
     */
    static Map readReceipt(InputStream in) throws Exception {
	Node receipt=DocumentBuilderFactory.newInstance().newDocumentBuilder()
	    .parse(in).getElementsByTagName("receipt").item(0);
	Map values=new HashMap();
	for (Node n=receipt.getFirstChild();n!=null;n=n.getNextSibling()) {
	    if (n.getNodeType()==Node.ELEMENT_NODE) {
		values.put(n.getNodeName(),n.getTextContent());
	    }
	}
	return values;
    }

    /**
     * The receipt for a request that failed: ReceiptId "Global Error
     * Receipt", Complete "false", the error as Message, all else "null".
     */
    private TransactionResponse2 getGlobalErrorReceipt(String errorMessage) {
	Map values=new HashMap();
	for (int i=0;i<RECEIPT_FIELDS.length;i++) {
	    values.put(RECEIPT_FIELDS[i],"null");
	}
	values.put("ReceiptId","Global Error Receipt");
	values.put("Complete","false");
	values.put("Message",errorMessage);
	return new TransactionResponse2(values);
    }
}
