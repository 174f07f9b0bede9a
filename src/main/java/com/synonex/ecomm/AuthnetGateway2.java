/*
 * Builds a URL-encoded form body for the Authorize.Net transaction endpoint from payment fields
 * inherited from AbstractGateway, posts it over HTTPS and returns the reply parsed as an
 * AuthnetResponse. submitTransaction does the work: it resets the shared postData buffer, then
 * appends each name/value pair through addField, which skips empty values and masks sensitive ones
 * in debug output. Electronic-check payments also add bank, organization-type and driver's-license
 * fields. Failures while building or sending become a comma-separated response with result code 3
 * instead of propagating. Both run and buildRequest just call submitTransaction.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

public class AuthnetGateway2 extends AbstractGateway implements Runnable {

    protected String gatewayUrl  = "https://secure.authorize.net/gateway/transact.dll";
    /**
     * getHost and getPath return these values, and submitTransaction reaches the server only
     * through those getters, so a subclass can override them to post elsewhere; the port is fixed
     * at 443 in the request.
     */
    protected String host        = "secure.authorize.net";
    protected String path        = "/gateway/transact.dll";

    /**
     * Holds the request body while it is built. submitTransaction replaces it with a fresh buffer
     * at the start of each call and addField appends to it, so addField must not run before that
     * reset.
     */
    protected StringBuffer postData = null;

    public AuthnetGateway2() {
        
    }
   /**
    * @return this class's host
    */
   protected String getHost() {
      return host;
   }

   /**
    * @return this class's path to the gateway
    */
   protected String getPath() {
      return path;
   }

    /**
     * Appends fieldName=value only when value is neither null nor empty, so an unset field is left
     * out of the body entirely. The value is encoded with the single-argument URLEncoder.encode,
     * which uses the platform default charset. Passing true for firstField adds a leading "&"
     * separator, so only the first pair in the body passes false. Example: after
     * x_ADC_Delim_Data=TRUE, the call for x_Delim_Char with "|" appends "&x_Delim_Char=%7C".
     */
    private void addField(String fieldName, String value, boolean firstField) {

        if ((value != null) && (!value.equals(""))) {
            String prefix = firstField ? "&" : "";
            postData.append(prefix + fieldName + "=" + URLEncoder.encode(value));
            // In debug mode the pair is logged. Names are matched case-insensitively, and the card
            // number, password, transaction key, card code, bank account number and tax id are
            // replaced with fixed placeholders; other values are logged as sent.
            if (FMPluginBroker._debug) {
                String logVal = value;
                if ("x_Card_Num".equalsIgnoreCase(fieldName)) {
                    logVal = "XXXX-XXXX-XXXX-XXXX";
                }
                if ("x_password".equalsIgnoreCase(fieldName)) {
                    logVal = "PASSXXXX";
                }
                if ("x_Tran_Key".equalsIgnoreCase(fieldName)) {
                    logVal = "KEYXXXX";
                }
                if ("x_Card_Code".equalsIgnoreCase(fieldName)) {
                    logVal = "XXX";
                }
                if ("x_Bank_Acct_Num".equalsIgnoreCase(fieldName)) {
                    logVal = "XXXX-XXXX";
                }
                if ("x_Customer_Tax_ID".equalsIgnoreCase(fieldName)){
                    logVal = "XXX-XX-XXXX";
                }
                FMPluginBroker.debug(this, fieldName + "=" + logVal);
            }
        }
    }

    /**
     * Lets a submission run on a thread, but the response from submitTransaction is discarded, so
     * callers that need the result call submitTransaction or buildRequest directly.
     */
    public void run() {
        submitTransaction();
    }

    public AuthnetResponse submitTransaction() {

        try {
            // A fresh buffer on each call keeps fields from an earlier submission out of this one.
            postData = new StringBuffer();
            // The first pair passes false so the body does not start with "&".
            addField("x_ADC_Delim_Data", "TRUE", false);
            addField("x_Delim_Char", "|", true);
            addField("x_ADC_URL", "FALSE", true);
            addField("x_Version",       "3.1", true);

            // The login, password and transaction key come from the inherited serialNumber,
            // licenseKey and getClientId() values.
            addField("x_Login",         serialNumber, true);

            addField("x_Password",      licenseKey,  true);
            addField("x_Tran_Key", getClientId(), true);

            addField("x_Amount",        amount,   true);
            addField("x_Test_Request",  testMode, true);
            addField("x_Card_Num",      cardNumber, true);
            addField("x_Trans_ID",      originalTransactionId, true);
            addField("x_Method", getPaymentMethod(), true);
            addField("x_Exp_Date",      expirationDate, true);
            addField("x_Card_Code", getCvv(), true);
            addField("x_Invoice_Num", invoiceNumber, true);
            addField("x_Cust_ID", shippingName, true);
            addField("x_First_Name",    firstName, true);
            addField("x_Last_Name", lastName, true);
            addField("x_Description", comment, true);
            addField("x_Type", transactionType, true);
            addField("x_Address", address, true);
            addField("x_Email", email, true);
            // From here on, several gateway fields are filled from inherited fields with different
            // names; for example, x_EmailMerchant carries shippingZip and x_Tax carries
            // shippingCountry. Keep each pairing in step with whatever code fills those fields.
            addField("x_EmailMerchant", shippingZip, true);
            addField("x_EmailCustomer", shippingCity, true);
            addField("x_Company", billingCountry, true);
            addField("x_City", city, true);
            addField("x_State", state, true);
            addField("x_Zip", zipCode, true);
            addField("x_Country", shippingAddress, true);
            addField("x_Phone", phone, true);
            addField("x_Fax", shippingPhone, true);
            addField("x_Ship_To_First_Name", purchaseOrder, true);
            addField("x_Ship_To_Last_Name", shippingFee, true);
            addField("x_Ship_To_Company", description, true);
            addField("x_Ship_To_Address", customerIp, true);
            addField("x_Ship_To_City", tax, true);
            addField("x_Ship_To_State", discount, true);
            addField("x_Ship_To_Zip", freight, true);
            addField("x_Ship_To_Country", trackingNumber, true);
            addField("x_Tax", shippingCountry, true);
            addField("x_Duty", batchId, true);
            addField("x_Freight", middleName, true);
            addField("x_Tax_Exempt", merchantNote, true);
            addField("x_PO_Num", fax, true);

            // The comparison is case-sensitive, so only exactly "ECHECK" adds the bank fields. A
            // null payment method throws here, and the catch below turns that into the error
            // response.
            if (getPaymentMethod().equals("ECHECK")) {

                InetAddress ia = null;
                try {
                    // The customer IP sent is this host's own address. If the lookup fails, the
                    // exception is swallowed and x_Customer_IP is simply omitted.
                    ia = InetAddress.getLocalHost();
                } catch (UnknownHostException uhe) {
                }
                if (ia != null) {
                    addField("x_Customer_IP", ia.getHostAddress(),true);
                }

                // The bank routing number, account number, account type and bank name are read
                // from customerReference, memo, getShippingAmount() and company.
                addField("x_Bank_ABA_Code", customerReference, true);
                addField("x_Bank_Acct_Num", memo, true);
                addField("x_Bank_Acct_Type", getShippingAmount(), true);
                addField("x_Bank_Name", company, true);

                String acctHolder = getCardholderName();
                // Only a null cardholder name falls back to first and last name joined by a space.
                // An empty name reaches addField, so no x_Bank_Acct_Name is sent.
                if (acctHolder == null) {
                   acctHolder = getFirstName() + " " + getLastName();
                }
                addField("x_Bank_Acct_Name", acctHolder, true);

                // The prefixed parameter name wins over the bare one. If neither is set, "B" is
                // sent when billingCountry is non-empty and "I" otherwise.
                String orgType = getParameter("X_Customer_Organization_Type");
                if (orgType == null) {
                    orgType = getParameter("Customer_Organization_Type");
                }
                if (orgType == null) {
                    if(!isEmpty(billingCountry)){
                       orgType = "B";
                    }
                    else{
                       orgType = "I";
                    }
                }
                addField("x_Customer_Organization_Type", orgType, true);

              // Driver's License Processing:
                String driversLicense = getTip();
                String driversLicenseState = getExternalRef();

                // If state is blank, but driver's license is not, and first 2 chars are a valid state,
                // then parse the license field.
                if (isEmpty(driversLicenseState) && !isEmpty(driversLicense)) {
                   // Licenses of two characters or fewer get "*", which isValidState rejects, so
                   // they are never split. Example: "CA1234567" with a blank state sends state
                   // "CA" and number "1234567", while "XY123" keeps its number and sends no state.
                   String possibleState = driversLicense.length() > 2 ? driversLicense.substring(0,2) : "*";
                   if(isValidState(possibleState)) {
                      driversLicenseState = possibleState;
                      FMPluginBroker.debug(this, "Extracting first two chars of Drivers License # to send as DL-State.");
                      driversLicense = driversLicense.substring(2);
                   }
                   else {
                     driversLicenseState="";
                   }
                }

                // Drivers License Processing
                addField("x_Customer_Tax_ID", stripNonDigits(nullToEmpty(getBillingPhone())), true);
                // x_Customer_Tax_ID above is taken from the billing phone, turned from null to
                // empty and passed through stripNonDigits. Each license field is sent only when
                // non-empty, and the date of birth comes from getPrefix().
                if (!isEmpty(driversLicense)) {
                    addField ("x_Drivers_License_Num", driversLicense, true);
                }
                if (!isEmpty(driversLicenseState)) {
                    addField ("x_Drivers_License_State", driversLicenseState, true);
                }
                if (!isEmpty(getPrefix())) {
                    addField ("x_Drivers_License_DOB", getPrefix(), true);
                }


                // A missing or blank echeck_type parameter defaults to "WEB".
                String echeckType = getParameter("echeck_type");
                if (isEmpty(echeckType)) {
                    echeckType = "WEB";
                }

              addField("x_Echeck_Type", echeckType, true);
            }
        } catch (Exception exception) {

            // Any exception while building the body becomes a response string whose first field is
            // 3, the error result code, with the exception message in the fourth field.
            String responseText = "3,0,-1,Error while creating Authnet URL:"
                    + exception.getMessage() + ",0,0,0";
            System.out.println(responseText);
            return new AuthnetResponse(responseText);
        }

        try {
            // The Referer value comes from getAddress2(), and a blank value is turned into null
            // before the header is built.
            String referer = getAddress2();
            if (referer != null && referer.trim().length() == 0) {
               referer = null;
            }
            // The request is sent only after the whole body is built, so a failure while building
            // never reaches the network.
            HttpsRequest2 r = new HttpsPostRequest2(getHost(), getPath(), 443, null, postData.toString(), HttpsRequest2.singletonHeader("Referer",referer));
            r.doRequest2();
            return new AuthnetResponse(r.getResponseBody().toString());
        } catch (Exception exception) {
            System.out.println(exception);
            // Failures while sending or reading also produce a result-code-3 response instead of
            // propagating.
            return new AuthnetResponse("3,0,-1,Exception thrown"
                    + exception.getMessage() + ",0,0,0");
        }
    }

    /**
     * @return the bank account type; defaults to "CHECKING" when none is set
     */
    protected String requestMethod() {
        // An empty customer country value gives "CHECKING". "COMPANY" or "BUSINESSCHECKING" in any
        // case gives "BUSINESSCHECKING". Anything else is returned unchanged, so "savings" stays
        // lower-case.
        final String ct = getCustomerCountry();
        if (isEmpty(ct)) {
            return "CHECKING";
        } else if (ct.equalsIgnoreCase("COMPANY") || ct.equalsIgnoreCase("BUSINESSCHECKING")) {
            return "BUSINESSCHECKING";
        } else {
            return ct;
        }
    }

    public GatewayResponseBase buildRequest() {
      // Serves as the generic gateway entry point; the AuthnetResponse is returned as its
      // GatewayResponseBase supertype.
      return submitTransaction(); 
    }

    private final void printClassPath() {
      String cp = System.getProperty("java.class.path");
      StringTokenizer tk = new StringTokenizer(cp, ":");
      while (tk.hasMoreTokens()) {
         System.out.println(tk.nextToken());
      }
    }

    /** human-readable description of this plugin */
    public String toString() {
       return "Authnet";
    }

   /** @return true if this is a valid state code */
   private boolean isValidState(String state) {
      // The match is a substring search for the upper-cased code followed by ":", so "ca" is
      // accepted as "CA". The caller in this class passes either two characters or "*".
      if (state == null) return false;
      state = state.toUpperCase();
      final String validStates="AL:AK:AS:AZ:AR:CA:CO:CT:DE:DC:FM:FL:GA:GU:HI:ID:IL:IN:IA:"
            +"KS:KY:LA:ME:MH:MD:MA:MI:MN:MS:MO:MT:NE:NV:NH:NJ:NM:NY:NC:ND:MP:OH:OK:OR:PW:PA:PR:"
            +"RI:SC:SD:TN:TX:UT:VT:VI:VA:WA:WV:WI:WY:"
            +"AE:AA:AE:AE:AE:AP:";
            
      return validStates.indexOf(state+":") != -1;

   }
}
// end of AuthnetGateway2.java
