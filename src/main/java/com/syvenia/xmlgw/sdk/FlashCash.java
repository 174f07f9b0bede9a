/*
 * Builds an empty "pp.flashcash" element whose only content is an optional billing address child,
 * tracked by a field that setBillingAddress keeps matched to the DOM.
 */
package com.syvenia.xmlgw.sdk;

public class FlashCash extends Request.RequestObject {

  public FlashCash (Request req) {
    super(req, "pp.flashcash");
  }

  private BillingAddress billingAddress = null;

  public BillingAddress getBillingAddress() {
    return billingAddress;
  }

  /**
   * Rejects an address already attached elsewhere, swaps out any previous one, and with null
   * simply clears it.
   */
  public void setBillingAddress(BillingAddress billingaddress) {
    if (billingaddress != null && billingaddress.element.getParentNode() != null)
      throw new IllegalStateException("Already in use");
    if (billingAddress != null)
      element.removeChild(billingAddress.element);
    if (billingaddress != null)
      element.appendChild(billingaddress.element);
    billingAddress = billingaddress;
  }

}
