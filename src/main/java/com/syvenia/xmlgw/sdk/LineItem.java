/*
 * Builds a "pp.lineitem" element with description, quantity, SKU, tax rate and unit price as
 * attributes, plus any number of "pp.option" label/value children.
 */
package com.syvenia.xmlgw.sdk;

import org.w3c.dom.Element;

public class LineItem extends Request.RequestObject {

  public LineItem (Request req, String description, int quantity, String sku, String taxrate, String unitprice) {
    super(req, "pp.lineitem");
    setDescription(description);
    setQuantity(quantity);
    setSKU(sku);
    setTaxRate(taxrate);
    setUnitPrice(unitprice);
  }

  /**
   * Options are only appended, never replaced, so adding the same label twice yields two children.
   */
  public void addOption(String label, String value) {
    Element option = element.getOwnerDocument().createElement("pp.option");
    option.setAttribute("label", label);
    option.setAttribute("value", value);
    element.appendChild(option);
  }

  public String getDescription() {
    return element.getAttribute("description");
  }

  /**
   * Round-trips with setQuantity, which stores Integer.toString of the value, e.g. 3 as "3"; any
   * other text in the attribute throws NumberFormatException.
   */
  public int getQuantity() {
    return Integer.parseInt(element.getAttribute("quantity"));
  }

  public String getSKU() {
    return element.getAttribute("sku");
  }

  public String getTaxRate() {
    return element.getAttribute("taxrate");
  }

  public String getUnitPrice() {
    return element.getAttribute("unitprice");
  }

  public void setDescription(String description) {
    element.setAttribute("description", description);
  }

  public void setQuantity(int quantity) {
    element.setAttribute("quantity", Integer.toString(quantity));
  }

  public void setSKU(String sku) {
    element.setAttribute("sku", sku);
  }

  public void setTaxRate(String taxrate) {
    element.setAttribute("taxrate", taxrate);
  }

  public void setUnitPrice(String unitprice) {
    element.setAttribute("unitprice", unitprice);
  }

}
