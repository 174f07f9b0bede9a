/*
 * Builds a form-encoded SALE, CREDIT or FORCE request, posts it over HTTPS and wraps the reply in
 * a ViaKlixResponse2. sendTransaction first lets the "plugin.CCAuth.viaklix_server" property
 * override the host. It then resets requestBuffer and fills it through appendParam from the
 * base-class getters, then sends it with HttpsPostRequest2. run and buildRequest both delegate to
 * sendTransaction. Failures while building or sending are turned into a synthetic reply with
 * ssl_result=2 instead of being thrown.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.net.URLEncoder;

public class ViaKlixGateway2 extends AbstractGateway implements Runnable {
    /**
     * Default host; sendTransaction replaces it when the property is set, and the change stays on
     * this instance.
     */
    private String gatewayHost = "www2.viaklix.com";
    private String gatewayPath = "/process.asp";
    private int gatewayPort = 443;
    protected StringBuffer requestBuffer = null;
    
    protected String getHost() {
        return gatewayHost;
    }
    
    protected String getPath() {
        return gatewayPath;
    }
    
    /**
     * Null or empty values are skipped entirely, so unset fields never appear in the request. The
     * connector flag adds "&" before the pair; only the first parameter passes false.
     */
    private void appendParam(String fldName, String fldValue, boolean connector) {
        if (fldValue == null || fldValue.equals("")) {
            return;
        }

        // URLEncoder.encode(String) encodes with the platform default charset.
        requestBuffer.append((connector ? "&" : "") + fldName + "=" + URLEncoder.encode(fldValue));
        
        if (FMPluginBroker._debug) {
	        // In the debug log, the merchant ID, PIN and CVV are shown as "XXXX", and the card
	        // number shows only its last four digits; for example, "4111111111111111" logs as
	        // "XXXX-XXXX-XXXX-1111".
	        if (!(fldName.equals("ssl_merchant_id") || fldName.equals("ssl_pin") || fldName.equals("ssl_cvv2cvc2"))) {
	        	if (fldName.equals("ssl_card_number")) fldValue = "XXXX-XXXX-XXXX-"  +fldValue.substring(fldValue.length() - 4);
	        } else fldValue = "XXXX";
	
	        FMPluginBroker.debug(this, " ==> " +fldName +" = " +fldValue);
        }
    }
    
    public void run() {
        sendTransaction();
    }
    
    public GatewayResponseBase buildRequest() {
        return sendTransaction();
    }
    
    /**
     * Method CC with type AUTH_CAPTURE maps to SALE, CREDIT to CREDIT and CAPTURE_ONLY to FORCE,
     * all compared case-insensitively. Anything else throws ProcessingException, which
     * sendTransaction turns into an error reply.
     */
    private String getTransactionType3() throws ProcessingException {
        
        String authType = "";
        String txType = getTransactionType();
        String txMethod = getPaymentMethod();
        
        if (txMethod.equalsIgnoreCase("CC")) {
            if (txType.equalsIgnoreCase("AUTH_CAPTURE")) {
                authType = "SALE";
            } else if (txType.equalsIgnoreCase("CREDIT")) {
                authType = "CREDIT";
            } else if (txType.equalsIgnoreCase("CAPTURE_ONLY")) {
                authType = "FORCE";
            } else {
                throw new ProcessingException("INVALID TRANSACTION TYPE: only AUTH_CAPTURE, CREDIT and CAPTURE_ONLY supported.");
            }
        } else {
            throw new ProcessingException("INVALID METHOD: Only Credit card transactions supported by ViaKlix");
        }
        
        return authType;
    }
    
    public ViaKlixResponse2 sendTransaction() {
        try {
            // A failure reading the properties is logged, and the current host is kept.
            String serverHost = FMPluginBroker.JCGetProperties("CCAuthorize.properties")
                    .getProperty("plugin.CCAuth.viaklix_server", null);
            if (serverHost != null) {
                gatewayHost = serverHost;
            	FMPluginBroker.debug(this, "ViaKlix Gateway set to: " +serverHost);
            }
        } catch (Exception ex) {
            System.err.println("Error reading  properties in ViaKlix gateway!");
            ex.printStackTrace();
        }
        
        String toSend;
        try {
            // Reset on every call so that parameters from an earlier request are not carried over.
            requestBuffer = new StringBuffer();
            
            // The merchant ID comes from getCancelReason() and the PIN from getLicenseKey(); if
            // either is empty, an error reply is returned before anything is sent.
            if (isEmpty(getCancelReason())) {
                return new ViaKlixResponse2(buildErrorResponse("Missing Merchant_Id"));
            }
            if (isEmpty(getLicenseKey())) {
                return new ViaKlixResponse2(buildErrorResponse("Missing Password"));
            }
            
            appendParam("ssl_merchant_id", getCancelReason(), false);
            appendParam("ssl_pin", getLicenseKey(), true);
            appendParam("ssl_user_id", getSerialNumber(), true);
            appendParam("ssl_show_form", "FALSE", true);
            appendParam("ssl_result_format", "ASCII", true);
            
            if (isTestMode()) {
                appendParam("ssl_test_mode", "TRUE", true);
            }
            
            // The expiry becomes MMYY: month "05" with year "1234" gives "0534". The substring
            // call needs a year of at least two characters.
            String m = parseExpMonth(getExpirationDate());
            String y = parseExpYear(getExpirationDate()).substring(2);
            String expDate = m + y;
            
            appendParam("ssl_amount", formatAmount(getAmount()), true);
            // ssl_salestax is taken from getShippingCountry() and defaults to "0.0" when that
            // value is empty.
            appendParam("ssl_salestax", isEmpty(getShippingCountry()) ? "0.0" : getShippingCountry(), true);
            appendParam("ssl_exp_date", expDate, true);
            appendParam("ssl_transaction_type", getTransactionType3(), true);
            appendParam("ssl_description", getComment(), true);
            
            // truncateField caps the customer code at 17, the invoice number at 10 and the address
            // at 30 characters.
            appendParam("ssl_customer_code", truncateField(getShippingName(), 17), true);
            appendParam("ssl_invoice_number", truncateField(getInvoiceNumber(), 10), true);
            
            appendParam("ssl_company", getBillingCountry(), true);
            appendParam("ssl_first_name", getFirstName(), true);
            appendParam("ssl_last_name", getLastName(), true);
            appendParam("ssl_address1", truncateField(getAddress(), 30), true);
            appendParam("ssl_city", getCity(), true);
            appendParam("ssl_state", getState(), true);
            appendParam("ssl_zip", getZipCode(), true);
            appendParam("ssl_country", getShippingAddress(), true);
            appendParam("ssl_phone", getPhone(), true);
            appendParam("ssl_email", getEmail(), true);
            
            appendParam("ssl_ship_to_company", getDescription(), true);
            appendParam("ssl_ship_to_first_name", getPurchaseOrder(), true);
            appendParam("ssl_ship_to_last_name", getShippingFee(), true);
            appendParam("ssl_ship_to_address", getCustomerIp(), true);
            appendParam("ssl_ship_to_city", getTax(), true);
            appendParam("ssl_ship_to_state", getDiscount(), true);
            appendParam("ssl_ship_to_zip", getFreight(), true);
            appendParam("ssl_ship_to_country", getTrackingNumber(), true);
            
            appendParam("ssl_avs_address", getAddress(), true);
            appendParam("ssl_avs_zip", getZipCode(), true);
            
            // The ssl_cvv2 indicator is sent only together with a CVV value.
            if (!isEmpty(getCvv())) {
                appendParam("ssl_cvv2", "present", true);
                appendParam("ssl_cvv2cvc2", getCvv(), true);
            }
            
            appendParam("ssl_card_number", getCardNumber(), true);
            
            // Only a log line; the timeout it reports is getProtocolVersion().
            FMPluginBroker.debug(this, "Contacting ViaKlix Network... "+getHost()+":"+gatewayPort+"; Timeout = "+getProtocolVersion());
        } catch (Exception ex) {
            // An exception while building, including an unsupported transaction type, becomes a
            // synthetic error reply.
            toSend = buildErrorResponse(
                    "Error while creating ViaKlix Transaction:" + ex.getMessage());
            System.out.println(toSend);
            return new ViaKlixResponse2(toSend);
        }
        
        try {
            // Posts requestBuffer to the current host, path and port 443; the reply body is passed
            // unchanged to ViaKlixResponse2.
            HttpsRequest2 req = new HttpsPostRequest2(getHost(), getPath(), gatewayPort, null, requestBuffer.toString(), null);
            
            req.doRequest2();
            
            return new ViaKlixResponse2(req.getResponseBody().toString());
        } catch (Exception ex) {
            System.out.println(ex);
            // Send failures are reported the same way; the message is appended directly after
            // "Exception thrown" with no separator.
            return new ViaKlixResponse2(buildErrorResponse("Exception thrown" +
               ex.getMessage()));
        }
    }
    
    private String buildErrorResponse(String customMessage) {
        // Synthetic reply in the gateway's line format: ssl_result=2 and the message line, each
        // ending in CRLF.
        return ((String)("ssl_result=2\r\n" + "ssl_result_message=" +
                customMessage +  "\r\n"));
    }
    
    public String toString() {
        return "ViaKlix";
    }
}
