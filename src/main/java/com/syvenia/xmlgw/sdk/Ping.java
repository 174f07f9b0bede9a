package com.syvenia.xmlgw.sdk;

/**
 * A ping request sent to the payment gateway.
 */
public class Ping extends Request.RequestObject {
	/**
	 * Create the ping request.
	 *
	 * @param request The Request object that this Ping is meant to be sent in.
	 * @param service The service attribute of the ping.
	 */
	public Ping(Request request, String service) {
		// This only creates the "pp.ping" element in the request's document; the constructor does
		// not attach it to the request.
		super(request, "pp.ping");
		setService(service);
	}

	/**
	 * Get the service attribute.
	 * @see #setService(java.lang.String)
	 */
	public String getService() {
		// Returns an empty string when the attribute is absent.
		return element.getAttribute("service");
	}

	/**
	 * Set the service attribute.
	 * @param service The value to set.
	 */
	public void setService(String service) {
		element.setAttribute("service", service);
	}
}
