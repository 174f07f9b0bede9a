package com.syvenia.xmlgw.sdk;

import com.bellenix.xml.Writer;

import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The AdjustResponse element is returned by the transaction engine. A
 * failure attribute of true indicates a failure with the body of the element
 * containing an error message.
 * 
 */
public class AdjustResponse {
    /**
     * All getters read attributes of this element, so absent attributes come back as "".
     */
    Element element;

    AdjustResponse(Element element) {
        this.element = element;
    }

    /**
     * Returns the csp attribute.
     * 
     */
    public String getCSP() {
        return element.getAttribute("csp");
    }

    /**
     * Returns the error description or null if the transaction was successful.
     * 
     */
    public String getError() {
        // Only the exact value "true" signals failure; an absent attribute yields null.
        if ("true".equals(element.getAttribute("failure"))) {
            StringBuffer buffer = new StringBuffer();
            for ( Node child = element.getFirstChild();
                  child != null; child = child.getNextSibling() ) {
                // Only direct text children are joined; text inside nested elements is ignored. A
                // failure with an empty body gives "", not null.
                if (child.getNodeType() == Node.TEXT_NODE)
                    buffer.append(child.getNodeValue());
            }
            return buffer.toString();
        }
        return null;
    }

    /**
     * Returns the merchant that processed the transaction.
     * 
     */
    public String getMerchant() {
        return element.getAttribute("merchant");
    }

    /**
     * Returns the order number.
     * 
     */
    public String getOrderNumber() {
        return element.getAttribute("ordernumber");
    }

    /**
     * Returns the transaction ID.
     * 
     */
    public String getTransactionID() {
        return element.getAttribute("transactionid");
    }

    /**
     * Returns the String representation of the AdjustResponse message.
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
