package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;
import com.synonex.utils.SimpleStringMatcher;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import lp.order.LPOrderFactory;
import lp.order.LPOrderPart;
import lp.txn.JLinkPointTransaction;

/**
* PaymentGateway class for LinkPoint over an SSL connection. This
* class requires a .p12 cert file placed in the plugin preferences
* directory. Name the file {login}.p12
*/
public class LinkPoint30Gateway extends PaymentGateway
{
    /** LinkPoint test server hostname. */
    final String test_hostname = "staging.linkpt.net";

    /** LinkPoint live server hostname. */
    final String live_hostname = "secure.linkpt.net";

    /** Post path. */
    static final String gateway_path = "";

    /** SSL socket port. */
    static final int port_number = 1129;

    /** Response from LinkPoint server. */
    String sResponse = "";

    /**
    * Create and send the transaction.
    * @return PaymentResponse
    */
    public PaymentResponse sendTransaction()
    {
        debug("sendTransaction", "Creating LinkPoint Transaction", false);
        // Always returns a response. authorize turns every failure into an r_error response
        // instead of throwing.
        return authorize();
    }

    /**
    * Build the LinkPoint order XML, send it and wrap the result.
    */
    public LinkPoint30Response authorize()
    {
        try
        {
            // create transaction entity
            JLinkPointTransaction lpTxn = new JLinkPointTransaction();

            // file handle to cert file ({login}.p12)
            File certFile = null;

            String sMerchantId = null;
            String sPassword = null;

            // set user ID (merchant ID). if null or zero-length string, fail
            try
            {
                sMerchantId = getLogin();
                // The login also names the cert file, so it must be present before the file is
                // looked up.
                this.requireStringValue(sMerchantId, "LOGIN (user ID)");

                // get the merchant's config file. this must be in the Preferences folder
                // and be named with their login and the extension .p12.
                certFile = getMerchantFileLocation(sMerchantId);

            }
            // cert file is not found, or it could not be read.
            catch(LinkPointException cex)
            {
                // A missing or unreadable cert file ends the call here with an error response, and
                // nothing is sent.
                return makeErrorResponse(cex.getMessage());
            }

            // set password
            sPassword = getPassword();

            // set fields
            lpTxn.setClientCertificatePath(certFile.getCanonicalPath());
            lpTxn.setPassword(sPassword);

            // get appropriate hostname
            String sHostname = sendTestRequest() ? test_hostname : live_hostname;
            // Both hosts use the same port. Only the hostname depends on test mode.
            debug(this, "Host: " + sHostname + ":" + port_number);

            // xml message consists of parts:
            // order | orderoptions | merchantinfo | transactiondetails | billing | creditcard | payment | notes
            lpTxn.setHost(sHostname);
            lpTxn.setPort(port_number);

            // create <order> part
            LPOrderPart orderPart = LPOrderFactory.createOrderPart("order");

            // one part is filled, added and cleared for each section
            LPOrderPart subPart = LPOrderFactory.createOrderPart();

            // fill <orderoptions> part
            subPart.put("ordertype", translateChargeType());

            // if extra parameter: test_result is set, use value.
            if(! isNullOrZeroLengthString(getExtraParameter("test_result")))
            {
                // Only sent when test_result is non-empty, so normal requests carry no result
                // element.
                subPart.put("result", getExtraParameter("test_result"));
            }

            // add order options to message
            orderPart.addPart("orderoptions", subPart);
            // Each section reuses subPart, so it must be cleared after adding or its fields carry
            // into the next section.
            subPart.clear();

            // fill <merchantinfo> part
            String sConfigFile = getExtraParameter("storename");
            // The storename extra parameter takes precedence over the merchant ID.
            if(isNullOrZeroLengthString(sConfigFile))
                sConfigFile = getMerchantID();

            // set configfile to merchant ID. if null or zero-length, fail.
            if(isNullOrZeroLengthString(sConfigFile))
                this.requireStringValue(sConfigFile, "MERCHANT_ID (store name)");

            subPart.put("configfile", sConfigFile);

            // add merchant part to message
            orderPart.addPart("merchantinfo", subPart);
            subPart.clear();

            // fill <transactiondetails> part
            String refNumber = null;

            // send only if transaction is capture only, and prior bank auth code is not empty
            if(! this.isNullOrZeroLengthString(getBankAuthorizationCode()) &&
                this.getType().equalsIgnoreCase("CAPTURE_ONLY"))
            {
                // For example, a bank auth code of "123456" is sent as reference_number
                // "NEW123456".
                refNumber = "NEW" + this.getBankAuthorizationCode();
                subPart.put("reference_number", refNumber);
            }

            // transaction origin is always ECI
            subPart.put("transactionorigin", "ECI");

            // purchase order number
            subPart.put("ponumber", this.getPONum());

            // invoice number
            subPart.put("oid", this.getInvoiceNum());

            // set taxexempt to Y or N
            if(! isNullOrZeroLengthString(getTaxExempt()))
            {
                getTaxExempt();
                // Only a non-empty value sends taxexempt; otherwise the element is left out.
                subPart.put("taxexempt", parseBool(getTaxExempt()) ? "Y" : "N");
            }


            // default is "unspecified"
            subPart.put("terminaltype", "UNSPECIFIED");

            // parameter used to match to TIMESTAMP element
            String timestamp = getExtraParameter("timestamp");

            // tdate is sent only when the caller supplies a timestamp extra parameter.
            if(! isNullOrZeroLengthString(timestamp))
                subPart.put("tdate", timestamp);

            // add transaction part to main order part
            orderPart.addPart("transactiondetails", subPart);
            subPart.clear();

            // fill <billing> part
            subPart.put("zip", this.getZIP());

            // name on account wins over first and last name
            String userName = this.getFirstName() + " " + this.getLastName();
            // A non-empty name on account replaces the built "first last" name entirely.
            if(! isNullOrZeroLengthString(this.getNameOnAccount()))
                userName = this.getNameOnAccount();

            subPart.put("name", userName);

            String company = "";
            // add company only if not empty
            if(! isNullOrZeroLengthString(this.getCompany()))
            {
                company = this.getCompany();
                // convert '&' to string 'and'.
                SimpleStringMatcher strTools = new SimpleStringMatcher();
                if(company.indexOf('&') != -1)
                {
                    // Every '&' is replaced, so "Ace & Co" is sent as "Ace and Co".
                    company = strTools.substitute(company, "&", "and", -1);
                }
                subPart.put("company", company);
            }

            // add address only if not empty
            String address = this.getAddress();
            if(! isNullOrZeroLengthString(address))
                subPart.put("address1", address);

            // if a field named addrnum has been sent, use it.
            // otherwise, if the address has a space in it, the first part
            // is taken as the address number.
            String addrNum = getExtraParameter("addrnum");
            // An explicit addrnum extra parameter always wins over one parsed from the address.
            if(isNullOrZeroLengthString(addrNum))
            {
                try
                {
                    if(! isNullOrZeroLengthString(address))
                    {
                        // if space exists in the address, use the first part.
                        int space = address.indexOf(' ');
                        // Requires space > 0, so an address starting with a space yields no
                        // number. "123 Main St" gives "123".
                        if(space > 0)
                        {
                            addrNum = address.substring(0, space);
                            debug("Authorize()", "Sending Extracted ADDRNUM as [" + addrNum + "]", false);
                        }

                    }
                }
                catch(Exception e)
                {
                    return makeErrorResponse("Error parsing street address: " + e.getMessage());
                }
            }

            // if addrNum is not empty (either sent or parsed)
            if(! isNullOrZeroLengthString(addrNum))
            {
                // Trimmed here, so a sent addrnum with surrounding spaces is cleaned before use.
                subPart.put("addrnum", addrNum.trim());
            }

            subPart.put("city", this.getCity());
            subPart.put("state", this.getState_2());
            subPart.put("country", this.getCountry());
            subPart.put("phone", this.getPhone());
            subPart.put("email", this.getEmail());

            // add billing info to main order part.
            orderPart.addPart("billing", subPart);
            subPart.clear();

            // fill <creditcard> part
            // swipe data is used first, then track 1, then track 2
            String trackData = null;

            // Precedence is swipe string, then track 1, then track 2. Only the first non-empty one
            // is sent.
            if(! isNullOrZeroLengthString(this.getSwipeString()))
            {
                debug("PAYMENT ENTITY", "Passing swipe string", false);
                trackData = this.getSwipeString();
            }
            else if(! isNullOrZeroLengthString(this.getTrack1()))
            {
                debug("PAYMENT ENTITY", "Passing Track 1 string", false);
                trackData = this.getTrack1();
            }
            else if(! isNullOrZeroLengthString(this.getTrack2()))
            {
                debug("PAYMENT ENTITY", "Passing Track 2 string", false);
                trackData = this.getTrack2();
            }

            // if track is null, then this is a normal account.
            if(trackData == null)
            {
                // set tags for credit card number, month and year
                subPart.put("cardnumber", this.getCC());
                // Card number and expiry are sent only when there is no track data. With track
                // data, only the track is sent.
                subPart.put("cardexpmonth", monthFromDate(this.getExp()));
                // Keeps the year string from index 2 on, so a four-digit year becomes its last two
                // digits.
                subPart.put("cardexpyear", yearFromDate(this.getExp()).substring(2));
            }

            // if we have a track data value, pass it to LinkPoint.
            if(trackData != null)
                subPart.put("track", trackData);

            // send the card verification number if not empty
            if(! isNullOrZeroLengthString(getCardVerificationValue()))
            {
                subPart.put("cvmvalue", getCardVerificationValue());
                subPart.put("cvmindicator", "provided");
            }
            else
            {
                // The indicator is always sent, either "provided" or "not_provided".
                subPart.put("cvmindicator", "not_provided");
            }

            // add credit card to main order
            orderPart.addPart("creditcard", subPart);
            subPart.clear();

            // fill <payment> part
            String sTax = this.getTax();
            String sAmount = this.getAmount();

            // we need a valid amount. this is a minimum requirement.
            this.requireStringValue(sAmount, "Amount");

            // Freight and tax default to "0.0" so the subtotal can still be computed when they are
            // absent.
            String sFreight = this.getFreight();
            if(isNullOrZeroLengthString(sFreight))
                 sFreight = "0.0";

            if(isNullOrZeroLengthString(sTax))
                sTax = "0.0";

            subPart.put("tax", sTax);
            subPart.put("shipping", sFreight);
            // Subtotal is (amount - tax - shipping)
            try
            {
                BigDecimal dTax = new BigDecimal(sTax.trim());
                BigDecimal dTotal = new BigDecimal(sAmount.trim());
                BigDecimal dShip = new BigDecimal(sFreight.trim());

                // For example, amount 10.50, tax 0.50 and freight 2.00 give a subtotal of "8.00".
                BigDecimal dSubtotal = dTotal.subtract(dTax).subtract(dShip);
                String sSubtotal = dSubtotal.toPlainString();

                subPart.put("subtotal", sSubtotal);
            }
            catch(java.lang.NumberFormatException nfe)
            {
                // A non-numeric amount, tax or freight only drops the subtotal element. The order
                // is still sent.
                debug("SUBTOTAL CALC", "error calculating subtotal: " + nfe.getMessage(), false);
            }

            // The amount is sent as given and untrimmed, while the subtotal used a trimmed copy.
            subPart.put("chargetotal", sAmount);

            orderPart.addPart("payment", subPart);
            subPart.clear();

            // fill <notes> part
            subPart.put("comments", this.getDescription());

            orderPart.addPart("notes", subPart);

            // log and send...
            try
            {
                // Only a placeholder is logged because the order XML holds the card number or
                // track data.
                debug("SENDING TXN: ", "order XML withheld (contains card data)", false);
                try
                {
                    sResponse = lpTxn.send(orderPart.toXML());
                    LinkPoint30Response response = new LinkPoint30Response(sResponse);
                    return response;
                }
                catch(java.io.IOException ioe)
                {
                    ioe.printStackTrace();
                    // Rethrown so the catch below turns it into an error response that carries
                    // this hint.
                    throw new Exception("IO Error, possibly a problem with config (.p12) file: " + ioe.getMessage());
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                return makeErrorResponse(e.toString());
            }
        }
        catch(MissingValueException mve)
        {
            return makeErrorResponse("Missing Parameter: " + mve.getMessage());
        }
        catch(Exception e)
        {
            // log to console on error
            this.debug("LinkPoint:authorize", e.getMessage(), true);
            return makeErrorResponse(e.getMessage());
        }
    }

    /**
    * Wrap an error message in an r_error element and build a response from it.
    */
    private LinkPoint30Response makeErrorResponse(String error)
    {
        // Wrapped so that LinkPoint30Response.parse reads it from r_error. With no r_approved, the
        // result code becomes 3.
        sResponse = "<r_error>" + error + "</r_error>";
        return new LinkPoint30Response(sResponse);
    }

    /**
    * Translate transaction types to LinkPoint order types.
    */
    private String translateChargeType()
    {
        // Matching is case-sensitive, and any unlisted type is sent as SALE. PRIOR_AUTH_CAPTURE
        // and CAPTURE_ONLY both become POSTAUTH.
        String chargeType = getType();

        // default to SALE, preauth to PREAUTH, credits are CREDIT.
        if(chargeType.equals("AUTH_ONLY"))
            return "PREAUTH";
        else if(chargeType.equals("CREDIT"))
            return "CREDIT";
        else if(chargeType.equals("PRIOR_AUTH_CAPTURE"))
            return "POSTAUTH";
        else if(chargeType.equals("CAPTURE_ONLY"))
            return "POSTAUTH";
        else if(chargeType.equals("VOID"))
            return "VOID";
        else
            return "SALE";
    }

    /**
    * Locate the readable {login}.p12 cert file in the preferences directory.
    */
    private File getMerchantFileLocation(String sMerchantId) throws LinkPointException
    {
        String certFileName = "";
        // filename is in format: {login}.p12
        String filePath = "";
        File certFile = null;

        // The cert is looked up in the plugin preferences directory. Login "store1" looks for
        // "store1.p12" there.
        File prefsDir = FMPluginBroker.getPreferencesDir();
        // create our cert filename
        certFileName = sMerchantId + ".p12";

        // get cert file in plugin Preferences directory
        certFile = new File(prefsDir, certFileName);

        // if file does not exist, fail
        if(! certFile.exists())
        {
            String msg = "LinkPoint key file not found (using name: " + certFileName + ")";
            System.out.println(msg);
            // Also printed to the console, because the caller only passes the message back in the
            // response.
            throw new LinkPointException(msg);
        }

        // if cert file cannot be read, fail
        if(! certFile.canRead())
        {
            // Existence is checked first, so this message appears only for a file that exists but
            // cannot be read.
            String msg = "LinkPoint30 key file cannot be read (using name: "
                            + certFileName
                            + "). Check file permissions.";
            System.out.println(msg);
            throw new LinkPointException(msg);
        }

        try
        {
            // Resolving the path here turns an IO failure into a LinkPointException, which
            // authorize reports as an error response.
            filePath = certFile.getCanonicalPath();
            debug("getMerchantFile", "Filepath: " + filePath, false);

        }
        catch(IOException ioe)
        {
            debug("getMerchantFileLocation", ioe.getMessage(), true);
            throw new LinkPointException(ioe.getMessage());
        }

    return certFile;
    }

    /**
    * Write to the console, or to the plugin debug log when debugging is on.
    */
    private void debug(String src, String msg, boolean isConsole)
    {
        // Any failure while logging is swallowed so that logging cannot abort a transaction.
        try
        {
            // Console output ignores the debug flag. The plugin log is written only when
            // FMPluginBroker._debug is set.
            if(isConsole)
                System.out.println(msg + " @ " + src);
            else
            {
                if(FMPluginBroker._debug)
                    FMPluginBroker.debug(this, msg + " @ " + src);
            }
        }
        catch(Exception e){}
    }

    /**
    * Overridden toString method.
    */
    public String toString()
    {
        return "LinkPoint30";
    }
}
