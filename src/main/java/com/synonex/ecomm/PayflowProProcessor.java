/*
 * Builds an ampersand-joined NAME=value request from the inherited gateway record fields, submits
 * it through PFProAPI, and returns a parsed VerisignResponse. sendTransaction drives the whole
 * path. It locates the certs directory, has fixCertFile rewrite the first cert file once per
 * process, resets requestBuffer, and fills it through appendParam and encodeParam. It then reads
 * the proxy settings, opens a context, submits, and destroys the context in finally whenever api
 * exists. requestBuffer and api are instance state shared by these methods, so appendParam only
 * works after sendTransaction has created the buffer. Any exception inside sendTransaction becomes
 * a response with result code 3 rather than being thrown.
 */
package com.synonex.ecomm;

import com.Fentelor.payment.PFProAPI;
import com.synonex.fm.FMPluginBroker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Properties;

/**
 * Verisign PayFlow Pro Support
 */
@SuppressWarnings("deprecation")
public class PayflowProProcessor extends AbstractGateway {

    /**
     * Host names chosen in sendTransaction by isTestMode(); the request always goes to port 443.
     */
    final String testHost = "test-payflow.verisign.com";
    final String liveHost = "payflow.verisign.com";
    final int port = 443;

    protected URL url;
    /**
     * Replaced by a new empty buffer at the start of each sendTransaction call, so fields from an
     * earlier request never carry over; appendParam writes into it and would throw a
     * NullPointerException if called before the first sendTransaction.
     */
    protected StringBuffer requestBuffer = null;
    /**
     * Created in the constructor, or in sendTransaction if the constructor failed; the same
     * instance is reused across transactions, with a context opened and destroyed per call.
     */
    protected PFProAPI api = null;

    //------------------------------------------------------------

    private static boolean certsFixed = false;

    /**
     * A creation failure is only printed and leaves api null; sendTransaction then tries to create
     * it again and, if that also throws, reports the error through its response.
     */
    public PayflowProProcessor() {
        try {
            // this can be done statically to the class...
            api = new PFProAPI();
            FMPluginBroker.debug(this, "Using PayFlow Pro API Version: "+api.Version());
        }
        catch (Exception ex) {
            System.out.println("Error creating Verisign Context during initialization: "+ex.getMessage());
        }
    } // End Constructor

    /**
     * Null or empty values are skipped entirely, so callers may pass optional fields unchecked.
     * format=true prefixes '&', so only the first parameter passes false. Debug output masks the
     * PWD, ACCT, CVV2, SS and MICR values.
     */
    private void appendParam(String tag, String value, boolean format) {
        String tagAndValue = "";
        if ((value != null) && !value.equals("")) {
            // The value goes through encodeParam first, so a value containing '&' or '=' gets a
            // length suffix on its tag before being appended.
            tagAndValue = encodeParam(tag, value);
            requestBuffer.append((format ? "&" : "") + tagAndValue);

            try {
                // Logging has its own try, so a debug failure is printed but never undoes the
                // parameter, which is already in requestBuffer at this point.
                if (FMPluginBroker._debug) {
                    if (tag.equals("PWD")) {
                        FMPluginBroker.debug(this, "Verisign30 Param: PWD=XXXXX");
                    }
                    else if (tag.equals("ACCT") || tag.equals("CVV2") || tag.equals("SS") || tag.equals("MICR")) {
                        FMPluginBroker.debug(this, "Verisign30 Param: "+tag+"=XXXXX");
                    }
                    else {
                        FMPluginBroker.debug(this, "Verisign30 Param: "+tagAndValue);
                    }
                }
            }
            catch (Exception ex) {
                System.out.println("AddReqParam@Verisign30 Module: "+ex.getMessage());
            }
        }
    } // End AppendParam

    /**
     * Encode the parameter
     *
     */
    private String encodeParam(String tag, String value) {
        String tagAndValue = "";
        // Null gives an empty string; appendParam never reaches here with null, since it filters
        // out null and empty values first.
        if (value == null) {
            return "";
        }
        // The length tag lets the receiver read a value that contains the separators: for tag
        // STREET and value "A&B St", len is 6 and the result is "STREET[6]=A&B St"; a value
        // without '&' or '=' yields plain "TAG=value".
        if ((value.indexOf('&') >= 0) || (value.indexOf('=') >= 0)) {
            // we have to encode this value with a length parameter
            int len = value.length();
            tag = tag + "[" + len + "]";
        }
        tagAndValue = tag + "=" + value;
        return tagAndValue;
    } // EndEncodeParam()

    /**
     * Delegates to sendTransaction, so the returned response is always a VerisignResponse.
     */
    public GatewayResponseBase buildRequest() {
        return sendTransaction();
    }

    /**
     * Convert the referenced Processor's transactionType constant string
     * to the 1 character specifying the kind of charge being made with this
     * request
     *
     * @return the 1 character specifying the kind of charge being made with
     *         this request
     *
     * @throws ProcessingException  if the Processor's transactionType is
     *                              invalid for a PayFlow request.
     */
    private String transactionCode() throws ProcessingException {

        // A null type is treated as AUTH_CAPTURE and yields "S"; comparisons ignore case, so
        // "void" gives "V". Any other string throws, which sendTransaction turns into an error
        // response with result code 3.
        String type = getTransactionType();
        if ( (type == null) ||
             type.equalsIgnoreCase("AUTH_CAPTURE") ) {
            return "S";   // "S" for SALE (Credit)
        }
        else if (type.equalsIgnoreCase("VOID")) {
            return "V";
        }
        else if (type.equalsIgnoreCase("AUTH_ONLY")) {
            return "A";
        }
        else if (type.equalsIgnoreCase("CREDIT")) {
            return "C";
        }
        else if (type.equalsIgnoreCase("CAPTURE_ONLY")) {
            return "F";
        }
        else if (type.equalsIgnoreCase("PRIOR_AUTH_CAPTURE")) {
            return "D";
        }
        else {
            throw new ProcessingException("Invalid Sale Type for " +
                "PayFlow Pro Payment Network {" + type +
                 "}; please use one of: " + "AUTH_CAPTURE" + ", " + "VOID" +
                 ", " + "PRIOR_AUTH_CAPTURE" + ", " + "CREDIT" + ", " +
                 "AUTH_ONLY");
        }
    } // EndTransactionCode()


    /**
     * Initializes the API context, reads the proxy settings from the
     * CCAuthorize.properties file and submits the transaction.
     * Proxy properties:
     *   verisign.proxyAddress // empty if no proxy
     *   verisign.proxyPort
     *   verisign.proxyLogin
     *   verisign.proxyPassword
     *
     * @return VerisignResponse object containing the response from the network
     */
    public VerisignResponse sendTransaction() {
        // Created before the try so that both the parsed reply and the error path fill and return
        // the same object.
        VerisignResponse response = new VerisignResponse();

        try {
            // Start by checking if this has been set globally
            if (api == null) {
                api = new PFProAPI();
            }
            // look for the JavaCompanion system property, else use the preferences directory
            File certsDir;
            String certsDirStr = null;

            // The JavaCompanion.dir system property, when set, overrides the preferences
            // directory; either way the certs subfolder beneath it is used.
            certsDirStr = System.getProperty("JavaCompanion.dir");
            if (certsDirStr == null) {
                certsDir = FMPluginBroker.getPreferencesDir();
            }
            else {
                certsDir = new File(certsDirStr);
            }
            certsDir = new File(certsDir, "certs");
            // A missing certs folder aborts before any request is built; fixCertFile runs before
            // SetCertPath so the library is pointed at the folder only after the rewrite.
            if (certsDir.exists() && certsDir.isDirectory()) {
                fixCertFile(certsDir);
                api.SetCertPath(certsDir.getAbsolutePath());
                FMPluginBroker.debug(this, "Verisign3.0 Certs dir: "+certsDir.getAbsolutePath());
            }
            else {
                throw new ProcessingException("Missing 'certs' directory. Verisign PayFlow Pro 3.0 requires "+
                                      "a certs directory with a specific file in it. This directory must be "+
                                      "placed into the 'FileMaker Java Extensions' directory within your FileMaker directory");
            }
            certsDir = null;

            // Cleared here, before any appendParam call, so this request starts from an empty
            // string.
            requestBuffer = new StringBuffer();

            FMPluginBroker.debug(this, "Starting Versign Transaction");

            // VERISIGN TENDER INTERPRETATION:
            // 'A' = ACH
            // 'C' = Credit Card
            // 'K' = Telecheck
            String tender = "C"; //default, Credit Card
            // Tender defaults to C. An ECHECK payment method in any case selects K and ACH selects
            // A, while any other value, or null, keeps C. The tender also decides below whether
            // the check fields are sent.
            String prop = getPaymentMethod();
            if (prop != null) {
                FMPluginBroker.debug(this, "PAYMENT METHOD = "+prop);
                if (getPaymentMethod().equalsIgnoreCase("ECHECK")) {
                    tender = "K";
                }
                else if (getPaymentMethod().equalsIgnoreCase("ACH")) {
                    tender = "A";
                }
            }

            // USER is the only call with format=false, so it is the one field not prefixed with
            // '&'; USER and VENDOR both take the serial number.
            appendParam("USER", getSerialNumber(), false);
            appendParam("VENDOR", getSerialNumber(), true);
            appendParam("PWD", getLicenseKey(), true);
            appendParam("AMT", getAmount(), true);

            // translate transactionType to PayFlow specific
            appendParam("TRXTYPE", transactionCode(), true);

            appendParam("TENDER", tender, true);

            // When region holds swipe data it replaces ACCT and EXPDATE. It is appended directly
            // rather than through appendParam, so it always carries a length tag computed on the
            // trimmed text and is not written to the debug log: a trimmed value "abc=def" gives
            // "&SWIPE[7]=abc=def".
            if (!isEmpty(getRegion())) {
                // pass magstripe instead of other CC info
                int mslen = getRegion().trim().length();
                requestBuffer.append("&SWIPE["+mslen+"]="+getRegion().trim());
            }
            else {
                appendParam("ACCT", getCardNumber(), true);
                appendParam("EXPDATE", getExpirationDate(), true);
            }

            // add in other, non-unique params
            appendParam("ORIGID", getOriginalTransactionId(), true);

            // All of these are optional: appendParam drops any that are null or empty, so the
            // request carries only fields that have values.
            appendParam("INVNUM", getInvoiceNumber(), true);
            appendParam("CUSTCODE", getShippingName(), true);
            appendParam("FIRSTNAME", getFirstName(), true);
            appendParam("LASTNAME", getLastName(), true);
            appendParam("COMMENT1", getComment(), true);
            appendParam("STREET", getAddress(), true);
            appendParam("EMAIL", getEmail(), true);
            appendParam("CITY", getCity(), true);
            appendParam("STATE", getState(), true);
            appendParam("ZIP", getZipCode(), true);
            appendParam("CVV2", getCvv(), true);

            // Optional parameters
            if (!isEmpty(getMerchantNote())) {
                appendParam("TAXEXEMPT", getMerchantNote(), true);
            }
            if (!isEmpty(getMiddleName())) {
                appendParam("FREIGHTAMT", getMiddleName(), true);
            }
            if (!isEmpty(getShippingCountry())) {
                appendParam("TAXAMT", getShippingCountry(), true);
            }
            if (!isEmpty(getFax())) {
                appendParam("PONUM", getFax(), true);
            }

            // Partner Identifier
            String partner = getBillingNote();
            // A null or empty billing note falls back to the fixed default partner value, so
            // PARTNER is always sent.
            if ((partner == null) || (partner.length() == 0)) {
                partner = "VeriSign";
            }
            appendParam("PARTNER", partner, true);

            // CAPTURE_ONLY sends the prior authorization code, read from getTaxAmount, and skips
            // the check fields even for a non-card tender; otherwise a K or A tender adds the
            // account, account type, identity and MICR fields.
            if (getTransactionType().equalsIgnoreCase("CAPTURE_ONLY")) {
                appendParam("AUTHCODE", getTaxAmount(), true);
            }
            else if (!tender.equals("C")) {
                //--------------------------------------------------------------
                // If ECHECK, add in additional params...

                //--------------------------------
                // required elements for eChecks
                appendParam("ACCT", memo, true);
                if (shippingAmount != null) {
                    // The account type is S only for SAVINGS in any case; any other non-null value
                    // sends C, and a null value omits ACCTTYPE.
                    appendParam("ACCTTYPE", (shippingAmount.equalsIgnoreCase("SAVINGS")) ? "S" : "C", true);
                }
                String cardHolderName = getCardholderName();

                // Without a cardholder name, NAME is built from the firstName and lastName fields
                // joined by a space.
                if (cardHolderName == null) {
                    cardHolderName = firstName + " " + lastName;
                }

                appendParam("NAME", cardHolderName, true);
                appendParam("DOB", getPrefix(), true);
                appendParam("SS", getBillingPhone(), true);
                appendParam("DL", getTip(), true);
                appendParam("CHKTYPE", getCustomerCountry(), true);
                String micr = getBillingName();
                // A null or empty billing name makes MICR the concatenation of customerReference,
                // memo and the order description, each null treated as empty: "12", "345" and "6"
                // give "123456".
                if ((micr == null) || (micr.equals(""))) {
                    // build it from the reference, account and check number
                    String mMemo = memo != null ? memo : "";
                    String mRef = customerReference != null ? customerReference : "";
                    String mOrderDesc = getOrderDescription();
                    if (mOrderDesc == null) {
                        mOrderDesc = "";
                    }
                    micr = mRef + mMemo + mOrderDesc;
                }
                appendParam("MICR", micr, true);
                // The order description is sent again on its own as CHKNUM.
                appendParam("CHKNUM", getOrderDescription(), true);
            }

            //--------------------------------------------

            String host = isTestMode() ? testHost : liveHost;
            int    port = 443;

            // These defaults describe no proxy: an empty address and port 0 are what CreateContext
            // receives when the properties are absent.
            String proxyAddress = "";
            int proxyPort = 0;
            String proxyLogon = "";
            String proxyPassword = "";

            Properties props = FMPluginBroker.JCGetProperties("CCAuthorize.properties");

            // Property reading has its own catch, so a bad value is only logged. If
            // verisign.proxyPort is "abc", parseInt throws after proxyAddress was read, so the
            // address is kept while the port stays 0 and the login and password stay empty. A null
            // props object leaves every default in place.
            try {
                proxyAddress = props.getProperty("verisign.proxyAddress", "");
                proxyPort    = Integer.parseInt(props.getProperty("verisign.proxyPort","0"));
                proxyLogon   = props.getProperty("verisign.proxyLogin", "");
                proxyPassword= props.getProperty("verisign.proxyPassword", "");

                FMPluginBroker.debug(this, "Proxy: "+proxyAddress);
            }
            catch (Exception ex) {
                FMPluginBroker.debug(this, "Error retrieving Verisign proxy server info: "+ex.getMessage());
            }

            FMPluginBroker.debug(this, "Contacting Verisign Network... "+
                                  host + ":" + port + "; Timeout = "+getProtocolVersion());

            // The protocol version value is passed as the timeout through new Integer, so a
            // non-numeric value throws NumberFormatException and ends in an error response.
            api.CreateContext(host, port, new Integer(getProtocolVersion()),
                         proxyAddress, proxyPort, proxyLogon, proxyPassword);

            // The whole buffer is sent as one string, and the returned string is handed unchanged
            // to parseResponse.
            String constructedResult = api.SubmitTransaction( requestBuffer.toString() );

            FMPluginBroker.debug(this, "Verisign Response: "+(constructedResult == null ? "<missing>" : constructedResult) );

            // Parse the response
            response.parseResponse(constructedResult);
        }
        catch (Exception ex) {
            // Any exception from setup, field building or submission lands here and is reported as
            // result code 3 with the message prefixed by "Error: ", so callers get a response
            // instead of an exception.
            ex.printStackTrace();
            response.setResultCode(3);
            response.setResponse("Error: " + ex.getMessage());
        }
        finally {
            // Runs on both success and failure, so the context is released even when submission
            // throws.
            if (api != null) {
                api.DestroyContext();
            }
        }
        return response;
    }

    /*
    * Rewrites the first file in the certs directory with '\n' line endings
    * before it is used; runs once per process.
    */
    private void fixCertFile(File certsDir) throws ProcessingException {

        String backupFile = "tempCertFile";
        File fbackupFile = null;
        try {
            // The static flag is set only after a successful rewrite, so the file is rewritten
            // once per process and a failed attempt is retried on the next transaction.
            if (!certsFixed) {
                FMPluginBroker.debug(this, "Fixing Verisign3.0 Cert file...");
                // Only the first name from File.list is used; File.list does not specify an order,
                // so with several entries the chosen file can vary. An empty folder throws.
                String[] files = certsDir.list();
                if (files.length < 1) {
                    throw new ProcessingException("Missing Verisign3.0 cert file.");
                }
                File certFile = new File(certsDir, files[0]);
                fbackupFile = new File(certsDir, backupFile);
                if (fbackupFile.exists() && !fbackupFile.isDirectory()) {
                    fbackupFile.delete();
                }
                // open file, copy each line to backup with '\n' line endings
                BufferedReader ins = new BufferedReader(new FileReader(certFile));
                PrintWriter outs = new PrintWriter(new FileWriter(fbackupFile));
                String line;
                // readLine strips any line terminator, whether \r\n, \r or \n, and each line is
                // written back with '\n', including the last.
                while ( (line = ins.readLine()) != null) {
                    outs.print(line+"\n");
                }
                outs.flush();
                outs.close();
                ins.close();

                // The original is deleted only after both streams are closed, and the temp file is
                // then renamed over it.
                certFile.delete();
                fbackupFile.renameTo(certFile);
                certsFixed = true;
            }
        }
        catch (Exception ex) {
            System.out.println("Error while attempting to 'fix' Verisign3.0 cert file. "+ex.getMessage());
            // Any failure is printed and rethrown as ProcessingException with the same message,
            // which sendTransaction converts to result code 3; certsFixed stays false.
            throw new ProcessingException(ex.getMessage());
        }
        finally {
            try {
                // Removes the temp file whenever it still exists, for example after a failed copy
                // or an unsuccessful rename; errors here are ignored so they cannot replace the
                // outcome of the try block.
                fbackupFile = new File(certsDir, backupFile);
                if (fbackupFile.exists() && !fbackupFile.isDirectory()) {
                    fbackupFile.delete();
                }
            }
            catch (Exception ex2) {
                // forget it
            }
        }
    }

    public String toString() {
        return "Verisign";
    }


}
