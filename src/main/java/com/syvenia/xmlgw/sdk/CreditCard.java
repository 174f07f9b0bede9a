/*
 * Models a card as a "pp.creditcard" element whose number, expiration, CVV2 and CVV2 status live
 * as attributes, while an optional billing address is held both as a field and as a child element
 * kept in step with it.
 */
package com.syvenia.xmlgw.sdk;

public class CreditCard extends Request.RequestObject {

  public CreditCard (Request req, String number, String expiration) {
    super(req, "pp.creditcard");
    setNumber(number);
    setExpiration(expiration);
  }

  BillingAddress billingaddress = null;

  public BillingAddress getBillingAddress() {
    return billingaddress;
  }

  public String getCvv2() {
    return element.getAttribute("cvv2");
  }

  public String getCvv2status() {
    return element.getAttribute("cvv2status");
  }

  public String getExpiration() {
    return element.getAttribute("expiration");
  }

  public String getNumber() {
    return element.getAttribute("number");
  }

  /**
   * A new address must not already sit under any parent; the old one is detached before the new
   * one is appended, and passing null just removes the current address, so the element holds at
   * most one.
   */
  public void setBillingAddress(BillingAddress billingaddress2) {
    if (billingaddress2 != null && billingaddress2.element.getParentNode() != null)
      throw new IllegalStateException("Already in use");
    if (billingaddress != null)
      element.removeChild(billingaddress.element);
    if (billingaddress2 != null)
      element.appendChild(billingaddress2.element);
    billingaddress = billingaddress2;
  }

  public void setCvv2(String cvv2) {
    element.setAttribute("cvv2", cvv2);
  }

  public void setCvv2status(String cvv2status) {
    element.setAttribute("cvv2status", cvv2status);
  }

  public void setExpiration(String expiration) {
    element.setAttribute("expiration", expiration);
  }

  public void setNumber(String number) {
    element.setAttribute("number", number);
  }

}
