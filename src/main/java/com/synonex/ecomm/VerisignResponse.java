/*
 * Holds a gateway reply made of query-string pairs and maps it onto the shared response fields.
 * parseResponse only stores the raw text through setNativeResponse, so processResponse must be
 * called afterwards to parse it. processResponse reads RESULT. Negative values are protocol errors
 * whose text comes from RESPMSG or from the static errorMessages table. Zero and positive values
 * set approved, declined or error, together with the reference, approval, AVS and CVV2 data.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.util.Hashtable;
import java.util.Properties;

/**
 * <H1>Overview</H1>
 * <P>VeriSign Response object.</P>
 */


public class VerisignResponse extends GatewayResponseBase
{
    /**
     * Maps RESULT codes, keyed as strings, to readable text. It is filled once in the static
     * block, and processResponse reads it only for negative codes.
     */
    static Properties errorMessages = new Properties();
    /**
     * Holds the last parsed RESULT value; processResponse overwrites it, and setResultCode2 sets
     * it directly.
     */
    int resultCode2 = 0;
    /**
     * Parsed reply pairs; null until processResponse runs.
     */
    Hashtable responseParams;

    static
    {
              // Negative codes are connection and protocol failures, while zero and above are
              // transaction outcomes.
              errorMessages.put("-1","Failed to connect to host");
              errorMessages.put("-2","Failed to resolve hostname");

              errorMessages.put("-5","Failed to initialize SSL context");
              errorMessages.put("-6","Parameter list format error: & in name");
              errorMessages.put("-7","Parameter list format error: invalid [ ] name length clause.");
              errorMessages.put("-8","SSL failed to connect to host");
              errorMessages.put("-9","SSL read failed");
              errorMessages.put("-10","SSL write failed");
              errorMessages.put("-11","Proxy authorization failed");
              errorMessages.put("-12","Timeout waiting for response");
              errorMessages.put("-13","Select failure");
              errorMessages.put("-14","Too many connections");
              errorMessages.put("-15","Failed to set socket options");
              errorMessages.put("-20","Proxy read failed");
              errorMessages.put("-21","Proxy write failed");
              errorMessages.put("-22","Failed to initialize SSL certificate");
              errorMessages.put("-23","Host address not specified");
              errorMessages.put("-24","Invalid transaction type");
              errorMessages.put("-25","Failed to create a socket");
              errorMessages.put("-26","Failed to initialize socket layer");
              errorMessages.put("-27","Parameter list format error: invalid [ ] name length clause.");
              errorMessages.put("-28","Parameter list format error: name.");
              errorMessages.put("-29","Failed to initialize SSL connection");
              errorMessages.put("-30","Invalid timeout value");
              errorMessages.put("-31","The certificate chain did not validate, no local certificate found");
              errorMessages.put("-32","The certificate chain did not validate, common name did not match URL");
              errorMessages.put("-99","Out of memory");

              // Keys are strings, so lookups convert the integer code with String.valueOf.
              errorMessages.put("0","Approved.");
              errorMessages.put("1","User authentication failed.");
              errorMessages.put("2","Invalid tender. Your merchant bank account does not support the following credit card type that was submitted.");
              errorMessages.put("3","Invalid transaction type. Transaction type is not appropriate for this transac-tion. For example, you cannot credit an authorization-only transaction.");
              errorMessages.put("4","Invalid amount.");
              errorMessages.put("5","Invalid merchant information. Processor does not recognize your merchant account information. Contact your bank account acquirer to resolve this prob-lem.");

              errorMessages.put("7","Field format error. Invalid information entered.");
              errorMessages.put("8","Not a transaction server.");
              errorMessages.put("9","Too many parameters or invalid stream.");
              errorMessages.put("10","Too many line items.");
              errorMessages.put("11","Client timeout waiting for response.");
              errorMessages.put("12","Declined. Please check the credit card number and transaction information to make sure they were entered correctly. If this does not resolve the problem, have the customer call the credit card issuer to resolve.");
              errorMessages.put("13","Referral. Transaction was declined but could be approved with a verbal authorization from the bank that issued the card. Submit a manual Voice Authorization transaction and enter the verbal auth code. 19 Original transaction ID not found. The transaction ID you entered for this transaction is not valid.");
              errorMessages.put("20","Cannot find the customer reference number.");
              errorMessages.put("22","Invalid ABA number.");

              errorMessages.put("23","Invalid account number. Please check credit card number and re-submit.");

              errorMessages.put("24","Invalid expiration date. Please check and re-submit.");
              errorMessages.put("25","Transaction type not mapped to this host.");

              errorMessages.put("50","Insufficient funds available.");

              errorMessages.put("99","General error.");
              errorMessages.put("100","Invalid transaction returned from host.");
              errorMessages.put("101","Timeout value too small.");
              errorMessages.put("102","Processor not available.");
              errorMessages.put("103","Error reading response from host.");
              errorMessages.put("104","Timeout waiting for processor response. Please try your transaction again.");
              errorMessages.put("105","Credit error. Please make sure you have not already credited this transaction, or that this transaction ID is for a creditable transaction. (For example, you cannot credit an authorization.)");
              errorMessages.put("106","Host not available.");
              errorMessages.put("107","Duplicate supression timeout.");
              errorMessages.put("108","Void error. Please make sure the transaction ID entered has not already been voided. If not, then look at the Transaction Detail screen for this transaction to see if it has settled. (The Batch field will be set to a number greater than zero if the transaction has been settled). If the transaction has already settled, your only recourse is a reversal (credit a payment or submit a payment for a credit).");
              errorMessages.put("109","Timout waiting for host response.");

              errorMessages.put("111","Capture error. Only authorization transactions can be captured.");
              errorMessages.put("112","Failed AVS check. Address and Zip code do not match.");
              errorMessages.put("113","Cannot exceed sales cap. For ACH transactions only.");

              errorMessages.put("1000","Generic host error. This is a generic message returned by your credit card processor. The message itself will contain more information describing the error.");




    };

    /**
     * Basic Constructor.
     *
     */
    VerisignResponse()
    {

    }

    /**
 * If debugging is enabled, this logs the server's response.
 *
 */
  private void logResponse()
  {
        String resp;
        // The cast expects the stored native response to be a String.
        resp = (String)getNativeResponse();
        if(resp != null) FMPluginBroker.debug(this, resp);
  }



	/**
	 * Takes the raw name=value reply of the API and derives the response fields from it.
	 */
	public void parseResponse(String resp) {
		// Nothing is parsed here; processResponse must follow to fill the response fields.
		setNativeResponse(resp);
	}

	public void setResultCode2(int resultCode2) {
		this.resultCode2 = resultCode2;
	}

	public void processResponse()
	{
        FMPluginBroker.debug(this, "Verisign Module: parsing response");

        String resp = (String)getNativeResponse();
        // With no stored reply, the result is 3 with a fixed message, and no status or reason code
        // is set.
        if (resp == null)
        {
           String msg = "Missing Verisign Network Response";
           setResponse(msg);
           setResultCode(3);
           System.out.println(msg);

           return;
        }

        // Passing false keeps the key case, so lookups use uppercase names such as "RESULT".
        responseParams = parseQueryString(resp, false);

        String statusCodeStr = (String)responseParams.get("RESULT");
        // A missing or non-numeric RESULT throws NumberFormatException out of this method; nothing
        // here catches it.
        int statusCode = Integer.parseInt(statusCodeStr);

        this.resultCode2 = statusCode;
        // The status code receives the raw RESULT in both branches below.
        this.setStatusCode(statusCode);

        if (resultCode2 < 0) //protocol error
        {
            String errStr = (String)responseParams.get("RESPMSG");
            // The reply's own RESPMSG is preferred, and the table is only the fallback. For
            // example, RESULT=-12 with no RESPMSG gives "Timeout waiting for response".
            if (errStr == null) errStr = (String)errorMessages.get(String.valueOf(resultCode2));


            String errMsg = (String)responseParams.get("ERRMSG");
            // ERRMSG is appended after a space, and only when some text was already found.
            if (errMsg != null && errStr != null) errStr += " " + errMsg;

            if (errStr != null)
            {
                setResultCode(3);
                setResponse(errStr);
            }
            else
            {
                // A negative code with no RESPMSG and no table entry, such as -3, ends up as
                // "Internal Error".
                System.out.println("Verisign3.0: " +"no result string found for response code " +resultCode2);
                setResultCode(3);
                setResponse("Internal Error");
            }
        }
            else
        {
            // Parses the same string again, so the value equals statusCode.
            int statusCode2 = Integer.parseInt(statusCodeStr);

            // The reason code holds RESULT. 0 then gives approved (1), 12 or 13 give declined (2),
            // and any other non-negative code gives error (3).
            this.setReasonCode(statusCode2);

            // 12 = declined, 13 = referral
            if (statusCode2 == 12 || statusCode2 == 13) this.setResultCode(2);
            else if (statusCode2 == 0) this.setResultCode(1);
            else this.setResultCode(3);

            String avsAddr = (String)responseParams.get("AVSADDR");
            String avsZip = (String)responseParams.get("AVSZIP");

            // A missing AVS part defaults to "X"; for example, AVSADDR=Y with no AVSZIP gives the
            // combined code "YX".
            if (avsAddr == null) avsAddr = "X";
            if (avsZip == null) avsZip = "X";

            // RESPMSG may be null here, since this branch has no table fallback.
            this.setResponse((String)responseParams.get("RESPMSG"));
            this.setReferenceId((String)responseParams.get("PNREF"));
            this.setApprovalCode((String)responseParams.get("AUTHCODE"));
            this.setAvsCode(avsAddr + "" + avsZip);

            // The CVV2 result is added as an extra field only when the reply contains it.
            if (responseParams.get("CVV2MATCH") != null) this.setExtraResponse("CVV2", (String)responseParams.get("CVV2MATCH"));
        }
	}


	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return "Verisign Response";
	}
}
