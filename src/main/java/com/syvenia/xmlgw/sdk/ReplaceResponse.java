package com.syvenia.xmlgw.sdk;

import com.bellenix.xml.Writer;

import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Returned in response to a Replace request being processed.
 */
public class ReplaceResponse {
	Element element;

	ReplaceResponse(Element element) {
		this.element = element;
	}

	/**
	 * @return The CSP attribute of the response, or blank if not present.
	 */
	public String getCSP() {
		// getAttribute is used directly, so an absent attribute gives an empty string rather than
		// null.
		return element.getAttribute("csp");
	}

	/**
	 * @return If the response is marked as a failure, the error text is returned here; otherwise null.
	 */
	public String getError() {
		// Only "true" marks a failure; the error is the direct text children joined and may be
		// empty.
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
	 * @return The merchant attribute of the response, or blank if not present.
	 */
	public String getMerchant() {
		return element.getAttribute("merchant");
	}

	/**
	* The order number of the response.
	*/
	public String getOrderNumber() {
		// This getter and getTransactionID both return an empty string when the attribute is
		// absent.
		return element.getAttribute("ordernumber");
	}

	/**
	* The transaction ID of the response.
	*/
	public String getTransactionID() {
		return element.getAttribute("transactionid");
	}

	/**
	 * Returns the replace response as XML or an empty String.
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
