/*
 * Turns a PSIGate JCharge reply, stored beforehand as the native response object, into the shared
 * response fields. parse() logs the raw reply through dumpResponse, maps the approval string to
 * code 1, 2 or 3, then copies the reference, AVS and approval codes. A missing reply ends parse
 * early with code 3.
 */
package com.synonex.ecomm;

import telvofen.ssl.JCharge;

import com.synonex.fm.FMPluginBroker;

public class PSIGateResponse extends PaymentResponse {

	int transactionResult = 0;

	PSIGateResponse()
	{
	}

	//
	//	Debugging.
	//
	private void debug(String s1, String s2, boolean fromConsole)
	{
		try
		{
			// Any failure while logging is swallowed, so debugging never interrupts parsing.
			if (fromConsole)
				System.out.println(s2 + " @ " + s1);
			else
				FMPluginBroker.debug(this, s2 + " @ " + s1);
		}
		catch (Exception e)
		{
		}
	}

	private void dumpResponse(JCharge chargeResponse)
	{
		FMPluginBroker.debug(this, "Reference:\t" + chargeResponse.getRef());
		FMPluginBroker.debug(this, "Approved?:\t" + chargeResponse.getApproved());
		FMPluginBroker.debug(this, "Appr. Code:\t" + chargeResponse.getCode());
		FMPluginBroker.debug(this, "AVS Code:\t" + chargeResponse.getAVSCode());
		FMPluginBroker.debug(this, "Error:\t" + chargeResponse.getError());
		FMPluginBroker.debug(this, "Order Num:\t" + chargeResponse.getOrdernum());
	}

	public void parse() {

		//
		//	Parsing responses.
		//
		debug("parse", "Parsing PSIGate response", false);

		JCharge chargeResponse = (JCharge)getNativeResponseObject();

		// Without a reply no other field is set, only code 3 and an internal error text.
		if (chargeResponse == null)
		{
			System.out.println("WARNING! PSIGate transaction response is null");

			setResponseCode(3);
			setResponseText("Internal Error (null PSIGate charge response)");

			return;
		}

		dumpResponse(chargeResponse);

		String approved = chargeResponse.getApproved();

		// 1 = approved, 2 = declined, 3 = error
		if (approved.length() == 0 || approved.equalsIgnoreCase("declined"))
			setResponseCode(2);
		else if (approved.equalsIgnoreCase("approved"))
			setResponseCode(1);
		else
			setResponseCode(3);

		if (approved())
			setResponseText("Transaction approved");
		else
			setResponseText(chargeResponse.getError());

		setAvsCode(chargeResponse.getAVSCode());
		// the reference is used as both capture reference and transaction id
		setCaptureReferenceId(chargeResponse.getRef());
		setTransactionId(chargeResponse.getRef());
		setBankApprovalCode(chargeResponse.getCode());

	}

}
