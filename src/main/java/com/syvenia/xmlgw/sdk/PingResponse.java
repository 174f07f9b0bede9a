package com.syvenia.xmlgw.sdk;

import com.bellenix.xml.Writer;

import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is the response to a ping request.
 */
public class PingResponse {
	Element element;

	PingResponse(Element element) {
		this.element = element;
	}

	/**
	 * @return If the response is marked as a failure, the error text is returned here; otherwise null.
	 */
	public String getError() {
		// Only the exact value "true" marks a failure. The error is the text children directly
		// under this element joined together; nested text is left out, and the result can be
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
	* @return The service attribute of the response, or null if not present.
	*/
	public String getService() {
		// The attribute node is checked so that an absent attribute gives null, not the empty
		// string that getAttribute returns.
		if (element.getAttributeNode("service") != null)
			return element.getAttribute("service");
		else
			return null;
	}

	/**
	 * @return True if this succeeded, false if failed.
	 */
	public boolean getSuccess() {
		// An absent attribute, or any value other than "true", counts as not successful.
		return "true".equals(element.getAttribute("success"));
	}

	/**
	 * Returns the ping response as XML or an empty String.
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
