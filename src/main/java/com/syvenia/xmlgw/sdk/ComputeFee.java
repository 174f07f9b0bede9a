package com.syvenia.xmlgw.sdk;

/**
 * The ComputeFee request is used to compute the fees on a transaction.
 * 
 */
public class ComputeFee extends Request.RequestObject {

    /**
     * Constructor with all required fields.
     *
     * @param type The transaction type for which this fee is being computed.
     *
     * @param country The country into which the item is being shipped.
     */
    public ComputeFee(Request request, String type, String country) {
        // Here "type" is the transaction type being priced, not the address kind used in Address.
        super(request, "pp.computefee");
        setType(type);
        setCountry(country);
    }
    
    /**
     * Appends a line item. A line item may only belong to one request.
     * 
     */
    public void addLineItem(LineItem lineitem) {
        // Refuses an item already attached elsewhere, so appendChild cannot move it out of another
        // request.
        if (lineitem.element.getParentNode() != null)
            throw new IllegalStateException("Already in use");
        element.appendChild(lineitem.element);
    }

    /**
     * Returns the country code.
     * 
     */
    public String getCountry() {
        return element.getAttribute("country");
    }

    /**
     * Returns the ID if an ID was specified by the merchant.
     * 
     */
    public String getID() {
        // Returns "" when no ID was set.
        return element.getAttribute("id");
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
     * Returns the transaction type.
     * 
     */
    public String getType() {
        return element.getAttribute("type");
    }

    /**
     * Sets the country code.
     * 
     */
    public void setCountry(String country) {
        element.setAttribute("country", country);
    }

    /**
     * Sets a merchant specified ID.
     *
     */
    public void setID(String id) {
        // Optional merchant ID; ComputeFeeResponse exposes an "id" attribute through getID.
        element.setAttribute("id", id);
    }

    /**
     * Sets the shipping cost to use for calculations.
     * 
     */
    public void setShippingCost(String shippingCost) {
        // Amounts are strings passed through without parsing or checking.
        element.setAttribute("shippingcost", shippingCost);
    }

    /**
     * Sets the tax amount to use for calculations.
     * 
     */
    public void setTaxAmount(String taxAmount) {
        element.setAttribute("taxamount", taxAmount);
    }

    /**
     * Sets the transaction type.
     * 
     */
    public void setType(String type) {
        element.setAttribute("type", type);
    }
}
