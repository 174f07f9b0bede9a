/*
 * Posts a card transaction to Worldpay's authorisation path over HTTPS and wraps the reply in a
 * WorldpayResponse. authorize resets PostArgs, appends each field through addReqParam, and sends a
 * literalResult template so the reply comes back as comma-separated fields in a known order.
 * AUTH_ONLY and AUTH_CAPTURE send an authMode, while other types send an op code and the original
 * transaction id. Any exception while building or sending becomes a locally made reply from
 * errorResponse in the same comma format.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.net.URLEncoder;

public class WorldpayGateway extends PaymentGateway {

private static final String CartID = "CCAuthorize";

// StringBuffer to encode post
private StringBuffer PostArgs = null;

// Worldpay Response Formatting String
private static final String LiteralResponseFormat = "<wpdisplay item=rawAuthCode>,<wpdisplay item=transId default='-1'>,<wpdisplay item=rawAuthMessage>,<wpdisplay item=AVS>";

// Worldpay fixed configuration values: URL parts, port, etc.
private static final String Server = "select.worldpay.com";
private static final String Cgi_Path = "/wcc/authorise";
private static final int Server_Port = 443;

public WorldpayGateway() {
}

public PaymentResponse sendTransaction () {
  return authorize();
}

public WorldpayResponse authorize() {
  PostArgs = new StringBuffer();
  String trxType = getType();
  // construct post string - process known Detail parameters separately...
  try {
    // instId is the only parameter sent without a leading "&", so it has to stay first.
    addReqParam( "instId", requireStringValue(getLogin(), "Login (Worldpay Installation ID)"), false);
    addReqParam( "authPW", requireStringValue(getPassword(), "Password (Worldpay authPW)"), true);
    // The template asks Worldpay to answer as rawAuthCode,transId,rawAuthMessage,AVS with transId
    // -1 when absent; WorldpayResponse reads these fields by position, the first one as status.
    addReqParam( "literalResult", LiteralResponseFormat, true);
    addReqParam( "cardNo", requireStringValue(getCC(), "Credit Card Account"), true);
    
    // addReqParam drops null values, so these three fields are only logged as empty and never
    // sent.
    addReqParam( "cardCVV", null, true);
    addReqParam( "cardStartMonth", null, true);
    addReqParam( "cardStartYear",  null, true);
    addReqParam( "cardExpMonth", monthFromDate(requireStringValue(getExp(), "CC Exp. Date")), true);
    addReqParam( "cardExpYear",  yearFromDate(requireStringValue(getExp(), "CC Exp. Date")), true);
    addReqParam( "cardIssueNo", getIssueNumber(), true);
    
    addReqParam( "cardName", getNameOnCard(), true);
    addReqParam( "desc", getDescription(), true);
    addReqParam( "amount", requireStringValue(formatAmount(getAmount()), "Amount"), true);
    
    String cur = getCurrency();
    if (isNullOrZeroLengthString(cur)) {
      FMPluginBroker.debug(this, "WARNING: using default currency USD. Specify \"Currency\" parameter for payments in other currencies.");
    }
    // Without a Currency value the request goes out in USD, after a debug warning.
    addReqParam( "currency", defaultIfEmpty(cur,"USD"), true);
      
    // TEST MODE
    addReqParam( "testMode", sendTestRequest() ? "100" : "0", true);
    
    //MISC stuff      
    addReqParam( "name", getNameOnCard(), true);
    addReqParam( "address", formatAddress(), true);
    addReqParam( "postcode", getZIP(), true);
    addReqParam( "country", getCountry(), true);
    addReqParam( "tel", getPhone(), true);
    addReqParam( "fax", getFax(), true);
    addReqParam( "email", getEmail(), true);
      
    // additional merchant params
    addReqParam( "MC_CustomerID",getCustomerID(), true);
    addReqParam( "MC_Invoice_Num",getInvoiceNum(), true);
    // cartId carries the invoice number too, the same value as MC_Invoice_Num.
    addReqParam( "cartId", getInvoiceNum(), true);      
      
    if (trxType.equals("AUTH_ONLY") || trxType.equals("AUTH_CAPTURE")) {
        addReqParam( "authMode", getAuthMode(), true);
    } else {
        // trxType is any of the other ones...
        // Add transaction type value to request
        addReqParam( "op", translateTransactionType(), true);
        // Follow-up operations refer to an earlier transaction, so its id goes through
        // requireStringValue like the other mandatory fields.
        addReqParam( "transId", requireStringValue(getTransactionId(), "Original Transaction ID"), true);
    }
  } catch (MissingValueException e) {
    e.printStackTrace();
    // Build failures are returned as an error reply rather than thrown; the stack trace is printed
    // first.
    return errorResponse("Missing or invalid Param: " + e.getMessage());
  } catch (PaymentException e) {
    e.printStackTrace();
    return errorResponse(e.getMessage());
  } catch (Exception e) {
    e.printStackTrace();
    return errorResponse(e.getMessage());
  }
  try {
    HttpsRequest req = new HttpsPostRequest(Server,
            Cgi_Path,
            Server_Port, null, PostArgs.toString(), null);
    req.doRequest();
    String response = req.getResponse().toString();
    return new WorldpayResponse(response);
  } catch (Exception e) {
    return errorResponse(e.getMessage());
    
  }
}

/**
 * Appends one URL-encoded name=value pair to PostArgs, skipping null or empty values with a debug
 * note; in debug output the card number and authPW are masked in full.
 */
private void addReqParam(String argName, String argVal, boolean needDelim) {
  if ((argVal==null) || (argVal.equals(""))) {
     FMPluginBroker.debug (this, "EMPTY VALUE for: " + argName);
    return;
  }
  String prefix = needDelim ? "&" : "";    
  String encodedVal = URLEncoder.encode(argVal);
  PostArgs.append(prefix + argName + "=" + encodedVal);
  if (FMPluginBroker._debug) {
    if (argName.equalsIgnoreCase("cardNo")) {
      argVal = "XXXX-XXXX-XXXX-XXXX";
    }
    if (argName.equalsIgnoreCase("authPW")) {
      argVal = "PASSXXXX";
    }
    
    FMPluginBroker.debug (this, argName + "=" + argVal);
  }
}

/**
 * Joins address, city and state as "street\ncity, state", e.g. "1 Main St", "Springfield", "IL"
 * give "1 Main St\nSpringfield, IL"; the newline is sent URL-encoded as %0A.
 */
private String formatAddress () {
  String add = getEmptyStringIfNull(getAddress()) + "\n";
  add += getEmptyStringIfNull(getCity()) + ", ";
  add += getEmptyStringIfNull(getBillingState());
  return add;
}

/**
 * Falls back to first and last name joined by a space; string concatenation writes a null part as
 * "null".
 */
private String getNameOnCard () {
  String nameOnCard = getNameOnAccount();
  if (isNullOrZeroLengthString(nameOnCard)) {
    // get from first/last name
    nameOnCard = getFirstName() + " " + getLastName();
  }
  return nameOnCard;
}

/**
 * Builds a reply in the literalResult layout with status N, transId -1 and AVS 0000; status N
 * makes WorldpayResponse skip AVS parsing and set code 3. A comma inside the message cuts the
 * response text at that comma.
 */
public WorldpayResponse errorResponse(String exctnMsg) {
  // Formatted as a worldpay response: 
  // No status, no authcode, transid, msg, avs code
  String rr = "N,-1," + exctnMsg + ",0000";
  return new WorldpayResponse(rr);
}

public String toString() {
  return "Authnet";
}

/**
 * Converts CCGateway transaction types
 * into values the gateway will understand.
 */
private String translateTransactionType () throws PaymentException {
  // AUTH_CAPTURE maps to purchase, CREDIT to refund-partial and PRIOR_AUTH_CAPTURE to
  // postAuth-full; any other type throws PaymentException, which authorize turns into an error
  // reply.
  String trxType =  getType();
  String op = null;
  if (trxType.equals("AUTH_CAPTURE")) {
      op = OP_PURCHASE;
  } else if (trxType.equals("CREDIT")) {
      if(isNullOrZeroLengthString(getOriginalAmount())) {              
          op = OP_REFUND_PARTIAL;
      } else {
          op = OP_REFUND_PARTIAL;
      }
  } else if (trxType.equals("PRIOR_AUTH_CAPTURE")) {
      op = OP_POSTAUTH_FULL;
  } else {
      throw new PaymentException ("Unsupported transaction type: " + trxType);
  }
  return op;

}

// Worldpay Operation Types
private static final String OP_PURCHASE       = "purchase";
private static final String OP_REFUND_FULL    = "refund-full";
private static final String OP_REFUND_PARTIAL = "refund-partial";
private static final String OP_POSTAUTH_FULL  = "postAuth-full";

// Authorization modes
private static final String PRE_AUTH = "E";
private static final String SALE    = "A";

/**
 * Returns "E" for AUTH_ONLY and "A" for every other type; authorize calls it only for AUTH_ONLY
 * and AUTH_CAPTURE.
 */
private String getAuthMode () {
        String trxType = getType();
        return trxType.equals("AUTH_ONLY") ? PRE_AUTH : SALE;
}

}
