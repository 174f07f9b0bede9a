/*
 * Sends card payments as an HTTPS GET with a URL-encoded query through HttpsRequest2. ACH or
 * ECHECK payments go instead to processDirectDebit, which uses the Payment and Txn API against
 * testUrl or liveUrl. Both paths return a DirectOneResponse2: the card path parses the server
 * body, while the debit path builds its own name=value string for DirectOneDebitResponse2. Missing
 * data and exceptions are mostly turned into a synthetic reply from buildErrorResponse.
 * requestBuffer and debugBuffer are instance fields rebuilt per call, so an instance handles one
 * payment at a time.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.net.URLEncoder;

import securepay.jxa.api.Payment;
import securepay.jxa.api.Txn;

public class SecurePayGateway extends AbstractGateway implements Runnable,
  ResponseFieldNames2 {

  /**
   * Passed to addTxn: creditTxnType when the type is exactly CREDIT, debitTxnType otherwise.
   */
  final static int debitTxnType = 15;
  final static int creditTxnType = 17;

  /** SERVER FIELDS **/
  final String host = "vault.safepay.com.au";
  final String processPath = "/cgi-bin/direct_process.pl";
  final String testPath = "/cgi-bin/direct_test.pl";

  /** BUFFERS **/
  protected StringBuffer requestBuffer = null;
  protected StringBuffer debugBuffer = null;
  private static final String testUrl =
    "https://www.securepay.com.au/test/directentry";

  private static final String liveUrl =
    "https://www.securepay.com.au/xmlapi/directentry";

  /**
   * Skips null or empty values and URL-encodes both name and value. Only the first parameter
   * passes and=false.
   */
  private void appendParam(String name, String value, boolean and) {
    if (value == null || value.equals(""))
      return;
    requestBuffer.append(new StringBuffer().append(and ? "&" : "")
      .append(URLEncoder.encode(name)).append("=").append(URLEncoder.encode(value))
      .toString());
  }

  public void run() {
    processPayment();
  }

  public final GatewayResponseBase buildRequest() {
    return processPayment();
  }

  protected final DirectOneResponse2 processPayment() {
    try {
      requestBuffer = new StringBuffer();

      // if paymentMethod is "ACH" then use a different
      // API call
      if ("ACH".equalsIgnoreCase(getPaymentMethod())
        || "ECHECK".equalsIgnoreCase(getPaymentMethod())) {
        return this.processDirectDebit();
      }

      String expirationDate = null;

      // prepare request
      String loginId = getSerialNumber();
      // Each required value is checked before it is appended, so the first gap decides the error
      // text.
      if (loginId == null || loginId.equals("")) return buildErrorResponse("Missing login ID (vendor_name)");
      appendParam("vendor_name", loginId, false);
      String password = getLicenseKey();
      if (password == null || password.equals("")) return buildErrorResponse("Missing vendor password");
      appendParam("vendor_password", password, true);
      appendParam("card_type", "AUTO", true);
      String amount = getAmount();
      if (amount == null || amount.equals("")) return buildErrorResponse("Missing payment amount");
      appendParam("payment_amount", formatAmount(amount), true);

      // invoice number is optional for this API
      appendParam("payment_reference", getInvoiceNumber(), true);

      // get expiration-date
      expirationDate = this.expirationDate;
      if (expirationDate == null || expirationDate.equals("")) return buildErrorResponse("Missing expiration date");
      String expYear = parseExpYear(expirationDate);
      // card_expiry is the month followed by a two-digit year. If parseExpMonth gives "05" and
      // parseExpYear gives "2026", the value is "0526".
      if (expYear != null) expYear = expYear.substring(2);
      appendParam("card_expiry", new StringBuffer().append(
        parseExpMonth(expirationDate)).append(expYear).toString(), true);

      // card-holders-name is optional for this API
      appendParam("card_holder", new StringBuffer().append(getFirstName())
        .append(" ").append(getLastName()).toString(), true);

      // setup debug-buffer
      if (FMPluginBroker._debug) {
        // The debug copy is taken before the card number is added and carries a placeholder for
        // it.
        debugBuffer = new StringBuffer(requestBuffer.toString());
        debugBuffer.append("&card_number=HIDDEN"); // cc-number
      }

      String cardNumber = getCardNumber();
      if (cardNumber == null || cardNumber.equals("")) return buildErrorResponse("Missing card number");
      appendParam("card_number", cardNumber, true);
    } catch (Exception e) {
      if (e instanceof ProcessingException) {
      } else {
        String s = new StringBuffer().append("Plug-in Error: ").append(e.getMessage())
          .toString();
        System.out.println(s);
        return buildErrorResponse(s);
      }
    }

    try {
      // Test mode switches only the script path on the same host. The query is appended to the
      // path and sent on port 443.
      HttpsRequest2 request =
        new HttpsRequest2(host, new StringBuffer().append(isTestMode() ? testPath
          : processPath).append("?").append(requestBuffer.toString()).toString(), 443, null, null);

      request.doRequest2();

      // A transport failure reported by the request becomes a Communications Error reply carrying
      // the underlying message.
      if (request.hasFailed()) {
        Throwable t = request.getException();
        return buildErrorResponse(new StringBuffer().append("Communications Error: ")
          .append(t.getMessage()).toString());
      }

      DirectOneResponse2 response =
        new DirectOneResponse2(request.getResponseBody().toString());

      return response;
    } catch (Exception e) {
      e.printStackTrace();
      return buildErrorResponse(e.getMessage());
    }
  }

  /**
   * Picks the debit endpoint for the current mode and logs it.
   */
  private final String getServerUrl() {
    String s = isTestMode() ? testUrl : liveUrl;
    FMPluginBroker.debug(this,new StringBuffer().append("Using URL: ").append(s).toString());
    return s;
  }

  private final DirectOneResponse2 processDirectDebit() throws TextResponse {
    try {
      FMPluginBroker.debug( this,"Doing Direct Debit transaction");

      Object response = null;
      Payment payment = new Payment();
      payment.setServerURL(getServerUrl());

      // check required fields
      String merchantId = requireValue(getSerialNumber(), "Missing Merchant ID");
      String licenseKey = requireValue(getLicenseKey(), "Missing vendor password");
      String amount = requireValue(getAmount(), "Missing amount");
      amount = formatAmount(amount);
      // Removes the character three from the end. If formatAmount returns two decimals this is the
      // point, so "12.50" is sent as "1250".
      StringBuffer sb = new StringBuffer(amount);
      sb.deleteCharAt(sb.length()-3);
      amount=sb.toString();
      FMPluginBroker.debug(this, new StringBuffer().append("Amount formatted: ").append(amount).toString());
      // fake name on account if not set or empty
      String nameOnBankAccount = getCardholderName();
      // Without a cardholder name, the first and last names joined by a space are used.
      if (isEmpty(nameOnBankAccount)) nameOnBankAccount = getFirstName()+" "+getLastName();
      requireValue(nameOnBankAccount, "Name on Bank Account");

      // build request
      payment.setMerchantId(merchantId);
      // The timeout comes from getProtocolVersion, and a non-numeric value throws
      // NumberFormatException, which yields an error reply.
      payment.setProcessTimeout(Integer.parseInt(getProtocolVersion()));

      // add transaction to payment
      int txnType = 0;
      txnType = getTransactionType().equals("CREDIT") ? creditTxnType : debitTxnType;
      // getFax supplies the customer ID, and an invoice number is required only when it is empty.
      String customerID = getFax();
      if (isEmpty(customerID))
        customerID = requireValue(getInvoiceNumber(), "Missing PO or Invoice Number");
      Txn txn = payment.addTxn(txnType, customerID);
      txn.setTxnSource(8);
      txn.setAmount(amount);
      txn.setAccountName(nameOnBankAccount);
      // The account number comes from getMemo and the BSB number from getCustomerReference.
      txn.setAccountNumber(requireValue(getMemo(), "Missing Bank Account Number"));
      txn.setBsbNumber(requireValue(getCustomerReference(), "Missing BSB Number"));

      // send the transaction to the server
      FMPluginBroker.debug(this, payment.toString());
      boolean retval = payment.process(licenseKey);
      FMPluginBroker.debug(this, "Transaction processed response: " + retval);

      // format the result
      StringBuffer sb2 = new StringBuffer();
      String buf = null;
      // The result is a query-style string. On failure it holds processed=false, status_code and,
      // if present, a URL-encoded status_desc. On success it adds the first transaction's approved
      // and response_code, plus response_text, settle_date and transaction_id when present.
      sb2.append("processed=");
      sb2.append(new Boolean(retval).toString());
      if (retval == false) {
        sb2.append("&");
        sb2.append(new StringBuffer().append("status_code=")
          .append(payment.getStatusCode()).toString());
        buf = payment.getStatusDesc();
        if (buf != null) {
          sb2.append("&");
          sb2.append(new StringBuffer().append("status_desc=")
            .append(URLEncoder.encode(buf)).toString());
        }
      } else {
        // Processing reported success but returned no transactions, so the buffer is rebuilt from
        // scratch and reported as processed=false.
        if (payment.getCount() == 0) {
          sb2 = new StringBuffer();
          sb2.append("processed=" + Boolean.FALSE.toString());
          sb2.append("&");
          sb2.append(new StringBuffer().append("status_code=")
            .append(payment.getStatusCode()).toString());
          buf = payment.getStatusDesc();
          if (buf != null) {
            sb2.append("&");
            sb2.append(new StringBuffer().append("status_desc=")
              .append(URLEncoder.encode(buf)).toString());
          }
        } else {
          Txn result = payment.getTxn(0);
          sb2.append("&");
          sb2.append(new StringBuffer().append("approved=")
            .append(new Boolean(result.getApproved()).toString()).toString());
          sb2.append("&");
          sb2.append(new StringBuffer().append("response_code=")
            .append(result.getResponseCode()).toString());
          buf = result.getResponseText();
          if (buf != null) {
            sb2.append("&");
            sb2.append(new StringBuffer().append("response_text=")
              .append(URLEncoder.encode(buf)).toString());
          }
          buf = result.getSettlementDate();
          if (buf != null) {
            sb2.append("&");
            sb2.append(new StringBuffer().append("settle_date=")
              .append(URLEncoder.encode(buf)).toString());
          }
          buf = result.getTxnId();
          if (buf != null) {
            sb2.append("&");
            sb2.append(new StringBuffer().append("transaction_id=").append(buf)
              .toString());
          }
        }
      }
      return new DirectOneDebitResponse2(sb2.toString());
    } catch (Exception e) {
      e.printStackTrace();
      return buildErrorResponse(e.getMessage());
    }
  }

  private final DirectOneResponse2 buildErrorResponse(String error) {
    // Uses CRLF-separated name=value lines with summary_code=3 and response_code=-1, and the error
    // text goes in unencoded.
    StringBuffer sb = new StringBuffer("summary_code=3\r\n");
    sb.append(new StringBuffer().append("response_text=").append(error).append("\r\n").toString());
    sb.append("response_code=-1\r\n");
    return new DirectOneResponse2(sb.toString());
  }

  public String toString() {
    return "DirectOne";
  }

}
