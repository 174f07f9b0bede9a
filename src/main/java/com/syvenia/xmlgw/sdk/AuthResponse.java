package com.syvenia.xmlgw.sdk;

import com.bellenix.xml.Writer;

import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The AuthResponse element is returned by the transaction engine.  A
 * failure attribute of true indicates a failure with the body of
 * the element containing an error message.
 * 
 */
public class AuthResponse {
    /**
     * Getters read attributes of this element; absent attributes come back as "".
     */
    Element element;

    AuthResponse(Element element) {
        this.element = element;
    }

    /**
     * Returns the AVS (Address Verification Service) result.
     * 
     */
    public String getAVS() {
        // Result codes are returned as sent, without interpretation.
        return element.getAttribute("avs");
    }

    /**
     * Returns the authorization code.
     * 
     */
    public String getAuthCode() {
        return element.getAttribute("authcode");
    }

    /**
     * Returns the authorization status.
     * 
     */
    public String getAuthStatus() {
        return element.getAttribute("authstatus");
    }

    /**
     * Returns the csp attribute.
     * 
     */
    public String getCSP() {
        return element.getAttribute("csp");
    }

    /**
     * Returns the CVV2 result.
     * 
     */
    public String getCvv2result() {
        return element.getAttribute("cvv2result");
    }

    /**
     * Returns the error description or null if the transaction was successful.
     * 
     */
    public String getError() {
        // Failure requires the exact value "true"; otherwise null is returned even when the body
        // has text.
        if ("true".equals(element.getAttribute("failure"))) {
            StringBuffer buffer = new StringBuffer();
            for ( Node child = element.getFirstChild();
                  child != null; child = child.getNextSibling() ) {
                // Only direct text children are concatenated; text in nested elements is skipped.
                // A failure with no body gives "".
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
     * Returns the String representation of the AuthResponse message.
     * 
     */
    public String toString() {
        try {
            StringWriter stringwriter = new StringWriter();
            Writer.writeElement(element, stringwriter, 0);
            return stringwriter.toString();
        }
        catch (IOException exception) {
            // An IOException becomes an empty string rather than an exception.
            return "";
        }
    }
}
