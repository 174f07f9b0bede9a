package com.syvenia.xmlgw.sdk;

/**
 * The Adjust request is used to adjust a previous transaction.
 * 
 */
public class Adjust extends Request.RequestObject {
	
    /**
     * Constructor with all required fields.
     * 
     */
    public Adjust(Request request, String transactionID) {
        // transactionid names the earlier transaction being adjusted; amounts are passed through
        // as strings without parsing.
        super(request, "pp.adjust");
        setTransactionID(transactionID);
    }

    /**
     * Appends a line item. A line item may only belong to one request.
     * 
     */
    public void addLineItem(LineItem lineitem) {
        // The DOM's appendChild would silently move a node that already has a parent, so reuse is
        // refused before any change is made.
        if (lineitem.element.getParentNode() != null)
            throw new IllegalStateException("Already in use");
        element.appendChild(lineitem.element);
    }

    /**
     * Returns the amount of the credit.
     * 
     */
    public String getCreditAmount() {
        return element.getAttribute("creditamount");
    }

    /**
     * Returns the 'mark for' value.
     * 
     */
    public String getMarkFor() {
        return element.getAttribute("markfor");
    }

    /**
     * Returns the shipping cost.
     * 
     */
    public String getShippingCost() {
        return element.getAttribute("shippingcost");
    }

    /**
     * Returns the tax amount.
     * 
     */
    public String getTaxAmount() {
        return element.getAttribute("taxamount");
    }

    /**
     * Returns the transaction ID.
     * 
     */
    public String getTransactionID() {
        return element.getAttribute("transactionid");
    }

    /**
     * Sets the amount of credit to be adjusted.
     * 
     */
    public void setCreditAmount(String creditAmount) {
        element.setAttribute("creditamount", creditAmount);
    }
    
    /**
     * Sets the 'mark for' value. If set to null, the attribute will be
     * removed.
     * 
     */
    public void setMarkFor(String markFor) {
        // Unlike the other setters, null removes the attribute, so it is omitted from the request.
        if (markFor == null)
            element.removeAttribute("markfor");
        else
            element.setAttribute("markfor", markFor);
    }

    /**
     * Sets the shipping cost.
     * 
     */
    public void setShippingCost(String shippingCost) {
        element.setAttribute("shippingcost", shippingCost);
    }

    /**
     * Sets the tax amount.
     * 
     */
    public void setTaxAmount(String taxAmount) {
        element.setAttribute("taxamount", taxAmount);
    }

    /**
     * Sets the transaction ID.
     * 
     */
    public void setTransactionID(String transactionID) {
        element.setAttribute("transactionid", transactionID);
    }
}
