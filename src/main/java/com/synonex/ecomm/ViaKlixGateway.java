/*
 * Sends a credit-card transaction to a ViaKlix host as a URL-encoded HTTPS form post and wraps the
 * reply in a ViaKlixResponse. authorize first lets a properties entry replace the host, then
 * rebuilds the ReqBuff body from the PaymentGateway getters through addReqParam, and finally posts
 * it on port 443. Missing merchant data, build errors and send errors all end as a locally built
 * reply in the gateway's own key=value format, so callers get a ViaKlixResponse rather than a
 * thrown exception. run and sendTransaction both just call authorize, and run drops the result.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.net.URLEncoder;
import java.util.Properties;

public class ViaKlixGateway extends PaymentGateway implements Runnable {
  
  /**
   * Default host; authorize overwrites it from the plugin.CCAuth.viaklix_server property, and the
   * new value stays on this instance for later calls even if the property is later absent.
   */
  private String gateway_hostname = "www2.viaklix.com";
  private String gateway_live_filepath = "/process.asp";
  private int hostPort = 443;
 
  /**
   * Request body built by addReqParam; it is null until authorize creates it, so addReqParam
   * cannot run before authorize.
   */
  protected StringBuffer ReqBuff = null;
  
  public ViaKlixGateway() {   
  
  }
  
  protected String getGatewayHost() {
    return gateway_hostname;
  }
  
  protected String getGatewayFilepath() {
    return gateway_live_filepath;
  }
  
  /**
   * Appends one name=value pair to ReqBuff, URL-encoding only the value; null or empty values are
   * dropped, so optional fields are simply absent. For example ("ssl_city", "New York", true)
   * appends "&ssl_city=New+York". The one-argument URLEncoder.encode uses the platform default
   * charset.
   */
  private void addReqParam(String argName, String argVal, boolean needDelim) {
    if ((argVal==null) || (argVal.equals(""))) {
      return;
    }
    String prefix = needDelim ? "&" : "";    
    String encodedVal = URLEncoder.encode(argVal);
    ReqBuff.append(prefix + argName + "=" + encodedVal);
    if (FMPluginBroker._debug) {
      // Debug output hides the merchant id, pin and CVV and shows only the last four card digits. A
      // card number shorter than four characters makes substring throw here.
      if (argName.equals("ssl_merchant_id") || argName.equals("ssl_pin") || argName.equals("ssl_cvv2cvc2")) {
        argVal = "XXXX";
      } else if (argName.equals("ssl_card_number")) {
        argVal = "XXXX-XXXX-XXXX-" + argVal.substring(argVal.length()-4);
      }
      FMPluginBroker.debug (this, " ==> " + argName + " = " + argVal);
    }
  }
  
  public void run () {
    authorize();
  }

  public PaymentResponse sendTransaction () {
    return authorize();
  }
  
  
  /**
   * Maps the internal type to a ViaKlix ssl_transaction_type: with payment method CC in any case,
   * AUTH_CAPTURE gives SALE, CREDIT gives CREDIT and CAPTURE_ONLY gives FORCE; any other type or
   * method throws PaymentException, which authorize turns into an error reply.
   */
  private String translateTransactionType() throws PaymentException {
    String internalTransType = getType();
    String method = getPaymentMethod();
    String transType = "";
    if (method.equalsIgnoreCase("CC")) {
      if (internalTransType.equalsIgnoreCase("AUTH_CAPTURE")) {
        transType = "SALE";
      } else if (internalTransType.equalsIgnoreCase("CREDIT")) {
        transType = "CREDIT";
      } else if (internalTransType.equalsIgnoreCase("CAPTURE_ONLY")) {
        transType = "FORCE";
      } else {
        throw new PaymentException("INVALID TRANSACTION TYPE: only AUTH_CAPTURE, CREDIT and CAPTURE_ONLY supported.");
      }
    } else {
      throw new PaymentException("INVALID METHOD: Only Credit card transactions supported by ViaKlix");
    }    
    return transType;
  }
  
  
  public ViaKlixResponse authorize() {
    try {
      final String PROPS_FILE = "CCAuthorize.properties";
      // A failure to read the properties is only logged; the host then stays whatever it was
      // before.
      Properties prop = FMPluginBroker.JCGetProperties(PROPS_FILE);
      String serverName = prop.getProperty("plugin.CCAuth.viaklix_server", null);
      if (serverName!=null) {
        gateway_hostname = serverName;
        FMPluginBroker.debug(this, "ViaKlix Gateway set to: " + serverName);
      }
    } catch (Exception e) {
      System.err.println("Error reading  properties in ViaKlix gateway!");
      e.printStackTrace();
    }
   try {
     // A fresh buffer per call keeps parameters from an earlier transaction out of this request.
     ReqBuff = new StringBuffer();
     // Both checks come before the first addReqParam call, which is the only one without a leading
     // "&", so the body never starts with a delimiter.
     if (isNullOrZeroLengthString(getMerchantID())) {
       return new ViaKlixResponse(createErrorResponse("Missing Merchant_Id"));
     }
     if (isNullOrZeroLengthString(getPassword())) {
       return new ViaKlixResponse(createErrorResponse("Missing Password"));
     }
     addReqParam("ssl_merchant_id", getMerchantID(), false);
     addReqParam("ssl_pin", getPassword(), true);
     addReqParam("ssl_user_id", getLogin(), true);
     addReqParam("ssl_show_form", "FALSE", true);
     addReqParam("ssl_result_format", "ASCII", true);
     // Test mode is sent only when requested; otherwise the field is left out rather than sent as
     // FALSE.
     if (sendTestRequest()) { 
       addReqParam("ssl_test_mode", "TRUE", true);
     }
     // Package the expiration date: MMYY
     String expMMYY = new StringBuffer().append(monthFromDate(getExp())).append(yearFromDate(getExp()).substring(2)).toString();
     // Add all current transaction parameters to the request...
     addReqParam("ssl_amount", formatAmount(getAmount()), true);
     addReqParam("ssl_salestax", isNullOrZeroLengthString(getTax()) ? "0.0" : getTax(), true);
     // expMMYY is monthFromDate plus yearFromDate with its first two characters removed, e.g. "07"
     // and "2027" give "0727"; a year string shorter than two characters makes substring throw,
     // which the catch below turns into an error reply.
     addReqParam("ssl_exp_date", expMMYY, true);
     addReqParam("ssl_transaction_type", translateTransactionType(), true);
     addReqParam("ssl_description", getDescription(), true);
     addReqParam("ssl_customer_code", truncString(getCustomerID(), 17), true);
     addReqParam("ssl_invoice_number", truncString(getInvoiceNum(), 10), true);
     addReqParam("ssl_company", getCompany(), true);
     addReqParam("ssl_first_name", getFirstName(), true);
     addReqParam("ssl_last_name", getLastName(), true);
     addReqParam("ssl_address1", truncString(getAddress(), 30), true);
     addReqParam("ssl_city", getCity(), true);
     addReqParam("ssl_state", getBillingState(), true);
     addReqParam("ssl_zip", getZIP(), true);
     addReqParam("ssl_country", getCountry(), true);
     addReqParam("ssl_phone", getPhone(), true);
     addReqParam("ssl_email", getEmail(), true);
     addReqParam("ssl_ship_to_company", getShipToCompany(), true);
     addReqParam("ssl_ship_to_first_name", getShipToFirstName(), true);
     addReqParam("ssl_ship_to_last_name", getShipToLastName(), true);
     addReqParam("ssl_ship_to_address", getShipToAddress(), true);
     addReqParam("ssl_ship_to_city", getShipToCity(), true);
     addReqParam("ssl_ship_to_state", getShipToState(), true);
     addReqParam("ssl_ship_to_zip", getShipToZIP(), true);
     addReqParam("ssl_ship_to_country", getShipToCountry(), true);
     // The billing address goes out a second time here for AVS, without the truncString call used
     // for ssl_address1.
     addReqParam("ssl_avs_address", getAddress(), true);
     addReqParam("ssl_avs_zip", getZIP(), true);
     // CVV fields are sent only when a value exists: ssl_cvv2 flags it as present and ssl_cvv2cvc2
     // carries it.
     if ( !isNullOrZeroLengthString(getCardVerificationValue()) ) {
       addReqParam("ssl_cvv2", "present", true);
       addReqParam("ssl_cvv2cvc2", getCardVerificationValue(), true);
     }
     addReqParam("ssl_card_number", getCC(), true);

     FMPluginBroker.debug(this, "Contacting ViaKlix Network... " + getGatewayHost()
      + ":" + hostPort + "; Timeout = " + getTimeout());
   } catch (Exception e) {
     String err = createErrorResponse("Error while creating ViaKlix Transaction:" + e.getMessage());
     System.out.println(err); 
     return new ViaKlixResponse(err);
   }
   
   // Send the request to Viaklix server...
   try {
     HttpsRequest req = new HttpsPostRequest(getGatewayHost(),
             getGatewayFilepath(),
             hostPort, null, ReqBuff.toString(), null);
     req.doRequest();
     String response = req.getResponse().toString();
     return new ViaKlixResponse(response);
   } catch (Exception e) {
     System.out.println(e);
     return new ViaKlixResponse(createErrorResponse("Exception thrown" + e.getMessage()));
   }
  }

  /**
   * Builds a reply in the same CRLF-ended key=value lines that ViaKlixResponse parses, with
   * ssl_result 2, so parse maps it to response code 3 and uses errMsg as the response text.
   */
  private String createErrorResponse(String errMsg) {
    final String newline = "\r\n";
    final String RESULT_CODE = "2";
    StringBuffer buff = new StringBuffer();
    buff.append("ssl_result=" + RESULT_CODE + newline);
    buff.append("ssl_result_message=" + errMsg + newline);
    return buff.toString();
  }
 
  public String toString() {
   return "ViaKlix";
  }
}
