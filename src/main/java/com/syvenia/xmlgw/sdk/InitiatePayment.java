/*
 * Assembles a "pp.initiatepayment" element for an order: scalar details go into attributes, free
 * text goes into "pp.ordertext" children tagged by type, and line items, a shipping address, a
 * gift and a FlashCash instrument are attached as child elements. Each single-valued child is
 * tracked in a field so a later setter can remove the old node before appending the new one, while
 * line items only accumulate.
 */
package com.syvenia.xmlgw.sdk;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class InitiatePayment extends Request.RequestObject {

  public InitiatePayment (Request req, String ordernumber) {
    super(req, "pp.initiatepayment");
    setOrderNumber(ordernumber);
  }

  /**
   * Each call appends another item; an item already under any parent, including this one, is
   * rejected.
   */
  public void addLineItem (LineItem li) {
    if (li.element.getParentNode() != null)
      throw new IllegalStateException("Already in use");
    element.appendChild(li.element);
  }

  /**
   * Holds whichever payment element is attached; getFlashCash returns it only when it is a
   * FlashCash.
   */
  private Request.RequestObject instrument = null;
  private ShippingAddress shippingaddress = null;
  private Gift gift = null;
  /**
   * Each text node is created on the first matching setter call and reused afterwards; null means
   * that text was never set.
   */
  Text description = null, instructions = null, classification = null;

  public String getBrowserType() {
    return element.getAttribute("browsertype");
  }

  public String getClassification() {
    return ((classification != null) ? classification.getNodeValue() : null);
  }

  public String getDescription() {
    return ((description != null) ? description.getNodeValue() : null);
  }

  /**
   * null both when no instrument is attached and when the instrument is of another type.
   */
  public FlashCash getFlashCash() {
    return ((instrument instanceof FlashCash) ? (FlashCash)instrument : null);
  }

  public Gift getGift() {
    return gift;
  }

  public String getInstructions() {
    return ((instructions != null) ? instructions.getNodeValue() : null);
  }

  public String getOrderNumber() {
    return element.getAttribute("ordernumber");
  }

  public String getPONumber() {
    return element.getAttribute("ponumber");
  }

  public String getReferringURL() {
    return element.getAttribute("referringurl");
  }

  public ShippingAddress getShippingAddress() {
    return shippingaddress;
  }

  public String getShippingCost() {
    return element.getAttribute("shippingcost");
  }

  public String getTaxAmount() {
    return element.getAttribute("taxamount");
  }

  public String getTimeZone() {
    return element.getAttribute("timezone");
  }

  public String getTrackingNumbers() {
    return element.getAttribute("trackingnumbers");
  }

  public void setBrowserType(String browsertype) {
    element.setAttribute("browsertype", browsertype);
  }

  /**
   * The first call creates a "pp.ordertext" wrapper of type classification, appends it, and places
   * an empty text node inside; later calls only change that node's value, so at most one such
   * wrapper exists. Description and instructions follow the same pattern.
   */
  public void setClassification(String classification2) {
    if (classification == null) {
      Element e = element.getOwnerDocument().createElement("pp.ordertext");
      e.setAttribute("type", "classification");
      element.appendChild(e);
      classification = element.getOwnerDocument().createTextNode("");
      e.appendChild(classification);
    }
    classification.setNodeValue(classification2);
  }

  public void setDescription(String description2) {
    if (description == null) {
      Element e = element.getOwnerDocument().createElement("pp.ordertext");
      e.setAttribute("type", "description");
      element.appendChild(e);
      description = element.getOwnerDocument().createTextNode("");
      e.appendChild(description);
    }
    description.setNodeValue(description2);
  }

  /**
   * Rejects an element that already has a parent, then replaces any current instrument; unlike
   * CreditCard's setter, a null argument throws rather than clearing.
   */
  public void setFlashCash(FlashCash fc) {
    if (fc.element.getParentNode() != null)
      throw new IllegalStateException("Already in use");
    if (instrument != null)
      element.removeChild(instrument.element);
    element.appendChild(fc.element);
    instrument = fc;
  }

  /**
   * Same replace rule as setFlashCash, applied to the single gift child.
   */
  public void setGift(Gift gift2) {
    if (gift2.element.getParentNode() != null)
      throw new IllegalStateException("Already in use");
    if (gift != null)
      element.removeChild(gift.element);
    element.appendChild(gift2.element);
    gift = gift2;
  }

  public void setInstructions(String instructions2) {
    if (instructions == null) {
      Element e = element.getOwnerDocument().createElement("pp.ordertext");
      e.setAttribute("type", "instructions");
      element.appendChild(e);
      instructions = element.getOwnerDocument().createTextNode("");
      e.appendChild(instructions);
    }
    instructions.setNodeValue(instructions2);
  }

  public void setOrderNumber(String ordernumber) {
    element.setAttribute("ordernumber", ordernumber);
  }

  public void setPONumber(String ponumber) {
    element.setAttribute("ponumber", ponumber);
  }

  public void setReferringURL(String referringurl) {
    element.setAttribute("referringurl", referringurl);
  }

  /**
   * Same replace rule for the shipping address; the replacement lands at the end of the children
   * because it is appended.
   */
  public void setShippingAddress(ShippingAddress shipto) {
    if (shipto.element.getParentNode() != null)
      throw new IllegalStateException("Already in use");
    if (shippingaddress != null)
      element.removeChild(shippingaddress.element);
    element.appendChild(shipto.element);
    shippingaddress = shipto;
  }

  public void setShippingCost(String shippingcost) {
    element.setAttribute("shippingcost", shippingcost);
  }

  public void setTaxAmount(String taxamount) {
    element.setAttribute("taxamount", taxamount);
  }

  public void setTimeZone(String timezone) {
    element.setAttribute("timezone", timezone);
  }

  public void setTrackingNumbers(String trackingnumbers) {
    element.setAttribute("trackingnumbers", trackingnumbers);
  }

}
