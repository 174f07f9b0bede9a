package com.syvenia.xmlgw.sdk;

/**
 * The BillingAddress element is used to specify the billing address.
 * 
 */
public class BillingAddress extends Address {

    /**
     * Constructor with required fields.
     */
    public BillingAddress(Request request, String firstName, String lastName,
                          String[] streetLines, String city, String state,
                          String country, String zip) {
        // Both constructors set type "billing"; this one stores separate first and last names.
        super(request, "billing");
        setFirstName(firstName);
        setLastName(lastName);
        // streetLines must not be null, because setStreetLines reads its length.
        setStreetLines(streetLines);
        setCity(city);
        setState(state);
        setCountry(country);
        setZIP(zip);
    }
    
    /**
     * Constructor with required fields (using full name).
     */
    public BillingAddress(Request request, String fullName,
                          String[] streetLines, String city, String state,
                          String country, String zip) {
        // Uses fullname instead of firstname and lastname.
        super(request, "billing");
        setFullName(fullName);
        setStreetLines(streetLines);
        setCity(city);
        setState(state);
        setCountry(country);
        setZIP(zip);
    }
}
