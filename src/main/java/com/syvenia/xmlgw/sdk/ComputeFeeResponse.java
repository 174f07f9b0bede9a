package com.syvenia.xmlgw.sdk;

import com.bellenix.xml.Writer;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The ComputeFeeResponse element is returned by the transaction engine.
 * A failure attribute of true indicates a failure with the body of the
 * element containing an error message.
 * 
 */
public class ComputeFeeResponse {
    Element element; 
    private static final SimpleDateFormat s_DateFormat =
        new SimpleDateFormat("yyyyMMddHHmmssSSSz");
        
    ComputeFeeResponse(Element element) {
        // Getters read attributes of this element and return "" when an attribute is absent.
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
     * Returns the amount due as a result of calculations.
     * 
     */
    public String getDueAmount() {
        // Amounts and the exchange rate are returned as the strings sent, without parsing.
        return element.getAttribute("dueamount");
    }

    /**
     * Returns the error description or null if the request was successful.
     * 
     */
    public String getError() {
        // Failure requires the exact value "true"; anything else returns null.
        if ("true".equals(element.getAttribute("failure"))) {
            StringBuffer buffer = new StringBuffer();
            for ( Node child = element.getFirstChild();
                  child != null; child = child.getNextSibling() ) {
                // Only direct text children are included; nested element text is skipped, and an
                // empty failure body gives "".
                if (child.getNodeType() == Node.TEXT_NODE)
                    buffer.append(child.getNodeValue());
            }
            return buffer.toString();
        }
        return null;
    }

    /**
     * Returns the exchange rate used to calculate the amount due.
     * 
     */
    public String getExchangeRate() {
        return element.getAttribute("exchangerate");
    }

    /**
     * Returns the fee amount.
     * 
     */
    public String getFeeAmount() {
        return element.getAttribute("feeamount");
    }

    /**
     * Returns the ID if an ID was specified by the merchant.
     * 
     */
    public String getID() {
        return element.getAttribute("id");
    }

    /**
     * Returns the merchant that processed the transaction.
     * 
     */
    public String getMerchant() {
        return element.getAttribute("merchant");
    }

    /**
     * Returns the String representation of the ComputeFeeResponse message.
     * 
     */
    public String toString() {
        try {
            StringWriter stringwriter = new StringWriter();
            Writer.writeElement(element, stringwriter, 0);
            return stringwriter.toString();
        }
        catch (IOException exception) {
            // An IOException yields an empty string rather than propagating.
            return "";
        }
    }
}
