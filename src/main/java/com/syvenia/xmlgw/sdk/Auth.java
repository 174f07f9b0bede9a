package com.syvenia.xmlgw.sdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * The Auth request is used to authorize an order against a payment
 * instrument such as a credit card or TeleCheck.
 * 
 */
public class Auth extends Request.RequestObject {
    /**
     * Year through milliseconds as digits, followed by the zone name. The instance is shared by
     * all Auth objects, and SimpleDateFormat is not thread-safe, so concurrent use needs outside
     * synchronization.
     */
    final static SimpleDateFormat DateFormat =
        new SimpleDateFormat("yyyyMMddHHmmssSSSz");
    /**
     * Holds either a CreditCard or a TeleCheck; only one instrument element is a child at a time,
     * and setting either one replaces the other.
     */
    Request.RequestObject instrument = null;
    ShippingAddress shippingaddress = null;
    Gift gift = null;
    /**
     * The text nodes are cached so that repeated setters update one pp.ordertext child instead of
     * appending another.
     */
    Text description = null;
    Text instructions = null;
    Text classification = null;

    /**
     * Constructor with all required fields.
     * 
     */
    public Auth(Request request, String orderNumber) {
        super(request, "pp.auth");
        setOrderNumber(orderNumber);
    }

    /**
     * Appends a line item. A line item may only belong to one request.
     * 
     */
    public void addLineItem(LineItem item) {
        // The check prevents appendChild from moving an item that already belongs to another
        // request.
        if (item.element.getParentNode() != null)
            throw new IllegalStateException("Already in use");
        element.appendChild(item.element);
    }

    /**
     * Returns the browser type.  e.g., "Mozilla/4.5 (Macintosh..."
     * 
     */
    public String getBrowserType() {
        return element.getAttribute("browsertype");
    }

    /**
     * Returns the order classification.
     * 
     */
    public String getClassification() {
        // Returns null until setClassification is called, unlike the attribute getters, which
        // return "".
        return classification != null ? classification.getNodeValue() : null;
    }

    /**
     * Returns the credit card.
     * 
     */
    public CreditCard getCreditCard() {
        // Returns null if no instrument is set or the instrument is a TeleCheck.
        return (instrument instanceof CreditCard)
            ? (CreditCard) instrument
            : null;
    }

    /**
     * Returns the order description.
     * 
     */
    public String getDescription() {
        return description != null ? description.getNodeValue() : null;
    }

    /**
     * Returns the ecommerce mode.
     * 
     */
    public boolean getEcommerce() {
        // An absent attribute or any value other than "true" reads as false.
        return "true".equals(element.getAttribute("ecommerce"));
    }

    /**
     * Returns the ecommerce code.
     * 
     */
    public String getEcommerceCode() {
        return element.getAttribute("ecommercecode");
    }

    /**
     * Returns the gift.
     * 
     */
    public Gift getGift() {
        return gift;
    }

    /**
     * Returns the customer's IP address.
     * 
     */
    public String getIPAddress() {
        return element.getAttribute("ipaddress");
    }

    /**
     * Returns the instructions.
     * 
     */
    public String getInstructions() {
        return instructions != null ? instructions.getNodeValue() : null;
    }

    /**
     * Returns the 'mark for' value.
     * 
     */
    public String getMarkFor() {
        return element.getAttribute("markfor");
    }

    /**
     * Returns the order number.
     * 
     */
    public String getOrderNumber() {
        return element.getAttribute("ordernumber");
    }

    /**
     * Returns the purchase order number.
     * 
     */
    public String getPONumber() {
        return element.getAttribute("ponumber");
    }

    /**
     * Returns the recurring value.
     * 
     */
    public boolean getRecurring() {
        return "true".equals(element.getAttribute("recurring"));
    }

    /**
     * Returns the referring URL.
     * 
     */
    public String getReferringURL() {
        return element.getAttribute("referringurl");
    }

    /**
     * Returns the shipping address.
     * 
     */
    public ShippingAddress getShippingAddress() {
        return shippingaddress;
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
     * Returns the TeleCheck object.
     * 
     */
    public TeleCheck getTeleCheck() {
        return (instrument instanceof TeleCheck)
            ? (TeleCheck) instrument
            : null;
    }

    /**
     * Returns the tracking numbers.
     * 
     */
    public String getTrackingNumbers() {
        return element.getAttribute("trackingnumbers");
    }

    /**
     * Returns the verbal authorization code.
     * 
     */
    public String getVerbalAuthCode() {
        return element.getAttribute("verbalauthcode");
    }

    /**
     * Returns the verbal authorization date.  The format is:
     * yyyyMMddHHmmssSSSz.
     * 
     */
    public Date getVerbalAuthDate() {
        // An absent attribute gives null; a malformed value throws IllegalArgumentException, and
        // the ParseException is not chained.
        if (element.getAttributeNode("verbalauthdate") != null) {
            String value = element.getAttribute("verbalauthdate");
            try {
                return DateFormat.parse(value);
            }
            catch (ParseException e) {
                throw new IllegalArgumentException("Illegal date: " + value);
            }
        }
        return null;
    }

    /**
     * Sets the browser type.
     * 
     */
    public void setBrowserType(String browserType) {
        element.setAttribute("browsertype", browserType);
    }

    /**
     * Sets the classification.
     * 
     */
    public void setClassification(String classification) {
        // The first call creates <pp.ordertext type="classification"> with empty text; later calls
        // only replace the text.
        if (this.classification == null) {
            Element child = element.getOwnerDocument().createElement(
                "pp.ordertext");
            child.setAttribute("type", "classification");
            element.appendChild(child);
            this.classification = element.getOwnerDocument().createTextNode("");
            child.appendChild(this.classification);
        }
        this.classification.setNodeValue(classification);
    }

    /**
     * Sets the credit card object.
     * 
     */
    public void setCreditCard(CreditCard creditCard) {
        // Checked before any removal, so a rejected card leaves the current instrument in place.
        if (creditCard.element.getParentNode() != null)
            throw new IllegalStateException("Already in use");
        // Removes the previous instrument whatever its type, so a card replaces a TeleCheck.
        if (instrument != null)
            element.removeChild(instrument.element);
        element.appendChild(creditCard.element);
        instrument = creditCard;
    }

    /**
     * Sets the description.
     * 
     */
    public void setDescription(String description) {
        // Same scheme as setClassification, with type "description".
        if (this.description == null) {
            Element child = element.getOwnerDocument().createElement(
                "pp.ordertext");
            child.setAttribute("type", "description");
            element.appendChild(child);
            this.description = element.getOwnerDocument().createTextNode("");
            child.appendChild(this.description);
        }
        this.description.setNodeValue(description);
    }

    /**
     * Sets the ecommerce mode.
     * 
     */
    public void setEcommerce(boolean ecommerce) {
        element.setAttribute("ecommerce", ecommerce ? "true" : "false");
    }

    /**
     * Sets the ecommerce code.
     * 
     */
    public void setEcommerceCode(String ecommerceCode) {
        element.setAttribute("ecommercecode", ecommerceCode);
    }

    /**
     * Sets the gift.
     * 
     */
    public void setGift(Gift gift) {
        // Rejects a gift already attached elsewhere; an existing gift element is replaced, not
        // duplicated.
        if (gift.element.getParentNode() != null)
            throw new IllegalStateException("Already in use");
        if (this.gift != null)
            element.removeChild(this.gift.element);
        element.appendChild(gift.element);
        this.gift = gift;
    }

    /**
     * Sets the customer's IP address.
     * 
     */
    public void setIPAddress(String ipAddress) {
        element.setAttribute("ipaddress", ipAddress);
    }

    /**
     * Sets the order instructions.
     * 
     */
    public void setInstructions(String instructions) {
        // Same scheme as setClassification, with type "instructions".
        if (this.instructions == null) {
            Element child = element.getOwnerDocument().createElement(
                "pp.ordertext");
            child.setAttribute("type", "instructions");
            element.appendChild(child);
            this.instructions = element.getOwnerDocument().createTextNode("");
            child.appendChild(this.instructions);
        }
        this.instructions.setNodeValue(instructions);
    }

    /**
     * Sets the 'mark for' value. If set to null, the attribute is removed.
     * 
     */
    public void setMarkFor(String markFor) {
        if (markFor == null)
            element.removeAttribute("markfor");
        else
            element.setAttribute("markfor", markFor);
    }

    /**
     * Sets the order number. This value is required.
     * 
     */
    public void setOrderNumber(String orderNumber) {
        // Also called from the constructor, so the attribute is always present.
        element.setAttribute("ordernumber", orderNumber);
    }

    /**
     * Sets the purchase order number.
     * 
     */
    public void setPONumber(String pONumber) {
        element.setAttribute("ponumber", pONumber);
    }

    /**
     * Sets the recurring value.
     * 
     */
    public void setRecurring(boolean recurring) {
        element.setAttribute("recurring", recurring ? "true" : "false");
    }

    /**
     * Sets the referring URL.
     * 
     */
    public void setReferringURL(String referringURL) {
        element.setAttribute("referringurl", referringURL);
    }

    /**
     * Sets the shipping address.
     * 
     */
    public void setShippingAddress(ShippingAddress shippingAddress) {
        // Same replace-once rule as setGift.
        if (shippingAddress.element.getParentNode() != null)
            throw new IllegalStateException("Already in use");
        if (shippingaddress != null)
            element.removeChild(shippingaddress.element);
        element.appendChild(shippingAddress.element);
        this.shippingaddress = shippingAddress;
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
     * Sets the TeleCheck object.
     * 
     */
    public void setTeleCheck(TeleCheck teleCheck) {
        // Same checks as setCreditCard; a TeleCheck replaces any credit card.
        if (teleCheck.element.getParentNode() != null)
            throw new IllegalStateException("Already in use");
        if (instrument != null)
            element.removeChild(instrument.element);
        element.appendChild(teleCheck.element);
        instrument = teleCheck;
    }

    /**
     * Sets the tracking numbers.
     * 
     */
    public void setTrackingNumbers(String trackingNumbers) {
        element.setAttribute("trackingnumbers", trackingNumbers);
    }

    /**
     * Sets the verbal authorization code.
     * 
     */
    public void setVerbalAuthCode(String verbalAuthCode) {
        element.setAttribute("verbalauthcode", verbalAuthCode);
    }

    /**
     * Sets the verbal authorization date. The format is:
     * yyyyMMddHHmmssSSSz.
     * 
     */
    public void setVerbalAuthDate(Date verbalAuthDate) {
        // Written with the shared pattern, so getVerbalAuthDate can parse it back.
        element.setAttribute("verbalauthdate", DateFormat.format(verbalAuthDate));
    }
}
