/*
 * Turns the raw reply string that VerisignGateway30.authorize stores through
 * setNativeResponseObject into the generic PaymentResponse fields. parse splits that string into
 * the responses table and reads RESULT. It then maps RESULT onto the response codes also used by
 * authorize: 1 approved, 2 declined, 3 error. Negative results get their text from RESPMSG or the
 * static ResponseCodes table. Non-negative results also fill in the transaction id, bank approval
 * code, AVS and CVV2 data. The raw string has to be set before parse runs; otherwise parse records
 * a missing-response error.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.util.Hashtable;
import java.util.Properties;

/****************************************************************
 * This class is a response object from the Verisign PayFlow Pro API Module.
 *<p>
 * Overview:<br>
 * <ul>
 * <li>Returned when a transaction is executed.</li>
 * <li>parse method must be implemented to parse out actual returned values</li>
 * <li>base Class method setNativeResponseObject will hold the String response
 * from the host, before parsing</li>
 * <li>debug method will dump data out to system log for debugging purposes.</li>
 * </ul>
 ***************************************************************/
public class VerisignResponse30 extends PaymentResponse
{

    /**
     * Maps result codes, kept as decimal strings, to readable messages; parse looks them up with
     * String.valueOf of the integer result, so a RESULT of -12 finds the "-12" entry.
     */
    static Properties ResponseCodes = new Properties ();

    //need to add more codes here, and actual translated values
    int transactionResult = 0;
    /**
     * Filled by parse with the name/value pairs of the reply, for example RESULT, RESPMSG, PNREF
     * and AUTHCODE; it stays unset when parse returns early for a missing reply.
     */
    Hashtable responses;

    /**
     * Runs once when the class loads, so every response instance shares one filled table.
     */
    static
  {
        // Negative keys cover connection, SSL, proxy, socket and parameter-format failures; parse
        // consults them only when RESULT is negative and the reply has no RESPMSG.
        ResponseCodes.put ("-1", "Failed to connect to host");
        ResponseCodes.put ("-2", "Failed to resolve hostname");
        ResponseCodes.put ("-5", "Failed to initialize SSL context");
        // The -6 and -7 parameter-format failures relate to the name and the [length] syntax that
        // the gateway's encodeParam writes when a value contains '&' or '='.
        ResponseCodes.put ("-6",
                     "Parameter list format error: & in name");
        ResponseCodes.put ("-7",
                     "Parameter list format error: invalid [ ] name length clause.");
        ResponseCodes.put ("-8", "SSL failed to connect to host");
        ResponseCodes.put ("-9", "SSL read failed");
        ResponseCodes.put ("-10", "SSL write failed");
        ResponseCodes.put ("-11", "Proxy authorization failed");
        ResponseCodes.put ("-12", "Timeout waiting for response");
        ResponseCodes.put ("-13", "Select failure");
        ResponseCodes.put ("-14", "Too many connections");
        ResponseCodes.put ("-15", "Failed to set socket options");
        ResponseCodes.put ("-20", "Proxy read failed");
        ResponseCodes.put ("-21", "Proxy write failed");
        ResponseCodes.put ("-22", "Failed to initialize SSL certificate");
        ResponseCodes.put ("-23", "Host address not specified");
        ResponseCodes.put ("-24", "Invalid transaction type");
        ResponseCodes.put ("-25", "Failed to create a socket");
        ResponseCodes.put ("-26", "Failed to initialize socket layer");
        ResponseCodes.put ("-27",
                     "Parameter list format error: invalid [ ] name length clause.");
        ResponseCodes.put ("-28",
                     "Parameter list format error: name.");
        ResponseCodes.put ("-29", "Failed to initialize SSL connection");
        ResponseCodes.put ("-30", "Invalid timeout value");
        ResponseCodes.put ("-31",
                     "The certificate chain did not validate, no local certificate found");
        ResponseCodes.put ("-32",
                     "The certificate chain did not validate, common name did not match URL");
        ResponseCodes.put ("-99", "Out of memory");

          // Keys of zero and above hold the host's transaction results, from approval (0) through
          // the processor-specific 1000.
          ResponseCodes.put ("0","Approved.");
          ResponseCodes.put ("1" ,"User authentication failed.");
          ResponseCodes.put ("2" ,"Invalid tender. Your merchant bank account does not support the following credit card type that was submitted.");
          ResponseCodes.put ("3" ,"Invalid transaction type. Transaction type is not appropriate for this transac-tion. For example, you cannot credit an authorization-only transaction.");
          ResponseCodes.put ("4" ,"Invalid amount.");
          ResponseCodes.put ("5" ,"Invalid merchant information. Processor does not recognize your merchant account information. Contact your bank account acquirer to resolve this prob-lem.");
          ResponseCodes.put ("7" ,"Field format error. Invalid information entered.");
          ResponseCodes.put ("8" ,"Not a transaction server.");
          ResponseCodes.put ("9" ,"Too many parameters or invalid stream.");
          ResponseCodes.put ("10" ,"Too many line items.");
          ResponseCodes.put ("11" ,"Client timeout waiting for response.");
          ResponseCodes.put ("12" ,"Declined. Please check the credit card number and transaction information to make sure they were entered correctly. If this does not resolve the problem, have the customer call the credit card issuer to resolve.");
          ResponseCodes.put ("13" ,"Referral. Transaction was declined but could be approved with a verbal authorization from the bank that issued the card. Submit a manual Voice Authorization transaction and enter the verbal auth code. 19 Original transaction ID not found. The transaction ID you entered for this transaction is not valid.");
          ResponseCodes.put ("20" ,"Cannot find the customer reference number.");
          ResponseCodes.put ("22" ,"Invalid ABA number.");
          ResponseCodes.put ("23" ,"Invalid account number. Please check credit card number and re-submit.");
          ResponseCodes.put ("24" ,"Invalid expiration date. Please check and re-submit.");
          ResponseCodes.put ("25" ,"Transaction type not mapped to this host.");
          ResponseCodes.put ("50" ,"Insufficient funds available.");
          ResponseCodes.put ("99" ,"General error.");
          ResponseCodes.put ("100" ,"Invalid transaction returned from host.");
          ResponseCodes.put ("101" ,"Timeout value too small.");
          ResponseCodes.put ("102" ,"Processor not available.");
          ResponseCodes.put ("103" ,"Error reading response from host.");
          ResponseCodes.put ("104" ,"Timeout waiting for processor response. Please try your transaction again.");
          ResponseCodes.put ("105" ,"Credit error. Please make sure you have not already credited this transaction, or that this transaction ID is for a creditable transaction. (For example, you cannot credit an authorization.)");
          ResponseCodes.put ("106" ,"Host not available.");
          ResponseCodes.put ("107" ,"Duplicate supression timeout.");
          ResponseCodes.put ("108" ,"Void error. Please make sure the transaction ID entered has not already been voided. If not, then look at the Transaction Detail screen for this transaction to see if it has settled. (The Batch field will be set to a number greater than zero if the transaction has been settled). If the transaction has already settled, your only recourse is a reversal (credit a payment or submit a payment for a credit).");
          ResponseCodes.put ("109" ,"Timout waiting for host response.");
          ResponseCodes.put ("111" ,"Capture error. Only authorization transactions can be captured.");
          ResponseCodes.put ("112" ,"Failed AVS check. Address and Zip code do not match.");
          ResponseCodes.put ("113" ,"Cannot exceed sales cap. For ACH transactions only.");
          ResponseCodes.put ("1000" ,"Generic host error. This is a generic message returned by your credit card processor. The message itself will contain more information describing the error.");
    }

    //------------------------------------------------------
    VerisignResponse30 ()
    /*
     * Constructor for this class.
     *<p>
     * <b>Environment</b><br>
     * Used by the Verisign API Module
     */
    //------------------------------------------------------
    {}

    //------------------------------------------------------
    private void debug ()
    /*
     * used for debugging. In some cases sends the raw response to the Java
     * log file
     *<p>
     * <b>Environment</b><br>
     * Internal to this class
     */
    //------------------------------------------------------
    {
        // The native object is cast to String, the type authorize stores, and is logged only when
        // one has been set.
        Object o = getNativeResponseObject();
        String raw = null;

        if (o != null)
        {
            raw = (String) o;
            FMPluginBroker.debug(this, raw);
        }
    }

    //------------------------------------------------------
    public void setTransactionResponseCode (int pCode)
    //------------------------------------------------------
    {
        // parse overwrites this value with the parsed RESULT, so a code set here lasts only until
        // the next parse.
        transactionResult = pCode;
    }

    //------------------------------------------------------
    public void parse ()
    //------------------------------------------------------
    {
        FMPluginBroker.debug (this, "Verisign Module: parsing response");

        Object o = getNativeResponseObject();
        String resp = null;

        // Without a raw reply there is nothing to split, so the response is marked as an error
        // (code 3) and parse stops before the responses table is built.
        if (o == null)
        {
            String mess = "Missing Verisign Network Response";
            super.setResponseText(mess);
            super.setResponseCode(3); // error
            System.out.println(mess);
            return;
        }
        resp = (String)o;

        //ok, parsed response, now, get the result:
        responses = parseURLArgsString (resp, false);

        //now, evaluate:
        String pre = (String) responses.get ("RESULT");
        // A RESULT that is absent or not numeric makes parseInt throw NumberFormatException, which
        // leaves parse without setting any response code.
        transactionResult = Integer.parseInt (pre);

        // The raw gateway result is kept as the reason code in both branches, so callers can still
        // see the exact value, such as -12 or 50, after it is reduced to 1, 2 or 3.
        super.setResponseReasonCode(transactionResult);

        // Negative results come from the client side or the connection rather than from a
        // processor decision, so they always end as code 3.
        if (transactionResult < 0)
        {
            //we have an error from verisign gateway.
            String errStr = (String) responses.get ("RESPMSG");
            // A message sent by the host wins; the local table is only a fallback, for example
            // "Timeout waiting for response" for -12 when RESPMSG is absent.
            if (errStr == null)
            {
                errStr = (String) ResponseCodes.get (String.valueOf (transactionResult));
            }

            // ERRMSG, when present, is appended to the text after one space.
            String errMsg = (String) responses.get ("ERRMSG");
            if (errStr != null && errMsg != null)
            {
                errStr += " " + errMsg;
            }

            // With neither RESPMSG nor a table entry, for example a result of -40, the text
            // becomes "Internal Error" and the code is printed to standard output.
            if (errStr != null)
            {
                super.setResponseCode(3); // error
                super.setResponseText(errStr);
            }
            else
            {
                System.out.println ("Verisign3.0: no result string found for response code " +
                                    transactionResult);
                super.setResponseCode(3); // error
                super.setResponseText("Internal Error");
            }
        }
        else
        {
            //parse it out:
            int subCDE = Integer.parseInt (pre);
            // subCDE is the same number as transactionResult, parsed again, and it is stored as
            // the subcode.
            super.setResponseSubcode(subCDE);

            // Worked cases: RESULT=12 (declined) or 13 (referral) gives code 2, RESULT=0 gives
            // code 1, and any other non-negative value, such as 50 or 112, gives code 3.
            if (subCDE == 12 || subCDE == 13)
            {
                super.setResponseCode(2); // declined
            }
            else if (subCDE == 0)
            {
                super.setResponseCode(1); // approved
            }
            else
            {
                super.setResponseCode(3); // error
            }

            //the AVS CDE:
            String avsadd = (String) responses.get ("AVSADDR");
            String avszip = (String) responses.get ("AVSZIP");

            // Each missing AVS part becomes "X", so the stored AVS code always has two characters;
            // for example AVSADDR=Y with no AVSZIP gives "YX".
            if (avsadd == null)
            {
                avsadd = "X";
            }

            if (avszip == null)
            {
                avszip = "X";
            }

            // For non-negative results the text comes only from RESPMSG, and it stays null if the
            // host sent none; the ResponseCodes table is not consulted here.
            super.setResponseText((String) responses.get ("RESPMSG"));
            // PNREF becomes the transaction id, the value that a later VOID or CREDIT through the
            // gateway sends as ORIGID.
            super.setTransactionId((String) responses.get ("PNREF"));
            super.setBankApprovalCode((String) responses.get ("AUTHCODE"));
            super.setAvsCode (avsadd + avszip);
            // The CVV2 extra response is stored only when the host returned CVV2MATCH, so its
            // absence means no match data was sent.
            if (responses.get ("CVV2MATCH") != null)
            {
                  super.setExtraResponse("CVV2", (String) responses.get ("CVV2MATCH"));
            }
        }
    }

    //-----------------------------------------------
    public String toString ()
    /**
     * Returns the name of this response object.
     *
     *<p>
     *<b>Environment</b><br>
     * Java
     *
     *@return a string naming this API module's response object.
     */
    //-----------------------------------------------
    {
        // This fixed name pairs with the gateway's own toString value of "Verisign".
        return "Verisign Response";
    }
}
