/*
 * Builds a "pp.credit" request element and keeps its transaction ID and amount as string
 * attributes, read and written straight through the element inherited from the request object
 * base.
 */
package com.syvenia.xmlgw.sdk;

public class Credit extends Request.RequestObject {

  public Credit (Request req, String transactionid, String amount) {
    super(req, "pp.credit");
    setTransactionID(transactionid);
    setAmount(amount);
  }

  public String getAmount() {
    return element.getAttribute("amount");
  }

  public String getTransactionID() {
    return element.getAttribute("transactionid");
  }

  public void setAmount(String amount) {
    element.setAttribute("amount", amount);
  }

  public void setTransactionID(String transactionid) {
    element.setAttribute("transactionid", transactionid);
  }

}
