package com.syvenia.xmlgw.sdk;

import com.bellenix.dom.DOMImplementation;

import java.io.StringReader;
import java.text.ParseException;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The response class contains all the responses to a request.
 *
 * @see Request
 *
 */
public class Response {
	Document doc = null;
	String response = null;
	String error = null;
	Vector authresponses = new Vector();
	Vector adjustresponses = new Vector();
	Vector replaceresponses = new Vector();
	Vector creditresponses = new Vector();
	Vector computeFeeResponses = new Vector();
	Vector initiatePaymentResponses = new Vector();

	/**
	 * The raw text is kept for toString, even when parsing fails.
	 */
	public Response(String xml) {
		response = xml;
		try {
			// On a ParseException the message becomes the error, doc is set to null and every
			// response list stays empty; the constructor does not pass the exception on.
			doc = ((DOMImplementation) com.bellenix.dom.imp.DOMImplementation.Implementation).createXMLDocument("pp.response", "-//BELLENIX//DTD SYVENIA 1.0//EN", "http://www.gateway.example/dtd/gateway.dtd", null);
			((com.bellenix.dom.Document) doc).parseXML(new StringReader(xml), 0);
			// Child elements go into their lists by name, in document order; elements with any
			// other name are ignored.
			Node n = doc.getDocumentElement().getFirstChild();
			while (n != null) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					if (n.getNodeName().equals("pp.authresponse"))
						authresponses.addElement(new AuthResponse((Element) n));
					else if (n.getNodeName().equals("pp.adjustresponse"))
						adjustresponses.addElement(new AdjustResponse((Element) n));
					else if (n.getNodeName().equals("pp.replaceresponse"))
						replaceresponses.addElement(new ReplaceResponse((Element) n));
					else if (n.getNodeName().equals("pp.creditresponse"))
						creditresponses.addElement(new CreditResponse((Element) n));
					else if (n.getNodeName().equals("pp.computefeeresponse"))
						computeFeeResponses.addElement(new ComputeFeeResponse((Element) n));
					else if (n.getNodeName().equals("pp.initiatepaymentresponse"))
						initiatePaymentResponses.addElement(new InitiatePaymentResponse((Element) n));
				}
				n = n.getNextSibling();
			}
			// text directly under the root element is an error message
			StringBuffer buf = new StringBuffer();
			// A second pass over the same children collects only the text nodes.
			n = doc.getDocumentElement().getFirstChild();
			while (n != null) {
				if (n.getNodeType() == Node.TEXT_NODE)
					buf.append(n.getNodeValue());
				n = n.getNextSibling();
			}

			// If no text was found, error stays null.
			if (buf.length() > 0)
				error = buf.toString();
		} catch (ParseException e) {
			error = e.getMessage();
			doc = null;
		}
	}

	/**
	 * The list of replies to Adjust requests sent in the original request.
	 */
	public AdjustResponse[] getAdjustResponse() {
		// Each call returns a new array, which is empty, never null, when no such responses
		// arrived.
		return (AdjustResponse[]) adjustresponses.toArray(new AdjustResponse[adjustresponses.size()]);
	}

	/**
	 * The list of replies to Auth requests sent in the original request.
	 */
	public AuthResponse[] getAuthResponse() {
		return (AuthResponse[]) authresponses.toArray(new AuthResponse[authresponses.size()]);
	}

	/**
	 * The list of replies to Compute Fee requests sent in the original request.
	 */
	public ComputeFeeResponse[] getComputeFeeResponse() {
		return (ComputeFeeResponse[]) computeFeeResponses.toArray(new ComputeFeeResponse[computeFeeResponses.size()]);
	}

	/**
	 * The list of replies to Credit requests sent in the original request.
	 */
	public CreditResponse[] getCreditResponse() {
		return (CreditResponse[]) creditresponses.toArray(new CreditResponse[creditresponses.size()]);
	}

	/**
	 * The list of replies to Initiate Payment requests sent in the original request.
	 */
	public InitiatePaymentResponse[] getInitiatePaymentResponse() {
		return (InitiatePaymentResponse[]) initiatePaymentResponses.toArray(new InitiatePaymentResponse[initiatePaymentResponses.size()]);
	}

	/**
	 * The list of replies to Replace requests sent in the original request.
	 */
	public ReplaceResponse[] getReplaceResponse() {
		return (ReplaceResponse[]) replaceresponses.toArray(new ReplaceResponse[replaceresponses.size()]);
	}

	/**
	 * The error text of the response or the parse error message, or null if there is none.
	 */
	public String getError() {
		return error;
	}

	public String toString() {
		// This is the exact text given to the constructor, not a reserialization of the parsed
		// document.
		return response;
	}
}
