/*
 * Posts one XML document to a URL and parses the XML reply over a single URLConnection held in a
 * field. Calls go in order: open builds and configures the connection, send serializes the
 * document as the request body, receive parses the response into a DOM with one reusable Xerces
 * parser, and close shuts the response stream.
 */
package securepay.jxa.transport;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DocumentExchange {
	private URL           url       = null;
	private URLConnection connection      = null;
	private DOMParser     parser          = null;
	private InputStream   input           = null;

	public DocumentExchange() {
		url           = null;
		connection      = null;
		// The parser is reused by every receive call, and if one of the features below is
		// unsupported the exception is swallowed and the parser keeps its default for it.
		parser          = new DOMParser();
		// keep server responses from pulling in external entities or DTDs
		try {
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}
		catch(Exception e) {}
		}

	public void open(String address) throws KeyManagementException, UnrecoverableKeyException, ClassNotFoundException, NoSuchAlgorithmException, KeyStoreException, CertificateException, java.io.UnsupportedEncodingException,java.io.IOException,MalformedURLException {
		url = new java.net.URL(address);
	    connection = url.openConnection();
	    // Enabling output lets send write a request body; nothing goes over the network until send
	    // asks for the output stream.
	    connection.setDoOutput(true);
	    connection.setUseCaches(false);
	    connection.setRequestProperty ("Content-Type", "application/octet-stream");
		}

	public void send(org.w3c.dom.Document document) throws java.io.IOException, UnsupportedEncodingException {
		try {
			StringWriter       wr = new StringWriter();
			// Only the document element is serialized, as UTF-8 with indenting on, and the string
			// is written as UTF-8 bytes; closing the stream ends the body.
			XMLSerializer ser=new XMLSerializer(wr,new OutputFormat(document,"UTF-8",true));
			ser.asDOMSerializer();
			ser.serialize(document.getDocumentElement());
			String pkt = wr.toString();
			OutputStream outs = connection.getOutputStream();
			outs.write(pkt.getBytes("UTF-8"));

			outs.close();
			} 
		catch(java.net.UnknownHostException e) {
			throw e;
			}
		}
	


	public org.w3c.dom.Document receive(int minutes) throws TimeoutException, java.io.IOException,SAXException {
		org.w3c.dom.Document document = null;
		java.util.Timer watchdog = null;
		try {
			if(minutes > 0) {
				// send has opened the connection, so a read timeout set now would not apply
				watchdog = new java.util.Timer(true);
				// A zero or negative minutes value skips the watchdog; otherwise a daemon timer
				// disconnects after minutes * 60 * 1000 ms, e.g. 2 gives 120000, and the long
				// literal keeps the product out of int overflow.
				watchdog.schedule(new java.util.TimerTask() {
					public void run() {((java.net.HttpURLConnection)connection).disconnect();}
					}, minutes * 60 * 1000L);
				}
			input = connection.getInputStream();
			InputSource source = new InputSource(input);
			parser.parse(source);
			document = parser.getDocument();
			}
		catch(Exception e){document = null;}
		finally {if(watchdog != null) watchdog.cancel();}
	         
		// Any failure, including the read error caused by the watchdog's disconnect, yields null
		// rather than an exception, so callers must test for null.
		return document;
		}

	public org.w3c.dom.Document receive() throws TimeoutException, java.io.IOException,SAXException {
		return receive(-1);
		}

	public void close() {
		try {
			if(input != null) input.close();
			}
		catch(Exception e) {}
		}
	}
