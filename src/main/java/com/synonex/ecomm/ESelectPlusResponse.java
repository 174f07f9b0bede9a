/*
 * Turns either a plain error string or a TransactionResponse2 receipt from the E-Select Plus
 * connection into the generic PaymentResponse fields. The receipt constructor stores the receipt,
 * logs its fields when debugging is on, and then calls parse. parse sets the response code to 1
 * for approved, 2 for declined and 3 for errors, and copies the authorization, ISO, transaction
 * and reference values. The string constructor skips parsing and marks the response as an error
 * directly.
 */
package com.synonex.ecomm;

import app.payment.TransactionResponse2;

import com.synonex.fm.FMPluginBroker;

/**
 *	E-Select Plus gateway response. This is pretty simple,
 *	because of well-supplied built-in interface.
 */
public class ESelectPlusResponse extends PaymentResponse {

	/** The Receipt Object received from the gateway. */
	TransactionResponse2 receipt = null;

	/**
	 * Leaves receipt null, so a later parse call reports that no response was received.
	 */
	public ESelectPlusResponse() {
	}

	/**
	 *	Constructor for raw response, i.e. used for error responses.
	 */
	public ESelectPlusResponse( String rawResponse) {
		
		super( rawResponse);

		FMPluginBroker.debug(this, "RAW RESULTS FOLLOW:");
		FMPluginBroker.debug(this, rawResponse);
		
		// The raw text becomes the response text, and code 3 marks an error because there is no
		// receipt to parse.
		setResponseText( rawResponse);
        setResponseCode(3); // error
	}

	/** Builds the response from a Receipt. */
	public ESelectPlusResponse(TransactionResponse2 r) {
		receipt = r;
		debugReceipt();
		parse();
	}
	
	/** Writes the receipt fields to the debug log. */
	void debugReceipt() {
		
		TransactionResponse2 r = receipt;
		
		// Returns before any receipt getter runs when debugging is off, so these getters are only
		// called for logging.
		if(!FMPluginBroker._debug)
			return;

        FMPluginBroker.debug(this, "Resp Code: " + r.getResponseCode());
        FMPluginBroker.debug(this, "Msg: " + r.getMessage());
        FMPluginBroker.debug(this, "RefNum: " + r.getReferenceNum());
        FMPluginBroker.debug(this, "TxnNumber = " + r.getTransId());
        FMPluginBroker.debug(this, "Auth code: " + r.getAuthCode());
        FMPluginBroker.debug(this, "Complete = " + r.getComplete());
        FMPluginBroker.debug(this, "TransDate = " + r.getTransDate());
        FMPluginBroker.debug(this, "TransTime = " + r.getTransTime());
        FMPluginBroker.debug(this, "Ticket = " + r.getTicket());
        FMPluginBroker.debug(this, "TimedOut = " + r.getTimedOut());

	}

	/** Maps the receipt onto the response fields. */
	public void parse() {

        try {
            if (receipt == null) {
                setResponseText("Error: no response received from E-Select-Plus gateway");
                setResponseCode(3); // error
                FMPluginBroker.debug(this, "No response object found!");
            } else {
                setResponseText(receipt.getMessage());
                String responseCode = receipt.getResponseCode();
                if (receipt.getComplete().equalsIgnoreCase("true")) {
                    // Stays 5000 when the gateway code is not numeric, which sends that case to
                    // the declined branch below. For example, "027" parses to 27 and approves,
                    // while "051" parses to 51 and declines.
                    int respCode = 5000;
                    try {
                        respCode = Integer.parseInt(responseCode);
                    } catch (NumberFormatException ex) {
                        System.out.println("Error converting eMatters rcode to int: "+responseCode);
                    }
                    // The numeric gateway code is kept as both the reason code and the subcode, so
                    // callers can see the exact value.
                    setResponseReasonCode(respCode);
                    setResponseSubcode(respCode);
                    // codes of 50 and above are declines
                    if (respCode >= 50) {
                        setResponseCode(2); // declined
                    } else {
                        setResponseCode(1); // approved
                    }
                    setBankApprovalCode(receipt.getAuthCode());
                    setIsoCode(receipt.getIso());
                    setTransactionId(receipt.getTransId());
                    setCaptureReferenceId(receipt.getReferenceNum());
                } else if (receipt.getTimedOut().equalsIgnoreCase("true")) {
                    setResponseCode(3);
                } else {
                    setResponseCode(3);
                }
            }
        } catch(Exception e) {
            // Any exception while reading the receipt, such as getComplete returning null, becomes
            // an error response instead of propagating.
            String errtext = "Exception while parsing response: " + e.getMessage();
            System.out.println(errtext);
            setResponseText(errtext);
            setResponseCode(3);
        }

    } // parse()

	public String toString() {
		return "E-Select-Plus Resp.";
	}

} // ESelectPlusResponse
