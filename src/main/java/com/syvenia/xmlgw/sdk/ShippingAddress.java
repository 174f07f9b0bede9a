package com.syvenia.xmlgw.sdk;

/**
 * Shipping addresses are used to indicate where the customer wishes to have items shipped.
 *
 * @see BillingAddress
 * @see Address
 */
public class ShippingAddress extends Address {

	/**
	 * Construct a shipping address with first and last name.
	 */
	public ShippingAddress(Request request, String firstName, String lastName, String[] addr, String city, String state, String country, String zip) {
		// The two constructors differ only in the name: this one sets first and last name, the
		// other a single full name, and neither sets the other form.
		super(request, "shipping");

		setFirstName(firstName);
		setLastName(lastName);
		setStreetLines(addr);
		setCity(city);
		setState(state);
		setCountry(country);
		setZIP(zip);
	}

	/**
	 * Construct a shipping address with a full name.
	 */
	public ShippingAddress(Request request, String name, String[] addr, String city, String state, String country, String zip) {
		super(request, "shipping");

		setFullName(name);
		setStreetLines(addr);
		setCity(city);
		setState(state);
		setCountry(country);
		setZIP(zip);
	}
}
