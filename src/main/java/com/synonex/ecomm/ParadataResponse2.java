package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;
import com.payment.CardResponse;
import com.payment.TransactionResponse2;

/**
 * Response wrapper for Paradata network responses.
 */
public class ParadataResponse2 extends GatewayResponseBase {


    /**
     * Fields are derived only once setNativeResponse supplies the native object.
     */
    ParadataResponse2() {
    }

    private void logResponse() {
      // This only logs. A missing native object prints a warning and returns.
      CardResponse response = (CardResponse) getNativeResponse();

      if (response == null) {
        System.out.println("WARNING: Native Paradata response object not found!");
        return;
      }

      FMPluginBroker.debug(this,"Got response:");
      FMPluginBroker.debug(this,"Response Code       = " + response.getResponseCode());
      FMPluginBroker.debug(this,"Response Code Text  = " + response.getResponseCodeText());
      FMPluginBroker.debug(this,"Retry Recommended   = " + response.getRetryRecommended());
      FMPluginBroker.debug(this,"Order Id            = " + response.getOrderId());
      FMPluginBroker.debug(this,"AVS Code            = " + response.getAvsCode());
      FMPluginBroker.debug(this,"Bank Approval Code  = " + response.getBankApprovalCode());
      FMPluginBroker.debug(this,"Bank Transaction Id = " + response.getBankTransactionId());
      FMPluginBroker.debug(this,"Capture Reference Id = " + response.getReferenceId());
      FMPluginBroker.debug(this,"Batch Id            = " + response.getBatchId());
      FMPluginBroker.debug(this,"Reference Id        = " + response.getCaptureReferenceId());
      FMPluginBroker.debug(this,"CVV Response        = " + response.getCreditCardVerificationResponse());
      FMPluginBroker.debug(this,"ISO Code            = " + response.getIsoCode());
    }


    /**
     * Provide processed response data derived from  nativeResponse.
     * Overrides processResponse from GatewayResponseBase.
     */
    public void processResponse() {

      // Logging runs first, so the log shows the raw native object even when processing below ends
      // early.
      logResponse();

        TransactionResponse2 response = (TransactionResponse2) getNativeResponse();

        // Without a native object, the result is ERROR and the response text names the missing
        // response.
        if (response == null) {
            setResponse("ERR: Missing Paradata Network Response");
            setResultCode(GatewayResponseBase.ERROR);
            return;
        }

        // set baseline properties common to all transactions

        if (response instanceof CardResponse) {
            // Card-specific fields are copied only for card responses; other responses keep the
            // empty defaults. Extra keys are stored lowercase, so "CVV" is read back as "cvv".
            CardResponse cr = (CardResponse) response;
            setAvsCode(cr.getAvsCode());
            setApprovalCode(cr.getBankApprovalCode());
            setBatchId(cr.getBatchId());
            setReferenceId(cr.getCaptureReferenceId());
            setIsoCode(cr.getIsoCode());
            setCaptureReferenceId(cr.getCaptureReferenceId());
            setExtraResponse("capturereferenceid",             cr.getCaptureReferenceId());
            setExtraResponse("retryrecommended",             String.valueOf(cr.getRetryRecommended()));
            setExtraResponse("orderid",                     cr.getOrderId());
            setExtraResponse("banktransactionid",             cr.getBankTransactionId());
            setExtraResponse("CVV",                         cr.getCreditCardVerificationResponse());
        }

        int responseCode = response.getResponseCode();
        // The raw code is kept as the status code, and the switch below maps it to a result code;
        // for example 100 becomes DECLINED and 5 becomes ERROR.
        setStatusCode(responseCode);

        /*
         * 1 = approved, 100 = declined, anything else is an error.
         */
        switch (responseCode) {
            case 1:
                setResultCode(GatewayResponseBase.APPROVED);
                break;
            case 100:
                setResultCode(GatewayResponseBase.DECLINED);
                break;
            default:
                setResultCode(GatewayResponseBase.ERROR);
        }

      setResponse(response.getResponseCodeText());
      setValid(response.isRetryRecommended());
    }


    /** human-readable description of this plugin */
    public String toString() {
       return "Paradata Response";
    }

}
