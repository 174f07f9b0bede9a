/*
 * Reads attributes of one response element and can render the whole element as text through
 * Writer.writeElement.
 */
package com.syvenia.xmlgw.sdk;

import com.bellenix.xml.Writer;

import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UpdateMerchantResponse {
    
    Element element;
    
    UpdateMerchantResponse(Element element) {
        this.element = element;
    }
    
    public String getCSP() { return element.getAttribute("csp"); }
    
    /**
     * Returns null unless failure is "true"; it then joins only the element's direct text-node
     * children, so text inside child elements is skipped: "Bad <b>x</b> input" yields "Bad
     * input", and no text at all yields "".
     */
    public String getError() {
        String ret = null;
        if ("true".equals(element.getAttribute("failure"))) {
            StringBuffer result = new StringBuffer();
            for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.TEXT_NODE)
                    result.append(child.getNodeValue());
            }
            ret = result.toString();
        }
        return ret;
    }
    
    public String getMerchant() { return element.getAttribute("merchant"); }
    public String getPPMID() { return element.getAttribute("ppmid"); }
    
    public String toString() {
        try {
            StringWriter writer = new StringWriter();
            Writer.writeElement(element, writer, 0);
            return writer.toString();
        } catch (IOException e) {
            return "";
        }    
    }
    
}
