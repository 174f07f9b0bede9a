/*
 * Builds a URL-encoded form body for Worldpay's select.worldpay.com authorise endpoint from
 * inherited payment fields, posts it over HTTPS on port 443 and returns the reply as a
 * WorldpayResponse2. submitPayment resets the shared postData buffer and appends each pair through
 * addParam, which drops empty values and masks the card number and password in debug logs.
 * Authorization types send an authMode, while other transaction types send an operation name and
 * the original transaction id. Missing required values, unsupported types and failures caught
 * while sending are returned as an error response built by createErrorResponse.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.net.URLEncoder;

public class WorldpayGateway2 extends AbstractGateway {

   private static final String GATEWAY_NAME = "CCAuthorize";
   private static final String PURCHASE_OP = "purchase";
   private static final String REFUND_FULL_OP = "refund-full";
   private static final String REFUND_PARTIAL_OP = "refund-partial";
   private static final String POST_AUTH_OP = "postAuth-full";
   private static final String AUTH_ONLY_MODE = "E";    // used for auth-only transactions
   private static final String AUTH_CAPTURE_MODE = "A"; // used for all other authorizations

   /** template for the literal result, returned as comma separated fields */
   private static final String LITERAL_RESULT_FIELDS = "<wpdisplay item=rawAuthCode>,<wpdisplay item=transId default='-1'>,<wpdisplay item=rawAuthMessage>,<wpdisplay item=AVS>";



    /**
     * Rebuilt at the start of each submitPayment call, and addParam appends to it, so addParam
     * must not run before that reset.
     */
    private StringBuffer postData = null;

   public WorldpayGateway2() {
      
   }

   public WorldpayResponse2 submitPayment() {
      postData = new StringBuffer();

      String transactionType = getTransactionType();
      try {

         // Each mandatory value passes through requireValue with a label. A rejection, like any
         // other exception in this block, stops the build and is returned through
         // createErrorResponse.
         addParam("instId", requireValue(getSerialNumber(),"Login (Worldpay Installation ID)"),false);
         addParam("authPW", requireValue(getLicenseKey(),"Password (Worldpay authPW)"),true);
         // Asks Worldpay to answer in the comma-separated layout of LITERAL_RESULT_FIELDS: auth
         // code, transaction id (default -1), auth message and AVS result.
         addParam("literalResult",LITERAL_RESULT_FIELDS,true);
         addParam("cardNo",requireValue(getCardNumber(),"Credit Card Account"),true);
         // Fields passed as null are never sent; addParam only logs them as empty.
         addParam("cardCVV",null,true);
         addParam("cardStartMonth",null,true);
         addParam("cardStartYear",null,true);
         // The expiry date is required, and parseExpMonth and parseExpYear split it into month and
         // year.
         addParam("cardExpMonth",parseExpMonth(requireValue(getExpirationDate(),"CC Exp. Date")),true);
         addParam("cardExpYear",parseExpYear(requireValue(getExpirationDate(),"CC Exp. Date")),true);
         addParam("cardIssueNo",getMerchantKey(),true);                     // use MerchantKey param
         addParam("cardName",buildName(),true);
         addParam("desc", getComment(),true);
         addParam("amount", requireValue(formatAmount(getAmount()),"Amount"),true);
         String currency = getMerchantLogin();
         // The currency comes from the MerchantLogin value and falls back to USD, with a debug
         // warning, when it is empty.
         if (isEmpty(currency)) {
            FMPluginBroker.debug(this, "WARNING: using default currency USD. Specify \"Currency\" parameter for payments in other currencies.");
         }
         addParam("currency",defaultIfEmpty(currency,"USD"),true);    // use MerchantLogin param
         // Test mode sends "100" and live mode sends "0".
         addParam("testMode",(isTestMode() ? "100" : "0"),true);
         addParam("name", buildName(),true);                           // Accountholder's name
         addParam("address", buildAddress(),true);                     // Cardholder's address
         addParam("postcode", getZipCode(),true);
         addParam("country", getShippingAddress(),true);
         addParam("tel", getPhone(),true);
         addParam("fax", getShippingPhone(),true);
         addParam("email", getEmail(),true);
         addParam("MC_CustomerID", getShippingName(),true);
         addParam("MC_Invoice_Num", getInvoiceNumber(),true);
         // The invoice number fills both MC_Invoice_Num and cartId.
         addParam("cartId", getInvoiceNumber(),true);

         // transaction-type specific parameters

         if (transactionType.equals("AUTH_ONLY") || transactionType.equals("AUTH_CAPTURE")) {
             addParam("authMode", getAuthMode(),true);  // "E"=Auth-only, "A"=otherwise

         // all other types are represented by operation type
         } else {
            addParam("op", getOperation(),true);
            // getOperation runs first, so an unsupported type fails before the original
            // transaction id is checked.
            addParam("transId", requireValue(getOriginalTransactionId(),"Original Transaction ID"),true);

         }
      } catch (TextResponse e) {
          e.printStackTrace();
          return createErrorResponse("Missing or invalid Param: " + e.getMessage());
      } catch (ProcessingException pe) {
         pe.printStackTrace();
         return createErrorResponse(pe.getMessage());
      } catch (Exception e) {
         e.printStackTrace();
         return createErrorResponse(e.getMessage());
      }

      try {
         // Posts to the fixed Worldpay host, path and port with no extra headers.
         HttpsRequest2 r = new HttpsPostRequest2(HOST, PATH, PORT, null, postData.toString(),null);
         r.doRequest2();
         WorldpayResponse2 response = new WorldpayResponse2(r.getResponseBody().toString());
         return response;
      } catch (Exception exception) {
         return createErrorResponse(exception.getMessage());
      }
   }

    /**
     * Appends "&name=value" when firstField is true and encodes with the platform default charset.
     * Null or empty values are skipped and only logged. Masking compares names case-insensitively,
     * so "CardNo" also covers the "cardNo" field.
     */
    private void addParam(String fieldName, String value, boolean firstField) {
       if ((value != null) && (!value.equals(""))) {
          String prefix = firstField ? "&" : "";
          postData.append(prefix + fieldName + "=" + URLEncoder.encode(value));

          if (com.synonex.fm.FMPluginBroker._debug) {
             String logVal = value;
             if ("CardNo".equalsIgnoreCase(fieldName)) logVal="XXXX-XXXX-XXXX-XXXX";
             if ("authPW".equalsIgnoreCase(fieldName)) logVal="PASSXXXX";

             FMPluginBroker.debug(this, fieldName + "=" + logVal);
          }
       }
       else {
          FMPluginBroker.debug(this, "EMPTY VALUE for: " + fieldName);
       }
   
   }

   /** build a single address text string from all address components
    */
   private String buildAddress() {
      // Joins the street, a newline, then "city, state". For example, "1 Main St", "Springfield"
      // and "IL" give "1 Main St\nSpringfield, IL". Null parts become empty, so an all-null
      // address still yields "\n, ", which is not empty and is sent.
      String result = nullToEmpty(getAddress());
      result += "\n";
      result += nullToEmpty(getCity()) + ", ";
      result += nullToEmpty(getState());
      return result;
   }


   private String buildName() {
      String name = getCardholderName();
      // An empty or null cardholder name falls back to first and last name joined by a space.
      if (isEmpty(name)) name = getFirstName() + " " + getLastName();
      return name;
   }

    public WorldpayResponse2 createErrorResponse(String error) {
       // Follows the literal result layout (auth code "N", transaction id -1, the error text as
       // the message and AVS "0000"), so the error reaches WorldpayResponse2 in the same
       // comma-separated shape as a gateway reply.
       String presponse = "N" + "," + "-1" + "," +  // ERROR, NOT AVAILABLE
            error + "," + "0000";   // AVS not available
            
      return new WorldpayResponse2(presponse);
    }

   private static final String HOST      = "select.worldpay.com";
   private static final String PATH      = "/wcc/authorise";
   private static final int PORT         = 443;
   public GatewayResponseBase buildRequest() {
      return submitPayment();
   }


    /** human-readable description of this plugin */
    public String toString() {
       return "Authnet";
    }

   /*
   *    Map transaction type to a Worldpay operation
   */
   private String getOperation() throws ProcessingException {
      // AUTH_CAPTURE maps to purchase, CREDIT to refund-partial whether or not a reference id is
      // set, and PRIOR_AUTH_CAPTURE to postAuth-full. Any other type throws ProcessingException,
      // which submitPayment turns into an error response.
      String type = getTransactionType();
      if (type.equals("AUTH_CAPTURE"))      return PURCHASE_OP;
      if (type.equals("CREDIT")) {
         if (isEmpty(getReferenceId())) return REFUND_PARTIAL_OP;
         else return REFUND_PARTIAL_OP;
      }
      if (type.equals("PRIOR_AUTH_CAPTURE"))  return POST_AUTH_OP;

      throw new ProcessingException("Unsupported transaction type: " + type);
   }


   private String getAuthMode() {
      // submitPayment calls this only for AUTH_ONLY and AUTH_CAPTURE, so AUTH_ONLY sends "E" and
      // AUTH_CAPTURE sends "A".
      if (getTransactionType().equals("AUTH_ONLY")) return AUTH_ONLY_MODE;
      return AUTH_CAPTURE_MODE;
   }


}
