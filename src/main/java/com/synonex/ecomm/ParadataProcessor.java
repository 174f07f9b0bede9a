/*
 * Builds a CreditCardTransaction from this gateway's fields, sends it with the token through
 * TransactionClient2, and returns a ParadataResponse2 holding the native reply. buildRequest reads
 * the token, then calls setNetworkParameters, which maps the transaction type through
 * translateChargeType before copying card, order and billing fields. Any exception raised along
 * this path is turned into a response rather than thrown to the caller.
 */
package com.synonex.ecomm;

import com.payment.CreditCardTransaction;
import com.payment.TransactionClient2;
import com.synonex.fm.FMPluginBroker;

/**
 * Sends one credit card transaction through TransactionClient2 and wraps the reply in a
 * ParadataResponse2. The account token travels in the error message field.
 */
public class ParadataProcessor extends AbstractGateway {

	public GatewayResponseBase buildRequest() {

		CreditCardTransaction request = new CreditCardTransaction();
		ParadataResponse2 response = new ParadataResponse2();

		try
		{
			String paymentKey = getErrorMessage();

			if (isEmpty(paymentKey)) {
				FMPluginBroker.debug(this, "NO Paradata Token provided!");
				requireValue(paymentKey, "Paradata Token required");
			}

			// The token value itself is never written to the debug log.
			FMPluginBroker.debug(this, "Transation key: ****");
			FMPluginBroker.debug(this, "Login: " + getSerialNumber());

			setNetworkParameters(request);

			response.setNativeResponse(TransactionClient2.doTransaction(request, paymentKey));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// For example, an unknown type FOO produces "ERR: Invalid Sale Type for Paradata
			// Payment Network {FOO}; please use one of: ...", and that message is stored with
			// result code 3.
			response.setResponse("ERR: " + e.getMessage());
			response.setResultCode(3);
		}

		return response;
	}

	private String translateChargeType() throws ParadataException2
	{
		String type = getTransactionType();

		// Matching ignores case, so "prior_auth_capture" and "CAPTURE_ONLY" both map to CAPTURE.
		if (type.equalsIgnoreCase(AUTH_CAPTURE))
			return "SALE";
		else if (type.equalsIgnoreCase("VOID"))
			return "VOID";
		else if (type.equalsIgnoreCase("CREDIT"))
			return "CREDIT";
		else if (type.equalsIgnoreCase("AUTH_ONLY"))
			return "AUTH";
		else if (type.equalsIgnoreCase(PRIOR_AUTH_CAPTURE) ||
				 type.equalsIgnoreCase("CAPTURE_ONLY"))
			return "CAPTURE";

		throw new ParadataException2("Invalid Sale Type for Paradata Payment Network {" + type + "}; please use one of: " +
			"AUTH_CAPTURE" + ", " +
			"VOID" + ", " +
			"CREDIT" + ", " +
			"PRIOR_AUTH_CAPTURE" + ", " +
			"AUTH_ONLY"
			);
	}

	/**
	 * Sets the charge type; for cards, the earlier transaction (void, credit, capture) and either
	 * track 1, track 2, or number and expiry, and the card verification value; then the order and
	 * billing fields.
	 */
	private void setNetworkParameters(CreditCardTransaction request) throws Exception {

		// This runs first, so an unknown type aborts the request before any card or billing field
		// is set.
		request.setChargeType(translateChargeType());

		if (getPaymentMethod().equalsIgnoreCase(CC)) {
			// Reads back the translated value, so the checks below compare SALE, VOID, CREDIT,
			// AUTH or CAPTURE, not the gateway's own type names.
			String chargeType = request.getChargeType();

			// These charge types act on an earlier transaction, which is identified by the
			// original transaction id.
			if (chargeType.equalsIgnoreCase("VOID") ||
				chargeType.equalsIgnoreCase("CREDIT") ||
				chargeType.equalsIgnoreCase("CAPTURE"))
			{
				FMPluginBroker.debug(this, "Setting orderID and Reference ID");
				FMPluginBroker.debug(this, getOriginalTransactionId() + ", " + getParameter("orderid"));

				request.setReferenceId(getOriginalTransactionId());

				if (!isEmpty(getParameter("orderid")))
					request.setOrderId(getParameter("orderid"));
			}

			// Card data comes from only one source, in this order of precedence: track 1 from
			// getSignature, then track 2 from getReference, then number and expiry.
			if (!isEmpty(getSignature()))	{
				request.setTrack1(getSignature());
			} else if (!isEmpty(getReference()))	{
				request.setTrack2(getReference());
			} else	{
				if (getCardNumber() != null) {
					request.setCreditCardNumber(getCardNumber());
				}

				if (getExpirationDate() != null) {
					request.setExpireMonth(parseExpMonth(getExpirationDate()));
					request.setExpireYear(parseExpYear(getExpirationDate()));
				}
			}

			if (!isEmpty(getCvv())) {
				request.setCavv(getCvv());
			}
		}

		if (!isEmpty(getAmount())) {
			request.setChargeTotal(getAmount());
		}

		// X_TAX
		if (!isEmpty(getShippingCountry())) {
			request.setTaxAmount(getShippingCountry());
		}

		// Unlike the isEmpty checks, these null checks still pass empty strings through to the
		// request.
		if (getInvoiceNumber() != null) {
			request.setInvoiceNumber(getInvoiceNumber());
		}

		// X_PO_NUM
		if (!isEmpty(getFax())) {
			request.setPurchaseOrderNumber(getFax());
		}

		// X_CUST_ID
		if (getShippingName() != null) {
			request.setOrderCustomerId(getShippingName());
		}

		// X_COMPANY; company and phone are always passed, even when empty.
		request.setBillCompany(getBillingCountry());

		if (getFirstName() != null) {
			request.setBillFirstName(getFirstName());
		}

		if (getLastName() != null) {
			request.setBillLastName(getLastName());
		}

		// X_DESCRIPTION
		if (!isEmpty(getComment())) {
			request.setOrderDescription(getComment());
		}

		if (!isEmpty(getAddress())) {
			request.setBillAddressOne(getAddress());
		}

		if (!isEmpty(getCity())) {
			request.setBillCity(getCity());
		}

		if (!isEmpty(getZipCode())) {
			request.setBillPostalCode(getZipCode());
		}

		request.setBillPhone(getPhone());

		if (getEmail() != null) {
			request.setBillEmail(getEmail());
		}
	}

	public String toString()
	{
		return "Paradata";
	}

}
