package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;
import com.payment.CardResponse;
import com.payment.TransactionResponse2;

/**
 * Turns a Paradata TransactionResponse2 into the shared fields, using codes 1 approved, 2 declined
 * and 3 error.
 */
public class ParadataResponse extends PaymentResponse {

	/**
	 * Internal constructor used to build response objects.
	 *
	 */
	ParadataResponse()
	{
	} // end constructor

	private void debug()
	{
		CardResponse resp = (CardResponse)getNativeResponseObject();

		// This only logs the problem; parse checks for null again and reports the error itself.
		if (resp == null)
		{
			System.out.println("WARNING: Native Paradata response object not found!");
			return;
		}

		FMPluginBroker.debug(this, "Got response:");
		FMPluginBroker.debug(this, "Response Code       = " + resp.getResponseCode() );

		FMPluginBroker.debug(this, "Response Code Text  = " + resp.getResponseCodeText() );
		FMPluginBroker.debug(this, "Retry Recommended   = " + resp.isRetryRecommended() );
		FMPluginBroker.debug(this, "Order Id            = " + resp.getOrderId() );
		FMPluginBroker.debug(this, "AVS Code            = " + resp.getAvsCode() );
		FMPluginBroker.debug(this, "Bank Approval Code  = " + resp.getBankApprovalCode() );

		FMPluginBroker.debug(this, "Bank Transaction Id = " + resp.getBankTransactionId() );
		FMPluginBroker.debug(this, "Capture Reference Id = " + resp.getCaptureReferenceId() );
		FMPluginBroker.debug(this, "Batch Id            = " + resp.getBatchId() );
		FMPluginBroker.debug(this, "Reference Id        = " + resp.getReferenceId() );
		FMPluginBroker.debug(this, "CVV Response        = " + resp.getCreditCardVerificationResponse() );
		FMPluginBroker.debug(this, "ISO Code            = " + resp.getIsoCode() );
	} // end debug



	public void parse() {
	TransactionResponse2  tResp;
	CardResponse	 resp;

	// put debugging output to screen
	debug();

	// get native response object back. If null, problem!
	tResp = (TransactionResponse2)getNativeResponseObject();
	// A missing response is reported as an error, since nothing else can be read.
	if ( tResp == null ) {
		setResponseText("ERR: Missing Paradata Network Response");
		setResponseCode(3);
		return;
	} // end if null response

	// OK, we have a valid object. What is it?
	//
	// Credit card details are only read from a CardResponse
	if ( tResp instanceof CardResponse ) {
		resp = (CardResponse)tResp; // downcast it and go
		setAvsCode(resp.getAvsCode());
		setBankApprovalCode(resp.getBankApprovalCode());
		setBatchId(resp.getBatchId());
		// The reference id fills the transaction id, the capture reference and the
		// "capturereferenceid" extra, matching how the gateway sends one id for follow-up
		// requests.
		setTransactionId(resp.getReferenceId());
		setIsoCode(resp.getIsoCode());
		setCaptureReferenceId(resp.getReferenceId());
		setExtraResponse("capturereferenceid",resp.getReferenceId());
		setExtraResponse("retryrecommended",String.valueOf(resp.isRetryRecommended()));
		setExtraResponse("orderid",resp.getOrderId());
		setExtraResponse("banktransactionid",resp.getBankTransactionId()); 
		setExtraResponse("CVV",resp.getCreditCardVerificationResponse());
		
	} // end if CardResponse

	// OK, we know it's something. Get response code, and parse it
	int rcode = tResp.getResponseCode();
	// The raw code is kept as the reason code because the switch below collapses it to three
	// values.
	setResponseReasonCode(rcode);

	// now figure out response and store it (1 = approved, 2 = declined, 3 = error)
	switch (rcode) {
		// Only 1 is approved and only 100 is declined; any other value, such as 0 or 200, counts
		// as an error.
		case 1:
			setResponseCode(1);
		break;
		case 100:
			setResponseCode(2);
		break;
		default:
			setResponseCode(3);
		break;
	} // end switch response codes


	// set textual response
	setResponseText(tResp.getResponseCodeText());

	// set recommended status, but don't make a big deal over it
	setRetryRecommended(tResp.getRetryRecommended());

	// and we're done
	return;
}


	/**
	 * Returns the plugin name.
	 *
	 */
	public String toString()
	{
		return "Paradata Response";
	}

} // End class
