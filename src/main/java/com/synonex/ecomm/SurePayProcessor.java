/*
 * Validates the inherited record fields and assembles an XML request from the SDK's Request, Auth,
 * CreditCard, address and LineItem objects. It posts that request as a URL-encoded xml form field
 * over HTTPS and wraps the reply body in a SurePayResponse. authorizeCapture does all the work;
 * buildRequest and run only call it, and run discards the result. Validation and building happen
 * in a first try block and the network exchange in a second. Every catch in both turns the failure
 * into a synthetic failure document through errorResponse, so callers receive a SurePayResponse
 * instead of an exception.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;
import com.syvenia.xmlgw.sdk.Auth;
import com.syvenia.xmlgw.sdk.BillingAddress;
import com.syvenia.xmlgw.sdk.Credit;
import com.syvenia.xmlgw.sdk.CreditCard;
import com.syvenia.xmlgw.sdk.LineItem;
import com.syvenia.xmlgw.sdk.Request;
import com.syvenia.xmlgw.sdk.ShippingAddress;

import java.net.URL;
import java.net.URLEncoder;

public class SurePayProcessor extends AbstractGateway implements Runnable {

    /**
     * Chosen by isTestMode() for the POST, which always uses port 443 with pathPrefix as its path.
     */
    final String testHost = "xml.test.surepay.com";
    final String liveHost = "xml.surepay.com";

    final String pathPrefix = "/";
    final String pathSuffix = "/";

    protected URL url;

    /**
     * Lets the authorization be run as a Runnable; the returned response is dropped, so a caller
     * that needs the outcome must use buildRequest or authorizeCapture.
     */
    @Override
    public void run() {
        authorizeCapture();
    }

    @Override
    public GatewayResponseBase buildRequest() {
        return authorizeCapture();
    }

    /**
     * Take the generic record data in 'this' class and massage it for posting
     * to SurePay as a AUTH_CAPTURE
     *
     * @return SurePayResponse
     */
    public SurePayResponse authorizeCapture() {
        Request xml = new Request();

        try {
            String transactionType = getTransactionType();

            // Only the exact, case-sensitive string AUTH_CAPTURE passes, so "auth_capture" is
            // rejected. The payment method check ignores case, so "CC" and "cc" both pass.
            if (!transactionType.equals("AUTH_CAPTURE")) {
                throw new ProcessingException("Only transaction types of {" + "AUTH_CAPTURE" + "} are currently supported at this itme.");
            }
            if (!getPaymentMethod().equalsIgnoreCase("cc")) {
                throw new ProcessingException("Only METHOD=CC (credit cards) supported for SurePay at this time.");
            }
            boolean isRefund = transactionType.equals("CREDIT");
            String transactionId;

            // requireValue3 rejects only null, so an empty login or password is accepted, while
            // requireNonEmpty also rejects "": an empty first name fails with the names message.
            String login = requireValue3(getSerialNumber(), "Missing LOGIN parameter");

            String password = requireValue3(getLicenseKey(), "Missing PASSWORD parameter");

            String firstName = requireNonEmpty(getFirstName(),
                "First and Last names required");

            String lastName = requireNonEmpty(getLastName(),
                "First and Last names required");

            String street = requireNonEmpty(getAddress(),
                "Street address required for this transaction");

            // These optional billing fields become empty strings, so the SDK constructors receive
            // empty text instead of null.
            String city = nullToEmpty2(getCity());
            String state = nullToEmpty2(getState());
            String shipState = nullToEmpty2(getShippingAddress());
            String zip = nullToEmpty2(getZipCode());

            String email = getEmail();
            String phone = getPhone();
            String invoiceNumber = requireValue3(getInvoiceNumber(),
                "Missing Invoice Number (order ID)");
            String shippingPhone = nullToEmpty2(getShippingName());
            String fax = nullToEmpty2(getFax());

            String amount = requireNonEmpty(getAmount(), "Amount missing");

            String x = getCardNumber();

            String description = nullToEmpty2(getComment());
            String expirationDate = getExpirationDate(); // 10/28
            String cvv = getCvv();

            // The ship-to values are read from the getters named here as they stand; empty ones
            // are replaced below by the billing equivalents.
            String shipToFirstName = getPurchaseOrder();
            String shipToLastName = getShippingFee();
            String shipToAddress = nullToEmpty(getCustomerIp());
            String shipToZip = nullToEmpty(getFreight());
            // shipToCountry falls back to shipState, the value from getShippingAddress, which
            // BillingAddress also receives in the same position.
            String shipToCountry = nullToEmpty(getTrackingNumber());
            String shipToCity = nullToEmpty(getTax());
            String shipToState = nullToEmpty(getDiscount());

            // each shipping value falls back to the matching billing value when empty
            ShippingAddress shipToAddr
                = new ShippingAddress(xml,
                                      valueOrAlternate(shipToFirstName,
                                                       firstName),
                                      valueOrAlternate(shipToLastName,
                                                       lastName),
                                      new String[] { valueOrAlternate(shipToAddress,
                                                                      street) },
                                      valueOrAlternate(shipToCity,
                                                       city),
                                      valueOrAlternate(shipToState,
                                                       state),
                                      valueOrAlternate(shipToCountry,
                                                       shipState),
                                      valueOrAlternate(shipToZip,
                                                       zip));

            xml.setMerchant(login);
            xml.setPassword(password);

            // Merchant Invoice reference
            Auth auth = new Auth(xml, stripNonDigits(invoiceNumber));
            // The Auth reference is the invoice number passed through stripNonDigits; the PO
            // number comes from the fax field, empty if null.
            auth.setEcommerce(false);
            auth.setPONumber(fax);

            // The billing name is the first and last name joined by a space, with the street as
            // the only address line.
            BillingAddress billingAddress
                = new BillingAddress(xml, firstName + " " + lastName,
                                     new String[] { street },
                                     city, state, shipState, zip);
            if ((email != null) && (email.length() > 0)) {
                // field not required
                billingAddress.setEMail(email);
            }
            if (isRefund) {
                // Transaction Number (ONLY USED BY REFUND)
                transactionId =
                requireValue3(getOriginalTransactionId(),
                              "TRANS_ID (transaction ID) required for credit transactions.");
                Credit credit = new Credit(xml, transactionId,
                                           amount + "USD");
                xml.addCredit(credit);
            }
            else {
                // CreditCard Account number & Expiration date is REQUIRED for sales
                requireValue3(x, "Credit Card account missing");
                requireValue3(expirationDate, "Credit card expiration date missing");
                // The expiry is sent as month/two-digit year: if parseExpMonth returns "10" and
                // parseExpYear returns "2028", substring(2) leaves "28" and the card gets "10/28".
                String month = parseExpMonth(expirationDate);
                String year = parseExpYear(expirationDate).substring(2);

                CreditCard creditCard
                    = new CreditCard(xml, x, month +"/"+year);
                if ((cvv != null) && (cvv.length() > 0)) {
                    // field not required
                    creditCard.setCvv2(cvv);
                }
                creditCard.setBillingAddress(billingAddress);
                auth.setCreditCard(creditCard);
                // The description is cut to its first 20 characters, so a 25-character comment
                // keeps characters 0 to 19. The same text is used for the Auth description and the
                // single line item.
                if (description.length() > 20) {
                    description = description.substring(0, 20);
                }
                auth.setDescription(description);
                auth.setShippingAddress(shipToAddr);

                // A single line item with quantity 1 carries the whole amount, with USD appended
                // directly: "10.00" becomes "10.00USD".
                LineItem item = new LineItem(xml, description, 1, "n/a", "0",
                                             amount + "USD");
                auth.addLineItem(item);
            }  // EndElse

            if (!isRefund) {
                xml.addAuth(auth);
            }
            // The full XML is logged only when both the protocol debug switch and the broker debug
            // flag are on.
            if (AuthnetFM.debugProtocol && FMPluginBroker._debug) {
                FMPluginBroker.debug(this, xml.toString());
            }
        }
        catch (ProcessingException e) {
            // add this to response object
            return errorResponse(e.getMessage());
        }
        catch (Exception e) {
            // Unexpected exceptions are printed and returned with a "Plug-in Error: " prefix.
            // These include the NullPointerException from a null transaction type or payment
            // method.
            e.printStackTrace();
            String error = "Plug-in Error: "+e.getMessage();
            System.out.println(error);
            return errorResponse(error);
        }
        // The body is the form field xml= followed by the URL-encoded XML. The one-argument
        // URLEncoder.encode uses the platform default charset, so for example '<' becomes %3C.
        try {
            // ---------------------------
            HttpsRequest2 request
                = new HttpsPostRequest2((isTestMode()
                                         ? testHost
                                         : liveHost),
                                        pathPrefix,
                                        443,
                                        null,
                                        "xml=" + URLEncoder.encode(xml.toString()),
                                        null);

            // After doRequest2 completes, the response body is passed as a string to
            // SurePayResponse.
            request.doRequest2();

            // ---------------------------
            // Constructor takes xmlStr parameter
            SurePayResponse spResponse
                = new SurePayResponse(request.getResponseBody().toString());
            return spResponse;

        }
        catch (ProcessingError e) {
            // add this to response object
            e.printStackTrace();
            // Both catches produce the same kind of error response; only ProcessingError also
            // prints a stack trace.
            return errorResponse(e.getMessage());
        }
        catch (Exception e) {
            // add this to response object
            return errorResponse(e.getMessage());
        }
    } // EndAuthorizeCapture()


    /**
     * Returns the value unchanged unless it is null, so "" is accepted.
     */
    private String requireValue3(String value,
                                String errorMessage)
            throws ProcessingException {
        if (value == null) {
            throw new ProcessingException(errorMessage);
        }
        return value;
    } // EndRequireValue3()

    private String requireNonEmpty(String value,
                                  String errorMessage)
            throws ProcessingException {
        if ((value == null) || (value.length() == 0)) {
            throw new ProcessingException(errorMessage);
        }
        return value;
    } // EndRequireNonEmpty()

    private String nullToEmpty2(String value) {
        if (value == null) {
            return "";
        }
        return value;
    } // EndNullToEmpty()

    /**
     * When isEmpty reports the value empty, the alternate is returned after passing through
     * nullToEmpty; otherwise the value itself is kept.
     */
    private String valueOrAlternate(String value, String alternate) {
        if (isEmpty(value)) {
            return nullToEmpty(alternate);
        }
        return value;
    } // EndvalueOrAlternate()

    /**
     * Wraps the message in a minimal pp.response document with failure="true", so failures travel
     * through the same SurePayResponse type as real replies.
     */
    private SurePayResponse errorResponse(String exceptionMessage) {
        String errorXML =
        "<pp.response>" +
        "<pp.authresponse failure=\"true\">" + exceptionMessage + "</pp.authresponse>" +
        "</pp.response>";
        return new SurePayResponse(errorXML);
    }

    @Override
    public String toString() {
        return "SurePay";
    }

}
