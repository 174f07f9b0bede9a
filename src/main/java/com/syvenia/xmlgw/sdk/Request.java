package com.syvenia.xmlgw.sdk;

import com.bellenix.dom.DOMImplementation;
import com.bellenix.xml.Writer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.Socket;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A Request can contain all the information for one or more requests to be sent to the payment gateway.
 *
 * @see Response
 */
public class Request {
	/**
	 * Holds the whole request. DOM requires every request object's element to be created in this
	 * document before it can be appended here.
	 */
	protected Document doc;

	/**
	 * Constructor --- creates a request.
	 * Note that many parameters must be set after the initial constructor is called.
	 *
	 */
	public Request() {
		// Every Request starts with an empty "pp.request" root that carries the public and system
		// identifiers shown.
		doc = ((DOMImplementation) com.bellenix.dom.imp.DOMImplementation.Implementation).createXMLDocument("pp.request","-//BELLENIX//DTD SYVENIA 1.0//EN","http://www.gateway.example/dtd/gateway.dtd",null);
	}

	/**
	 * Add the specified Adjust request to this.
	 */
	public void addAdjust(Adjust adjust) {
		// Appended without a parent check, unlike Replace.addLineItem; adding the same object
		// again moves it to the end instead of duplicating it. Sub-requests are sent in the order
		// they are added.
		doc.getDocumentElement().appendChild(adjust.element);
	}

	/**
	 * Add the specified auth request to this.
	 *
	 * @see Auth
	 * @see AuthResponse
	 * @param auth An {@link Auth} request object.
	 */
	public void addAuth(Auth auth) {
		doc.getDocumentElement().appendChild(auth.element);
	}

	/**
	 * Add the specified Compute Fee request to this.
	 */
	public void addComputeFee(ComputeFee computeFee) {
		doc.getDocumentElement().appendChild(computeFee.element);
	}

	/**
	 * Add the specified Credit request to this.
	 */
	public void addCredit(Credit credit) {
		doc.getDocumentElement().appendChild(credit.element);
	}

	/**
	 * Add the specified Initiate Payment request to this.
	 */
	public void addInitiatePayment(InitiatePayment initiatePayment) {
		doc.getDocumentElement().appendChild(initiatePayment.element);
	}

	/**
	 * Add the specified Replace request to this.
	 */
	public void addReplace(Replace replace) {
		doc.getDocumentElement().appendChild(replace.element);
	}

	/**
	 * Get the CSP attribute.
	 *
	 * @see #setCSP(java.lang.String)
	 */
	public String getCSP() {
		return doc.getDocumentElement().getAttribute("csp");
	}

	/**
	 * @return This will be set to the Merchant string that is being used for this transaction request
	 * @see #setMerchant(java.lang.String)
	 */
	public String getMerchant() {
		return doc.getDocumentElement().getAttribute("merchant");
	}

	/**
	 * @return This will be set to the Password that is being used for this transaction request
	 * @see #setPassword(java.lang.String)
	 */
	public String getPassword() {
		return doc.getDocumentElement().getAttribute("password");
	}

	/**
	 * @return This will contain the information passed in the request, if any.
	 * @see #setSDKType(java.lang.String)
	 */
	public String getSDKType() {
		return doc.getDocumentElement().getAttribute("sdktype");
	}

	/**
	 * @return This will contain the information passed in the request, if any.
	 * @see #setSDKVersion(java.lang.String)
	 */
	public String getSDKVersion() {
		return doc.getDocumentElement().getAttribute("sdkversion");
	}

	/**
	 * Sends this request to the server, using the provided socket.
	 *
	 * @param socket the communications socket to use.
	 * @param server the path on the server to call ("/" is typical).
	 * @return Returns the response.
	 * @exception IOException Throws an IOException if an error occurs on the socket.
	 */
	public Response send(Socket socket, String server) throws IOException {
		// A malformed reply does not throw here; Response keeps the parse message, which shows up
		// in getError().
		return new Response(sendIt(socket, server));
	}

	// this is the core of send().
	String sendIt(Socket socket, String server) throws IOException {

		// If serialization fails, toString returns an empty string and the body sent is only
		// "xml=".
		String req = toString();
		// Build the full request.
		// We do this because we care especially about the content length.
		int l = req.length();
		StringBuffer xml = new StringBuffer(l + 100);
		xml.append("xml=");
		// Letters and digits pass through unchanged, other ASCII becomes %XX (space gives "%20"),
		// and anything above '~' becomes a percent-encoded "&#NNNN;" reference.
		for (int i = 0; i < l; i++) {
			char c = req.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
				xml.append(c);
			else if (c <= '~') {
				// other ASCII characters are percent-encoded
				xml.append('%');
				xml.append(hexdigits[(c >> 4) & 15]);
				xml.append(hexdigits[c & 15]);
			} else {
				// Unicode euro goes to "%26%238364%3b"
				xml.append("%26%23");
				xml.append((int) c);
				xml.append("%3b");
			}
		}
		req = xml.toString();
		// The encoded body is pure ASCII, so with an ASCII-compatible default charset its length
		// matches the bytes written.
		l = req.length();

		OutputStream out = socket.getOutputStream();
		// Lines here end in CRLF; the two CRLFs after the body are not counted in Content-length.
		out.write(
				new StringBuffer("POST ").append(server).append(" HTTP/1.0\r\n").append("Content-type: application/octet-stream\r\n").append("Content-length: ").append(l).append("\r\n").append("\r\n").append(req).append("\r\n\r\n").toString().getBytes()
		);

		/* Get the reply, skipping the headers */
		StringBuffer response = new StringBuffer();
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		String s;
		boolean header = true;
		// Everything before the first empty line is dropped as headers. Body lines are joined
		// without their line breaks, and reading continues until the server closes the connection.
		while ((s = in.readLine()) != null) {
			if (header) {
				if (s.length() == 0) header = false;
				continue;
			}
			response.append(s);
		}
		// Closing either stream closes the socket, so every send needs a new socket.
		in.close();
		out.close();
		return(response.toString());
	}

	/**
	 * Sets the CSP attribute.
	 *
	 * @see #getCSP()
	 */
	public void setCSP(String csp) {
		doc.getDocumentElement().setAttribute("csp",csp);
	}

	/**
	 * Sets the Merchant ID for the message.
	 * See also the {@link #setPassword(java.lang.String)}.
	 *
	 * @param merchant The merchant ID.
	 * @see #getMerchant()
	 */
	public void setMerchant(String merchant) {
		doc.getDocumentElement().setAttribute("merchant",merchant);
	}

	/**
	 * Sets the password for the message.
	 *
	 * @see #getPassword()
	 */
	public void setPassword(String password) {
		// The password is stored on the root element, so it is part of every body that is sent and
		// of the toString output.
		doc.getDocumentElement().setAttribute("password",password);
	}

	/**
	 * Sets the type of SDK used to connect with the payment gateway.
	 *
	 * @param sdkType The SDK type.
	 * @see #getSDKType()
	 */
	public void setSDKType(String sdkType) {
		doc.getDocumentElement().setAttribute("sdktype",sdkType);
	}

	/**
	 * Sets the version of SDK used to connect with the payment gateway.
	 *
	 * @param sdkVersion The SDK version.
	 * @see #getSDKVersion()
	 */
	public void setSDKVersion(String sdkVersion) {
		doc.getDocumentElement().setAttribute("sdkversion",sdkVersion);
	}

	/**
	 * Returns the request as XML or an empty String.
	 */
	public String toString() {
		try {
			StringWriter sw = new StringWriter();
			((com.bellenix.dom.Document)doc).writeXML(sw, 0);
			return sw.toString();
		} catch (IOException e) {
			return "";
		}
	}

	static class RequestObject {
		/**
		 * The element belongs to the request's document but is not attached to the root until the
		 * matching add method appends it.
		 */
		Element element;

		RequestObject(Request request, String document) {
			element = request.doc.createElement(document);
		}


		/**
		 * Returns the particular request as XML or an empty String.
		 */
		public String toString() {
			try {
				StringWriter sw = new StringWriter();
				Writer.writeElement(element, sw, 0);
				return sw.toString();
			} catch (IOException e) {
				return "";
			}
		}
	}

	// used in encoding the string into a URL string
	private static final char hexdigits[]={'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
}
