/*
 * Card-present Authorize.net client: postCharge builds a URL-encoded form body in requestBody,
 * posts it over HTTPS to getHost and getPath on port 443, and parses the reply with
 * AuthnetCpResponse. Fields with null or empty values are left out of the body, and card data goes
 * as track 1, else track 2, else manual number, expiry and CVV. run and buildRequest both start
 * the same charge. An exception while building or sending becomes a synthetic error response from
 * internalError, so callers get a response object rather than the exception.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.net.URLEncoder;

/**
  * Card-present gateway for Authorize.net.
  */
public class AuthorizeNetGateway extends AbstractGateway
  implements Runnable
{
  protected String gatewayUrl = "https://secure.authorize.net/gateway/transact.dll";
  protected String gatewayHost = "secure.authorize.net";
  protected String gatewayPath = "/gateway/transact.dll";

  /**
   * The buffer is rebuilt at the start of each postCharge, so one instance should carry only one
   * charge at a time.
   */
  protected StringBuffer requestBody = null;

  public AuthorizeNetGateway() { }
  /**
   * Subclasses can override the host and path, and postCharge reads them only through these
   * getters.
   */
  protected String getHost() { return gatewayHost; }
  protected String getPath() { return gatewayPath; }


  /**
    * Adds a parameter the a URL-encoded gateway request.
    *
    * @param name Parameter name.
    * @param value Parameter value.
    * @param prependAmpersand True to include an ampersand delimeter.
    */
  private void appendParam(String name, String value, boolean prependAmpersand)
  {
    // Skipping empty values keeps optional fields out of the body altogether instead of sending
    // them blank.
    if (value != null && !value.equals(""))
    {
      // Only the value is URL-encoded; the name is written as given.
      requestBody.append(
        (prependAmpersand ? "&" : "") +
        name +
        "=" +
        URLEncoder.encode(value));

      if (FMPluginBroker._debug)
      {
        String printValue = value;
        // Masking applies to the debug log only, and the request body keeps the real values.
        if (name.equalsIgnoreCase("x_card_num")) printValue = "XXXX-XXXX-XXXX-XXXX";
        if (name.equalsIgnoreCase("x_password")) printValue = "PASSXXXX";
        if (name.equalsIgnoreCase("x_tran_key")) printValue = "KEYXXXX";
        if (name.equalsIgnoreCase("x_card_code")) printValue = "XXX";
        if (name.equalsIgnoreCase("x_track1") || name.equalsIgnoreCase("x_track2")) printValue = "TRACKXXXX";

        FMPluginBroker.debug(this, name + "=" + printValue);
      }
    }
  }


  public void run()
  {
    // The response is dropped here; buildRequest returns it instead.
    postCharge();
  }


  public GatewayResponseBase buildRequest()
  {
    return postCharge();
  }


  /**
    * Builds the request, posts it to the gateway and parses the reply.
    */
  public AuthnetCpResponse postCharge()
  {
    // Prepare the input
    try
    {
      // x_delim_char must stay "|" and come first without an ampersand, because AuthnetCpResponse
      // splits the reply on "|" and the body must not start with "&".
      requestBody = new StringBuffer();

      // Fields for Header

      appendParam("x_delim_char", "|", false);    // delimeter used in reponse
      appendParam("x_cpversion", "1.0", true);    // hardcoded revision number

      appendParam("x_market_type", "2", true);

      appendParam("x_response_format", "1", true);

      // Any exception thrown while building, here or further down, ends in the catch below and
      // returns an internalError response.
      appendParam("x_tran_key", requireValue(getClientId(), "missing transaction key (authnet x_trans_key, ccauth Encryption_Key)"), true);


      // Fields for transaction

      appendParam("x_device_type", "5", true);

      // Determine how CC info will be sent. Tracks take precedence
      // over the MOT manual entry.
      if (!isEmpty(getSignature()))
      {
        // Track 1 Data?
        appendParam("x_track1", getSignature(), true);
      }
      else if (!isEmpty(getReference()))
      {
        // Track 2 Data?
        appendParam("x_track2", getReference(), true);
      }
      else
      {
        // MOTO stuff.
        appendParam("x_exp_date", getExpirationDate(), true);
        // These fields are reached only when neither track is present, so manual entry is never
        // mixed with track data.
        appendParam("x_card_code", getCvv(), true);
        appendParam("x_card_num", getCardNumber(), true);
      }

      appendParam("x_login", this.serialNumber, true);
      appendParam("x_password", licenseKey, true);

      appendParam("x_amount", this.amount, true);

      appendParam("x_test_request", testMode, true);

      appendParam("x_ref_trans_id", originalTransactionId, true);

      appendParam("x_Method", getPaymentMethod(), true);

      appendParam("x_invoice_num", invoiceNumber, true);

      appendParam("x_cust_id", shippingName, true);

      // Fields for customer

      appendParam("x_first_name", firstName, true);
      appendParam("x_last_name", lastName, true);
      appendParam("x_description", comment, true);
      appendParam("x_Type", transactionType, true);


      // Billing info for customer

      appendParam("x_address", address, true);
      appendParam("x_email",  email, true);
      appendParam("x_EmailMerchant", shippingZip, true);
      appendParam("x_EmailCustomer", shippingCity, true);
      appendParam("x_Company", billingCountry, true);

      appendParam("x_city", city, true);
      appendParam("x_state", state, true);
      appendParam("x_zip", zipCode, true);
      appendParam("x_country", shippingAddress, true);
      appendParam("x_phone", phone, true);
      appendParam("x_fax", shippingPhone, true);


      // Ship to info for customer

      appendParam("x_ship_to_first_name", purchaseOrder, true);
      appendParam("x_Ship_To_Last_Name", shippingFee, true);
      appendParam("x_Ship_To_Company", description, true);
      appendParam("x_Ship_To_Address", customerIp, true);
      appendParam("x_Ship_To_City", tax, true);
      appendParam("x_Ship_To_State", discount, true);
      appendParam("x_Ship_To_Zip", freight, true);
      appendParam("x_Ship_To_Country", trackingNumber, true);


      // Transaction Extra info

      appendParam("x_Tax", shippingCountry, true);
      appendParam("x_Duty", batchId, true);
      appendParam("x_Freight", middleName, true);
      appendParam("x_Tax_Exempt", merchantNote, true);
      appendParam("x_PO_Num", fax, true);
    }
    catch (Exception ex)
    {
      // The partly built body is abandoned, and nothing is sent.
      String msg = ex.getMessage();
      System.out.println(msg);
      return internalError(msg);
    }

    // Connect to the gateway and send out our payment info
    try
    {
      // if the referer is a blank string, be nice, and send a null.
      String referer = getAddress2();
      // A whitespace-only referer counts as blank, and a null referer stays null.
      if (referer != null && referer.trim().length() == 0)
        referer = null;

      HttpsRequest2 gw =
        new HttpsPostRequest2(
          getHost(),
          getPath(),
          443,
          null,
          requestBody.toString(),
          HttpsRequest2.singletonHeader("Referer", referer));

      gw.doRequest2();
      // The reply body is parsed as a pipe-delimited Authorize.net response.
      return new AuthnetCpResponse(gw.getResponseBody().toString());
    }
    catch (Exception ex)
    {
      System.out.println(ex);
      return internalError(ex.getMessage());
    }
  }



  protected AuthnetCpResponse internalError(String message)
  {
    // The message becomes field 3, the response text, next to result code 3 and reason code -1;
    // for example, "timeout" gives the response "Internal Error: timeout".
    return new AuthnetCpResponse(
      "1.0|3|-1|Internal Error: " + message + "|0|0|0|0|0");
  }


  public String toString()
  {
    return "Authorize.net[CP]";
  }

  private boolean isValidState(String stateCode)
  {
    if (stateCode == null)
      return false;
    else
    {
      // The check ignores case: "ca" becomes "CA:" and is found in the colon-terminated list,
      // while null returns false.
      stateCode = stateCode.toUpperCase();
      String stateString = "AL:AK:AS:AZ:AR:CA:CO:CT:DE:DC:FM:FL:GA:GU:HI:ID:IL:IN:IA:KS:KY:LA:ME:MH:MD:MA:MI:MN:MS:MO:MT:NE:NV:NH:NJ:NM:NY:NC:ND:MP:OH:OK:OR:PW:PA:PR:RI:SC:SD:TN:TX:UT:VT:VI:VA:WA:WV:WI:WY:AE:AA:AE:AE:AE:AP:";
      return (stateString.indexOf(stateCode + ":") != -1);
    }
  }
}
