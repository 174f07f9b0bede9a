/*
 * Sends a card or bank-debit order as an HTTPS GET whose URL-encoded query carries every field,
 * then wraps the reply in an EchoResponse2. processEchoOrder, reached from buildRequest or run,
 * checks and appends fields into requestBuffer in order. It takes the transaction code from
 * getTransactionType2 and adds order references for CREDIT and PRIOR_AUTH_CAPTURE. Missing data
 * and caught exceptions are turned into a synthetic reply by buildErrorResponse instead of being
 * thrown. Several generic inherited getters carry unrelated data: getRegion holds track1,
 * getShippingCountry the sales tax, getFax a purchase order number and getTaxAmount an
 * authorization.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

public class EchoGateway2 
	extends AbstractGateway implements Runnable, SecCodes {

  final String host = "wwws.echo-inc.com"; //https
  final String scriptPath = "/scripts/INR200.EXE";
  final String altScriptPath = "/scripts/INR200.EXE";
  protected URL url;
  
  protected StringBuffer requestBuffer = null;
  protected StringBuffer debugBuffer = null;

  private void appendField(String name, String value, boolean and) {
    if (value == null || value.equals("")) return;
    requestBuffer.append(
      new StringBuffer().append(and ? "&" : "").append(URLEncoder.encode(name)).append("=").append
      (URLEncoder.encode(value)).toString());
  }

  /**
   * Runs an order on a thread, and the response is discarded.
   */
  public void run() {
    processEchoOrder();
  }

  public GatewayResponseBase buildRequest() {
    return processEchoOrder();
  }

  /**
   * Maps the generic transaction type to a code. Non-CC payments return DC for CREDIT and DD for
   * anything else, before any type check. For CC, AUTH_CAPTURE or a null type gives EV with a ZIP
   * and ES without one, and AUTH_ONLY gives AV or AS the same way. CREDIT gives CR, CAPTURE_ONLY
   * and PRIOR_AUTH_CAPTURE both give DS, and any other type throws ProcessingException. For
   * example, CC with AUTH_ONLY and an empty ZIP returns AS.
   */
  private String getTransactionType2() throws ProcessingException {
    String tt = getTransactionType();
    if (!getPaymentMethod().equalsIgnoreCase("CC"))
      if (tt.equalsIgnoreCase("CREDIT"))
        return "DC";
      else
        return "DD";

    if (tt != null && tt.equalsIgnoreCase("AUTH_CAPTURE") == false) {
      if (tt.equalsIgnoreCase("AUTH_ONLY"))
        if (isEmpty(getZipCode()))
          return "AS";
        else
          return "AV";
      else if (tt.equalsIgnoreCase("CREDIT"))
        return "CR";
      else if (tt.equalsIgnoreCase("CAPTURE_ONLY"))
        return "DS";
      else if (tt.equalsIgnoreCase("PRIOR_AUTH_CAPTURE"))
        return "DS";
      else
        throw new ProcessingException(
          new StringBuffer().append("Invalid Sale Type {").append(tt).append(
            "}; please use one of: ").append("AUTH_CAPTURE").append(", ").append(
            "CAPTURE_ONLY").append(", ").append("PRIOR_AUTH_CAPTURE").append(
            ", ").append("CREDIT").append(", ").append("AUTH_ONLY").toString());
    } else
      if (isEmpty(getZipCode())) {
        return "ES";
      } else {
        return "EV";
    }
  }

  public EchoResponse2 processEchoOrder() {
    try {
      requestBuffer = new StringBuffer();
      String expirationDate = null;

      // prepare request
      if (isEmpty(getSerialNumber())) return buildErrorResponse("Missing login ID (merchant_echo_id)");
      appendField("merchant_echo_id", getSerialNumber(), false);
      // A null PIN becomes empty and appendField then drops it, so no merchant_pin is sent.
      appendField("merchant_pin", nullToEmpty(getLicenseKey()), true);
      appendField( "counter", "1", true);
      appendField( "order_type", "S", true);
      // An UnknownHostException here is caught by the general handler below as a Plug-in Error,
      // not by the later host-resolution handler, which only covers sending.
      appendField( "billing_ip_address", InetAddress.getLocalHost().getHostAddress(), true);
      // An unsupported type throws ProcessingException, whose message becomes the error reply
      // unchanged.
      appendField( "transaction_type", getTransactionType2(), true);
      if (!isEmpty(getShippingCountry())) {
        appendField("sales_tax", formatAmount(getShippingCountry()), true);
      }
      String s = "Missing amount";
      if (isEmpty(getAmount())) return buildErrorResponse(s);
      appendField("grand_total", formatAmount(getAmount()), true);
      if (isEmpty(getRegion()) == false) appendField("track1", getRegion(), true);
      appendField("product_description", getComment(), true);
      // CARDHOLDER INFORMATION
      appendField("billing_name", new StringBuffer().append(getFirstName()).append(" ").append(getLastName()).toString(), true);
      appendField("billing_address1", getAddress(), true);
      appendField("billing_email", getEmail(), true);
      appendField("billing_city", getCity(), true);
      appendField("billing_state", getState(), true);
      appendField("billing_zip", getZipCode(), true);
      appendField("billing_phone", getPhone(), true);
      // CC sends card fields, and any other method is treated as a bank debit whose required
      // fields are each checked with their own message.
      if (getPaymentMethod().equalsIgnoreCase("CC")) {
    	  appendField("merchant_trace_nbr",getInvoiceNumber(),true);
    	  if (!isEmpty(getCvv())) {
    		  appendField("cnp_security",getCvv(),true);
    	  }
    	  if (!isEmpty(getFax())) {
    		  appendField("purchase_order_number",getFax(),true);
    	  }
    	  
    	// get expiration-date
          expirationDate = this.expirationDate;
          if (isEmpty(expirationDate)) return buildErrorResponse("Missing expiration date");
          appendField("ccexp_month",parseExpMonth(expirationDate),true);
          appendField("ccexp_year", parseExpYear(expirationDate), true);
      } else {

    	  s = "Missing bank account number";
    	  // Bank-debit data rides on generic getters: getMemo is the account, getCustomerReference
    	  // the routing code and getOrderDescription the check number. getDeliveryDate is the
    	  // payee, getTip the ID number and getExternalRef the ID state.
    	  if (isEmpty(getMemo())) return buildErrorResponse(s);
    	  appendField("ec_account", getMemo(), true);
    	  s = "Missing bank routing code";
    	  if (isEmpty(getCustomerReference())) return buildErrorResponse(s);

    	  appendField("ec_rt", getCustomerReference(), true);

    	  s = "Missing street address";
    	  if (isEmpty(getAddress())) return buildErrorResponse(s);
    	  appendField("ec_address1", getAddress(), true);
    	  appendField("ec_bank_name", getCompany(), true);
    	  s = "Missing state";
    	  if (isEmpty(getState())) return buildErrorResponse(s);
    	  appendField("ec_state", getState(), true);
    	  s = "Missing City";
    	  if (isEmpty(getCity())) return buildErrorResponse(s);
    	  appendField("ec_city", getCity(), true);
    	  s = "Missing ZIP/postal code";
    	  if (isEmpty(getZipCode())) return buildErrorResponse(s);
    	  appendField("ec_zip", getZipCode(), true);
    	  s = "Missing first name";
    	  if (isEmpty(getFirstName())) return buildErrorResponse(s);
    	  appendField("ec_first_name", getFirstName(), true);
    	  s = "Missing last name";
    	  if (isEmpty(getLastName())) return buildErrorResponse(s);
    	  appendField("ec_last_name", getLastName(), true);
    	  s = "Missing check number";
    	  if (isEmpty(getOrderDescription())) return buildErrorResponse(s);
    	  appendField("ec_serial_number", getOrderDescription(), true);
    	  appendField("ec_payment_type", "PPD", true);
    	  appendField("ec_id_number", getTip(), true);
    	  appendField("ec_id_state",getExternalRef(),true);
    	  appendField("ec_id_type", "DL", true);
    	  s = "Missing Payee (Merchant's company name)";
    	  if (isEmpty(getDeliveryDate())) return buildErrorResponse(s);
    	  appendField("ec_payee", getDeliveryDate(), true);
      }

      // Test mode only adds DEBUG=T, and the host and script path stay the same.
      if (isTestMode())
        appendField("DEBUG", "T", true);

      // Both of these types need the EchoOrderNumber parameter. CREDIT also sends
      // original_reference and original_amount, taken from EchoOriginalAmount when set and from
      // the current amount otherwise. PRIOR_AUTH_CAPTURE sends getTaxAmount as authorization when
      // present.
      if (getTransactionType().equalsIgnoreCase("CREDIT")
        || getTransactionType().equalsIgnoreCase("PRIOR_AUTH_CAPTURE"))
          if (isEmpty(getParameter("EchoOrderNumber")))
            return buildErrorResponse("EchoOrderNumber param required for CREDIT and POST_AUTH_CAPTURE transactions.");
          else {
            appendField("order_number",getParameter("EchoOrderNumber"), true);
            if (getTransactionType().equalsIgnoreCase("CREDIT")) {
            	appendField("original_reference", getOriginalTransactionId(), true);
            	if (isEmpty(getParameter("EchoOriginalAmount")))
            		appendField("original_amount", formatAmount(getAmount()), true);
            	else
            		appendField("original_amount",formatAmount(getParameter("EchoOriginalAmount")), true);
            }
            if (getTransactionType().equalsIgnoreCase("PRIOR_AUTH_CAPTURE"))
              if (!isEmpty(getTaxAmount()))
                	appendField("authorization", getTaxAmount(), true);
          }

      // setup debug-buffer
      if (FMPluginBroker._debug) {
        
        // The log copy masks the values of cnp_security, ec_account and ec_rt, so
        // "&ec_rt=123456789" becomes "&ec_rt=****". The pattern needs the leading &, which these
        // fields always have because each is appended with and=true.
        debugBuffer = new StringBuffer(requestBuffer.toString()
          .replaceAll("(&(?:cnp_security|ec_account|ec_rt)=)[^&]*", "$1****"));
        debugBuffer.append(
          new StringBuffer().append("&card_number=")
          .append(maskCardNumber(getCardNumber())).toString()); // cc-number
        FMPluginBroker.debug(this,debugBuffer.toString());
        debugBuffer = null;
      }
     // The card number is appended only after the log copy is taken. It is also sent for bank
     // debits when one is set.
     appendField("cc_number",getCardNumber(),true);
    } catch (Exception e) {
      // ProcessingException messages pass through unchanged, while other exceptions get a Plug-in
      // Error prefix.
      if (e instanceof ProcessingException) {
        return buildErrorResponse(e.getMessage());
      } else {
        String s =
          new StringBuffer().append("Plug-in Error: ").append(e.getMessage())
            .toString();
        System.out.println(s);
        return buildErrorResponse(s);
      }
    }
    try {
      StringBuffer responseBuffer = null;
      
      // All fields, including the card number, travel in the URL query of a GET.
      String urlString = new StringBuffer()
    	  .append("https://")
          .append(host)
          .append(scriptPath)
          .append("?")
          .append(requestBuffer.toString())
          .toString();
      responseBuffer = sendHttp("GET",urlString,"",null);
      return new EchoResponse2(responseBuffer.toString());
    } catch (UnknownHostException e1) {
      e1.printStackTrace();
      return buildErrorResponse("Cant resolve echo hostname");
    } catch (MalformedURLException e2) {
      e2.printStackTrace();
      return buildErrorResponse("Invalid Echo URL");
    } catch (ProtocolException e3) {
      e3.printStackTrace();
      return buildErrorResponse("Protocol Exception");
    } catch(IOException ioe) {
    	ioe.printStackTrace();
    	return buildErrorResponse(ioe.getMessage());
    } catch (Exception e) {
    	e.printStackTrace();
    	return buildErrorResponse(e.getMessage());
    }
  }

  /**
   * Builds a reply with status D and the message inside CCAUTH_ERROR, so it parses like a gateway
   * answer.
   */
  private EchoResponse2 buildErrorResponse(String error) {
    StringBuffer sb =
      new StringBuffer("<ECHOTYPE1></ECHOTYPE1><ECHOTYPE3><status>D</status></ECHOTYPE3>");
    sb.append(new StringBuffer().append("<CCAUTH_ERROR>").append(error).append("</").append(
      "CCAUTH_ERROR").append(">\r").toString());
    return new EchoResponse2(sb.toString());
  }

  public String toString() {
    return "Echo Gateway";
  }

}
