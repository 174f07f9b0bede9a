/*
 * Wraps a response element handed in by package code, reading its attributes on demand and
 * rendering it back to XML text for display.
 */
package com.syvenia.xmlgw.sdk;

import com.bellenix.xml.Writer;

import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CreditResponse {

  Element element;

  /* package-private */ CreditResponse(Element element) {
    this.element = element;
  }

  public String getCSP() {
    return element.getAttribute("csp");
  }

  /**
   * Returns null unless the failure attribute is exactly "true"; then joins the text of direct
   * child text nodes only, so text inside nested elements is skipped and a failure with no text
   * yields an empty string.
   */
  public String getError() {
    String result = null;
    if ("true".equals(element.getAttribute("failure"))) {
      StringBuffer sb = new StringBuffer();
      for (Node kid = element.getFirstChild(); kid != null; kid = kid.getNextSibling()) {
        if (kid.getNodeType() == Node.TEXT_NODE) {
          sb.append(kid.getNodeValue());
        }
      }
      result = sb.toString();
    }
    return result;
  }

  public String getMerchant() {
    return element.getAttribute("merchant");
  }

  public String getOrderNumber() {
    return element.getAttribute("ordernumber");
  }

  public String getTransactionID() {
    return element.getAttribute("transactionid");
  }

  /**
   * Any IOException from the writer is swallowed and reported as an empty string.
   */
  public String toString() {
    try {
      StringWriter out = new StringWriter();
      Writer.writeElement(element, out, 0);
      return out.toString();
    } catch (IOException ex) {
      return "";
    }
  }

}
