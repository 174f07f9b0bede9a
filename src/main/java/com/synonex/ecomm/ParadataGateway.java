package com.synonex.ecomm;

import com.payment.CreditCardTransaction;
import com.payment.CardResponse;
import com.payment.TransactionClient2;
import com.payment.GatewayException2;

/**
 * Sends one credit card authorisation through TransactionClient2 and wraps the reply in a
 * ParadataResponse.
 */
public class ParadataGateway extends PaymentGateway {
	private static String TestToken =  "YOUR_PARADATA_TEST_TOKEN";  // test account token
	
	public PaymentResponse sendTransaction() {
		
		CreditCardTransaction request = new CreditCardTransaction();
		PaymentResponse response = new ParadataResponse();
		CardResponse ccresponse = null;
		String s;

		//
		//	Start transaction.
		//
		try
		{

			//
			//	Set transaction key and login.
			//
			String paymentKey = getParaDataAccountToken();
			
			// An empty token is passed on to requireStringValue along with the message; the debug
			// line only records the cause.
			if ( isNullOrZeroLengthString(paymentKey) ) {
				debug(this,"NO Paradata Token provided!");
				requireStringValue( paymentKey , "Paradata Token required" );
			} // end if 

			// The key is masked here so the token itself is not written to the log.
			debug(this, "Transation key: ****");
			
			s = getLogin();

			debug(this, "Login: " + s);

			// put request settings in

			setNetworkParameters(request);

			//
			//	Send transaction.
			//
			ccresponse = (CardResponse) TransactionClient2.doTransaction(request,paymentKey);
			response.setNativeResponseObject(ccresponse);
		}
		//
		//	Catch exceptions.
		//
		catch (Exception e)
		{

			// Any failure, including a missing token or an unknown charge type, gives code 3 with
			// the message; the native response is not set in that case.
			e.printStackTrace();
			response.setResponseText("ERR: " + e.getMessage());
			response.setResponseCode(3);	 

		}

		//
		//	We're done.
		//
		return response;
	}

	private String translateChargeType(String type_in) throws ParadataException
	{
		String type = getType();

		// A missing type defaults to SALE; any type not listed here throws.
		if (type == null || type.equalsIgnoreCase("AUTH_CAPTURE"))
			return "SALE";
		else if (type.equalsIgnoreCase("VOID"))
			return "VOID";
		else if (type.equalsIgnoreCase("CREDIT"))
			return "CREDIT";
		else if (type.equalsIgnoreCase("AUTH_ONLY"))
			return "AUTH";
		else if (type.equalsIgnoreCase("PRIOR_AUTH_CAPTURE") ||
				 type.equalsIgnoreCase("CAPTURE_ONLY"))
			return "CAPTURE";

		throw new ParadataException("Invalid Sale Type for Paradata Payment Network {" + type + "}; please use one of: " +
			"AUTH_CAPTURE" + ", " +
			"VOID" + ", " +
			"CREDIT" + ", " +
			"PRIOR_AUTH_CAPTURE" + ", " +
			"AUTH_ONLY"
			);
	}


	private void setNetworkParameters(CreditCardTransaction request) throws PaymentException, GatewayException2 {
		//
		//	Setup probable parameters based on charge type.
		//
		//	- Set transaction type.
		//	- Set reference id and order id, if voiding, crediting, or capturing.
		//	- Set either track 1, track 2, or cc number and expiration date.
		//	- Set Card Verification Value code, if given.
		//

		if (fType != null) {
			// Set before the card branch, because that branch reads the charge type back to decide
			// on reference ids.
			request.setChargeType(translateChargeType(fType));
		}

		if (getPaymentMethod().equalsIgnoreCase("CC")) {
			String chargeType = request.getChargeType();

			// Follow-on transactions point at the earlier one by fTransID, which is sent as both
			// the capture id and the reference id.
			if (chargeType.equalsIgnoreCase("VOID") ||
				chargeType.equalsIgnoreCase("CREDIT") ||
				chargeType.equalsIgnoreCase("CAPTURE"))
			{
				debug(this,"Setting orderID and Reference ID");
				debug(this,fTransID + ", " + getExtraParameter("orderid"));

				request.setReferenceNumber(fTransID);
				request.setReferenceId(fTransID);

				if (!isNullOrZeroLengthString(getExtraParameter("orderid")))
					request.setOrderId(getExtraParameter("orderid"));
			} // end if void or credit or capture

			// Card data precedence is track 1, then track 2, then number and expiry; only one
			// source is sent.
			if (!isNullOrZeroLengthString(getTrack1()))	{
				request.setTrack1(getTrack1());
			} else if (!isNullOrZeroLengthString(getTrack2()))	{
				request.setTrack2(getTrack2());
			} else	{
				if (fCc != null) {
					request.setCreditCardNumber(fCc);
				}

				if (fExp != null) {
					request.setExpireMonth( monthFromDate( fExp ));
					request.setExpireYear ( yearFromDate ( fExp ));
				}
			} // end if track data set

			if (!isNullOrZeroLengthString(getCardVerificationValue())) {
				request.setCavv(getCardVerificationValue());
			}
		} // end if credit card payment

		//
		//	General set of parameters that, theoretically, should be set for any Paradata request
		//

		if (!isNullOrZeroLengthString(getAmount())) {
			request.setChargeTotal(getAmount());
		}

		if (!isNullOrZeroLengthString(getTax())) {
			request.setTaxAmount  ( getTax  () );
		}

		if (fInvoice != null) {
			request.setInvoiceNumber (fInvoice);
		}

		if (!isNullOrZeroLengthString(getPONum())) {
			request.setPurchaseOrderNumber( getPONum() );
		}
		
		if ( fCustomerID != null ) 	{
			request.setOrderCustomerId(fCustomerID);
		}

		// Company and phone are always passed, even when empty, unlike the guarded billing fields.
		request.setBillCompany(getCompany());

		if ( fFname != null ) 	{
			request.setBillFirstName( fFname );
		} 

		if ( fLname != null ) 	{
			request.setBillLastName( fLname );
		}

		if (!isNullOrZeroLengthString(getDescription())) {
			request.setOrderDescription( getDescription() );
		}

		if (!isNullOrZeroLengthString(getAddress())) {
			request.setBillAddressOne( getAddress() );
		}

		if (!isNullOrZeroLengthString(getCity()))	{
			request.setBillCity(getCity());
		}
		
		if (!isNullOrZeroLengthString(getZIP()))	{
			request.setBillPostalCode( getZIP() );
		}

		request.setBillPhone ( getPhone() );

		if ( fEmail != null ) 	{
			request.setBillEmail(fEmail);
		}

	} // end setNetworkParameters


	/**
	 * Returns the human-readable plugin name.
	 *
	 */
	public String toString()
	{
		return "Paradata";
	}

}
