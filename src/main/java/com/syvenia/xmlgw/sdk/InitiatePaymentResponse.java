/*
 * Wraps a payment-initiation reply element, reading its attributes as strings except the
 * expiration date, which is parsed to a Date with one shared formatter, and printing the element
 * as XML text.
 */
package com.syvenia.xmlgw.sdk;

import com.bellenix.xml.Writer;

import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class InitiatePaymentResponse {

  Element element;

  /* package-private */ InitiatePaymentResponse(Element element) {
    this.element = element;
  }

  public String getCSP() {
    return element.getAttribute("csp");
  }

  public String getDueAmount() {
    return element.getAttribute("dueamount");
  }

  /**
   * Null unless failure is exactly "true", then the concatenated text of direct text children.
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

  public String getExchangeRate() {
    return element.getAttribute("exchangerate");
  }

  /**
   * Returns null when absent; otherwise the text must match the pattern of DateFormat or an
   * IllegalArgumentException is thrown. The lock is needed because SimpleDateFormat keeps parse
   * state and the one instance is shared by every caller.
   */
  public Date getExpirationDate() {
    if (element.getAttributeNode("expirationdate") == null)
      return null;
    String date = element.getAttribute("expirationdate");
    Date result;
    try {
      synchronized (DateFormat) {
        result = DateFormat.parse(date);
      }
    } catch (ParseException ex) {
      throw new IllegalArgumentException("Illegal date: " + date);
    }
    return result;
  }

  public String getFeeAmount() {
    return element.getAttribute("feeamount");
  }

  public String getMerchant() {
    return element.getAttribute("merchant");
  }

  public String getPayID() {
    return element.getAttribute("payid");
  }

  public String getTransactionID() {
    return element.getAttribute("transactionid");
  }

  public String toString() {
    try {
      StringWriter out = new StringWriter();
      Writer.writeElement(element, out, 0);
      return out.toString();
    } catch (IOException ex) {
      return "";
    }
  }

  /**
   * Shared by all instances; the pattern is a four-digit year, then month, day, hour, minute,
   * second and milliseconds with no separators, followed by a time zone name.
   */
  static final SimpleDateFormat DateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSSz");

}
