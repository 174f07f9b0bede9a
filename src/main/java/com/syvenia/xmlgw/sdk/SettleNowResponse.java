package com.syvenia.xmlgw.sdk;

import com.bellenix.xml.Writer;

import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Returned in response to a {@link SettleNow} request.
 */
public class SettleNowResponse {
	Element element;

	SettleNowResponse(Element element) {
		this.element = element;
	}

	/**
	 * @return The CSP attribute of the response, or null if not present.
	 */
	public String getCSP() {
		// Returns null when the attribute is absent, while getMerchant below returns an empty
		// string in that case.
		if (element.getAttributeNode("csp") != null)
			return element.getAttribute("csp");
		else
			return null;
	}

	/**
	 * @return If the response is marked as a failure, the error text is returned here; otherwise null.
	 */
	public String getError() {
		// Only "true" marks a failure; the text is the direct text children joined together and
		// may be empty.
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
	 * @return Returns the merchant attribute of the response
	 */
	public String getMerchant() {
		return element.getAttribute("merchant");
	}

	/**
	 * Returns the SettleNow response as XML.
	 *
	 * @return Returns the SettleNow response as XML or an empty String.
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
