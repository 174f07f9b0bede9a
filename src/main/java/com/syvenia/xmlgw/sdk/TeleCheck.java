package com.syvenia.xmlgw.sdk;

/**
 * A TeleCheck request sent to the payment gateway.
 */

public class TeleCheck extends Request.RequestObject {
	/**
	 * These fields track the child elements appended to element, so the setters can remove the
	 * previous child when it is replaced.
	 */
	BillingAddress billingaddress = null;
	DriversLicense driverslicense = null;

	/**
	 * Constructor.
	 *
	 * @param request the parent Request that this telecheck is to be sent in.
	 * @param number the number attribute of the check.
	 * @param micr the Magnetic Ink Character Recognition (MICR) data.
	 * @param isBusiness True if this is a business account.
	 */
	public TeleCheck(Request request, int number, String micr, boolean isBusiness) {
		super(request, "pp.telecheck");

		setNumber(number);
		setMICR(micr);
		setBusiness(isBusiness);
	}

	/**
	 * @return The billing address held as a parameter
	 * @see #setBillingAddress(BillingAddress)
	 */
	public BillingAddress getBillingAddress() {
		return billingaddress;
	}

	/**
	 * @see #setBusiness(boolean)
	 */
	public boolean getBusiness() {
		// Only the exact value "true" counts; setBusiness always writes "true" or "false".
		return "true".equals(element.getAttribute("isbusiness"));
	}

	/**
	 * @return The {@link DriversLicense} that is set
	 * @see #setDriversLicense(DriversLicense)
	 */
	public DriversLicense getDriversLicense() {
		return driverslicense;
	}

	/**
	 * @see #setMICR(java.lang.String)
	 */
	public String getMICR() {
		return element.getAttribute("micr");
	}

	/**
	 * @see #setNumber(int)
	 */
	public int getNumber() {
		// The constructor always writes the number through setNumber, which uses Integer.toString,
		// so the value parses back; for example -42 is stored as "-42" and read as -42. A
		// non-numeric value written elsewhere would throw NumberFormatException.
		return Integer.parseInt(element.getAttribute("number"));
	}

	/**
	 * Set the telecheck's billing address, replacing any previous one.
	 *
	 * @param billingaddress the address to set, or null to clear it; it must not already be in use elsewhere.
	 */
	public void setBillingAddress(BillingAddress billingaddress) {
		// The check runs before anything is removed, so a rejected call leaves the old address in
		// place. Passing the address that is already set also throws, because its parent is this
		// element.
		if (billingaddress != null && billingaddress.element.getParentNode() != null)
			throw new IllegalStateException("Already in use");
		if (this.billingaddress!=null)
			element.removeChild(this.billingaddress.element);
		if (billingaddress!=null)
			element.appendChild(billingaddress.element);
		this.billingaddress = billingaddress;
	}

	/**
	 * @param isBusiness true if a business account, false if a personal one.
	 */
	public void setBusiness(boolean isBusiness) {
		element.setAttribute("isbusiness", isBusiness ? "true" : "false");
	}

	/**
	 * Set the telecheck's driver's license information, replacing any previous one.
	 *
	 * @param driverslicense the license to set, or null to clear it; it must not already be in use elsewhere.
	 */
	public void setDriversLicense(DriversLicense driverslicense) {
		// Same order and rule as setBillingAddress: the new license is checked before the old one
		// is removed.
		if (driverslicense != null && driverslicense.element.getParentNode() != null)
			throw new IllegalStateException("Already in use");
		if (this.driverslicense!=null)
			element.removeChild(this.driverslicense.element);
		if (driverslicense!=null)
			element.appendChild(driverslicense.element);
		this.driverslicense = driverslicense;
	}

	/**
	 * Set the telecheck's MICR information.  No error checking is performed.
	 *
	 * @param micr the data to write.
	 */
	public void setMICR(String micr) {
		element.setAttribute("micr", micr);
	}

	/**
	 * Set the telecheck's number.  No error checking is performed.
	 * @param number this will be used to set the field.
	 */

	public void setNumber(int number) {
		element.setAttribute("number", Integer.toString(number));
	}
}
