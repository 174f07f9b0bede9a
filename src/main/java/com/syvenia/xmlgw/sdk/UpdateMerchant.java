/*
 * Exposes an update-merchant request as typed get and set pairs over attributes of the element
 * inherited from Request.RequestObject, which is built with the name "pp.updatemerchant". Each
 * setter writes one attribute and the matching getter reads the same name, so a value set and then
 * read comes back through the element as text. Booleans are stored as "true" or "false", the
 * settle time as TimeOfDay.toString() and the time zone as its ID.
 */
package com.syvenia.xmlgw.sdk;

import com.syvenia.generic.TimeOfDay;

import java.util.TimeZone;

public class UpdateMerchant extends Request.RequestObject {

    public UpdateMerchant(Request request) {
        super(request, "pp.updatemerchant");
    }

    /**
     * Only the exact text "true" reads as true; any other value, such as "TRUE" or an empty value,
     * gives false.
     */
    public boolean getAuthAndSale() {
        return "true".equals(element.getAttribute("authandsale"));
    }
    public boolean getAutoSettle() {
        return "true".equals(element.getAttribute("autosettle"));
    }
    public String getContactName() {
        return element.getAttribute("contactname");
    }
    public String getContactNumber() {
        return element.getAttribute("contactnumber");
    }
    public String getCountry() {
        return element.getAttribute("country");
    }
    public String getCurrency() {
        return element.getAttribute("currency");
    }
    public String getDescription() {
        return element.getAttribute("description");
    }
    public String getEmail() {
        return element.getAttribute("email");
    }
    public String getManagerPassword() {
        return element.getAttribute("managerpassword");
    }
    public String getName() {
        return element.getAttribute("name");
    }
    public String getSDKPassword() {
        return element.getAttribute("sdkpassword");
    }
    /**
     * Returns null when no settletime attribute node exists rather than handing an empty value to
     * TimeOfDay; otherwise the TimeOfDay constructor parses the text.
     */
    public TimeOfDay getSettleTime() {
        TimeOfDay ret = null;
        if (element.getAttributeNode("settletime") != null) {
            String tmp = element.getAttribute("settletime");
            ret = new TimeOfDay(tmp);
        }
        return ret;
    }
    public TimeZone getTimeZone() {
        TimeZone ret = null;
        if (element.getAttributeNode("timezone") != null) {
            // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a malformed
            // value is not reported as an error.
            ret = TimeZone.getTimeZone(element.getAttribute("timezone"));
        }
        return ret;
    }
    public String getUserPassword() {
        return element.getAttribute("userpassword");
    }
    
    /**
     * Writing exactly "true" or "false" keeps the value readable by getAuthAndSale, which tests
     * for "true".
     */
    public void setAuthAndSale(boolean authandsale) {
        element.setAttribute("authandsale", authandsale ? "true" : "false");
    }
    public void setAutoSettle(boolean autosettle) {
        element.setAttribute("autosettle", autosettle ? "true" : "false");
    }
    public void setContactName(String contactname) {
        element.setAttribute("contactname", contactname);
    }
    public void setContactNumber(String contactnumber) {
        element.setAttribute("contactnumber", contactnumber);
    }
    public void setCountry(String country) {
        element.setAttribute("country", country);
    }
    public void setCurrency(String currency) {
        element.setAttribute("currency", currency);
    }
    public void setDescription(String description) {
        element.setAttribute("description", description);
    }
    public void setEmail(String email) {
        element.setAttribute("email", email);
    }
    public void setManagerPassword(String managerpassword) {
        element.setAttribute("managerpassword", managerpassword);
    }
    public void setName(String name) {
        element.setAttribute("name", name);
    }
    public void setSDKPassword(String sdkpassword) {
        element.setAttribute("sdkpassword", sdkpassword);
    }
    /**
     * A null argument throws NullPointerException from toString(), so this cannot clear the
     * attribute; setTimeZone behaves the same way through getID().
     */
    public void setSettleTime(TimeOfDay settletime) {
        element.setAttribute("settletime", settletime.toString());
    }
    public void setTimeZone(TimeZone timezone) {
        element.setAttribute("timezone", timezone.getID());
    }
    public void setUserPassword(String userpassword) {
        element.setAttribute("userpassword", userpassword);
    }
    
}
