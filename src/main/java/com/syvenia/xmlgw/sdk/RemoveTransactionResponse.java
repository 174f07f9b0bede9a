package com.syvenia.xmlgw.sdk;

import com.bellenix.xml.Writer;

import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is the response to a {@link RemoveTransaction} request.
 */
public class RemoveTransactionResponse {
	Element element;

	RemoveTransactionResponse(Element element) {
		this.element = element;
	}

	/**
	 * @return The CSP attribute of the response, or null if not present.
	 */
	public String getCSP() {
		// Absent attributes give null here, not the empty string that the ReplaceResponse getters
		// return.
		if (element.getAttributeNode("csp") != null)
			return element.getAttribute("csp");
		else
			return null;
	}

	/**
	 * @return If the response is marked as a failure, the error text is returned here; otherwise null.
	 */
	public String getError() {
		// Only "true" in the failure attribute counts. The text comes from direct text children
		// only and can be empty even when the response failed.
		if ("true".equals(element.getAttribute("failure"))) {
			StringBuffer buf = new StringBuffer();
			Node n = element.getFirstChild();
			while (n != null) {
				if (n.getNodeType() == Node.TEXT_NODE)
					buf.append(n.getNodeValue());
				n = n.getNextSibling();
			}
			return buf.toString();
		} else
			return null;
	}

	/**
	 * @return The merchant attribute of the response, or null if not present.
	 */
	public String getMerchant() {
		if (element.getAttributeNode("merchant") != null)
			return element.getAttribute("merchant");
		else
			return null;
	}

	/**
	* @return The transaction ID of the response, or null if not present.
	*/
	public String getTransactionID() {
		// This follows the same rule: null when the attribute is missing, otherwise its value,
		// even if that value is empty.
		if (element.getAttributeNode("transactionid") != null)
			return element.getAttribute("transactionid");
		else
			return null;
	}

	/**
	 * Returns the remove transaction response as XML or an empty String.
	 *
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
