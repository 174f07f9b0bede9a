package com.syvenia.xmlgw.sdk;

import com.bellenix.xml.Writer;

import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The ClearOpenBatchResponse element is returned by the transaction engine.
 * A failure attribute of true indicates a failure with the body of
 * the element containing an error message.
 * 
 */
public class ClearOpenBatchResponse {
    Element element;

    ClearOpenBatchResponse(Element element) {
        this.element = element;
    }

    /**
     * Returns the csp attribute, or null if it is absent.
     * 
     */
    public String getCSP() {
        // Unlike the other responses, an absent attribute returns null, so absent and empty can be
        // told apart.
        return (element.getAttributeNode("csp") != null)
            ? element.getAttribute("csp")
            : null;
    }

    /**
     * Returns the error description or null if the request was successful.
     * 
     */
    public String getError() {
        // Only the exact value "true" counts as failure; otherwise null is returned.
        if ("true".equals(element.getAttribute("failure"))) {
            StringBuffer buffer = new StringBuffer();
            for ( Node child = element.getFirstChild();
                  child != null; child = child.getNextSibling() ) {
                // Joins direct text children only, so a failure with no body returns "".
                if (child.getNodeType() == Node.TEXT_NODE)
                    buffer.append(child.getNodeValue());
            }
            return buffer.toString();
        }
        return null;
    }

    /**
     * Returns the merchant, or null if it is absent.
     * 
     */
    public String getMerchant() {
        // An absent attribute gives null, not "".
        return (element.getAttributeNode("merchant") != null)
            ? element.getAttribute("merchant")
            : null;
    }

    /**
     * Returns the String representation of the ClearOpenBatchResponse message.
     * 
     */
    public String toString() {
        try {
            StringWriter stringwriter = new StringWriter();
            Writer.writeElement(element, stringwriter, 0);
            return stringwriter.toString();
        }
        catch (IOException exception) {
            // An IOException yields an empty string instead of propagating.
            return "";
        }
    }
}
