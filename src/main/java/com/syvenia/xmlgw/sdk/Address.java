package com.syvenia.xmlgw.sdk;

import java.util.Vector;

/**
 * 
 * The Address element contains information about an address.
 * 
 */
public abstract class Address extends Request.RequestObject {
	
    /**
     * Base for address elements: all share the element name "pp.address", and subclasses choose
     * the "type" value, e.g. "billing".
     */
    Address(Request request, String type) {
        super(request, "pp.address");
        element.setAttribute("type", type);
    }

    /**
     * 
     * Returns the email address.
     * 
     * @return Returns the email address.
     */
    public String getEMail() {
        // Per the DOM, getAttribute returns "" rather than null for an absent attribute; this
        // holds for every getter here.
        return element.getAttribute("email");
    }

    /**
     * 
     * Returns the city.
     * 
     */
    public String getCity() {
        return element.getAttribute("city");
    }

    /**
     * 
     * Returns the country.
     * 
     */
    public String getCountry() {
        return element.getAttribute("country");
    }

    /**
     * 
     * Returns the evening phone.
     * 
     */
    public String getEveningPhone() {
        return element.getAttribute("eveningphone");
    }

    /**
     * 
     * Returns the fax number.
     * 
     */
    public String getFAX() {
        return element.getAttribute("fax");
    }

    /**
     * 
     * Returns the first name.
     * 
     */
    public String getFirstName() {
        return element.getAttribute("firstname");
    }

    /**
     * 
     * Returns the full name.
     * 
     */
    public String getFullName() {
        return element.getAttribute("fullname");
    }

    /**
     * 
     * Returns the last name.
     * 
     */
    public String getLastName() {
        return element.getAttribute("lastname");
    }

    /**
     * 
     * Returns the phone number.
     * 
     */
    public String getPhone() {
        return element.getAttribute("phone");
    }

    /**
     * 
     * Returns the state.
     * 
     */
    public String getState() {
        return element.getAttribute("state");
    }

    /**
     * 
     * Returns the street lines of the address.
     * 
     */
    public String[] getStreetLines() {
        Vector vector = new Vector();
        // Reads address1, address2, ... and stops at the first missing index, so with address1,
        // address2 and address4 only two lines come back.
        for (int i = 1; element.getAttributeNode("address" + i) != null; i++)
            vector.addElement(element.getAttribute("address" + i));
        // Returns an empty array when address1 is absent.
        return (String[]) vector.toArray(new String[vector.size()]);
    }

    /**
     * 
     * Returns the ZIP code.
     * 
     */
    public String getZIP() {
        return element.getAttribute("zip");
    }

    /**
     * 
     * Sets the email address.
     * 
     */
    public void setEMail(String email) {
        element.setAttribute("email", email);
    }

    /**
     * 
     * Sets the city.
     * 
     */
    public void setCity(String city) {
        element.setAttribute("city", city);
    }

    /**
     * 
     * Set the country.
     * 
     */
    public void setCountry(String country) {
        element.setAttribute("country", country);
    }

    /**
     * 
     * Set the evening phone.
     * 
     */
    public void setEveningPhone(String eveningPhone) {
        element.setAttribute("eveningphone", eveningPhone);
    }

    /**
     * 
     * Set the fax number.
     * 
     */
    public void setFAX(String fax) {
        element.setAttribute("fax", fax);
    }

    /**
     * 
     * Set the first name.
     * 
     */
    public void setFirstName(String firstName) {
        element.setAttribute("firstname", firstName);
    }

    /**
     * 
     * Set the full name.
     * 
     */
    public void setFullName(String fullName) {
        element.setAttribute("fullname", fullName);
    }

    /**
     * 
     * Set the last name.
     * 
     */
    public void setLastName(String lastName) {
        element.setAttribute("lastname", lastName);
    }

    /**
     * 
     * Set the phone number.
     * 
     */
    public void setPhone(String phone) {
        element.setAttribute("phone", phone);
    }

    /**
     * 
     * Set the state.
     * 
     */
    public void setState(String state) {
        element.setAttribute("state", state);
    }

    /**
     * 
     * Set the street lines.
     * 
     */
    public void setStreetLines(String[] streetLines) {
        new Vector();
        // streetLines must not be null. Lines are stored 1-based as address1..addressN.
        for (int i = 0; i < streetLines.length; i++)
            element.setAttribute("address" + (i + 1), streetLines[i]);
        // Removing addressN+1 ends the run that getStreetLines reads, e.g. writing 2 lines over 3
        // drops address3.
        element.removeAttribute("address" + (streetLines.length + 1));
    }

    /**
     * Sets the ZIP code
     * 
     */
    public void setZIP(String zip) {
        element.setAttribute("zip", zip);
    } 
}
