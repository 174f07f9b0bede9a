package com.synonex.ecomm;

import app.payment.CompletionRequest;
import payment.AuthOnlyRequest;
import payment.SaleRequest;
import payment.VoidRequest;
import app.payment.TransactionResponse2;
import payment.CreditRequest;
import app.payment.TransactionRequest;

import com.synonex.fm.FMPluginBroker;

/**
 * Moneris (ParaData) E-Select Plus payment gateway.
 */
public class ESelectPlusGateway extends PaymentGateway {

    private static final String ERR_NO_CC = 				"Missing account number";  // no tx num, must contain cc num and exp. date
	private static final String ERR_NO_EXP = 				"Missing expiration date";
	private static final String ERR_NO_TXNO = 				"Original Transaction ID required for this transaction type";

	private static final String ERR_NO_API_TOK = 			"Missing api_token";
	private static final String ERR_NO_STORE_ID = 			"Missing store_id (login)";
	private static final String ERR_NO_AMT = 				"Missing amount";
	

	/**
	 *	Handle all the different transaction types to support,
	 *	with the appropriate checking of the input data, then
	 *	send the transaction to the ESelect package.
	 */
	public PaymentResponse sendTransaction() {
		
		// An empty API token falls back to the merchant ID; the other values are checked only
		// after the token and amount are reformatted.
		String token = getParaDataAccountToken();
	    String storeID = getLogin();
		String amt = getAmount();
		String acct = getCC();
		String exp = getExp();
		String order_ID = getInvoiceNum();
		String version = "7";
		String txno = getTransactionId();  // the ESP transaction ID returned originally, req for CORRECTION, CAPTURE and REFUND

		TransactionRequest obj = null;
		try {

			// fall back to the merchant ID when no API token is given
			if (isNullOrZeroLengthString(token))
				token = getMerchantID();

			// the amount is expected to format with a decimal point
			amt = formatAmount( amt);
			
			// Expiration is rebuilt as YYMM from a four-digit year, e.g. year 2027 and month 03
			// give 2703. A year shorter than two characters throws here, and the catch returns it
			// as an error response.
			if (!isNullOrZeroLengthString(exp)) {
				String tmpYear = yearFromDate( exp);
				String tmpMonth = monthFromDate( exp);
				
				// expiration date as YYMM
				exp = (new StringBuffer()).append(tmpYear.substring( 2)).append( tmpMonth).toString();
			}
			
			FMPluginBroker.debug(this, "E-Select Plus gateway called");
			// The token is printed only when it is null or empty; any real value is logged as
			// ****.
			FMPluginBroker.debug(this, "API Token: " + (isNullOrZeroLengthString(token) ? token : "****"));
			FMPluginBroker.debug(this, "Store ID: " + storeID);
			FMPluginBroker.debug(this, "order_id: " + order_ID);
			FMPluginBroker.debug(this, "Expiration: " + exp);
			FMPluginBroker.debug(this, "Prior Tx Num: " + txno);

			// requireValue throws, so a missing token or store ID ends in the catch below as an
			// INTERNAL ERROR response carrying that message.
			requireValue(token, ERR_NO_API_TOK);
			requireValue(storeID, ERR_NO_STORE_ID);
			
			// do whatever transaction type they asked for
			if (isNullOrZeroLengthString(amt))
				return makeErrorResponse(ERR_NO_AMT);
			
			String tx = getType();
			
			// A null type is treated as AUTH_CAPTURE and sent as a Purchase.
			if (tx == null || tx.equalsIgnoreCase("AUTH_CAPTURE")) {
				requireValue(acct, ERR_NO_CC);
				requireValue(exp, ERR_NO_EXP);
				obj = new SaleRequest( order_ID, amt, acct, exp, version);
			}
			else if (tx.equalsIgnoreCase("AUTH_ONLY")) {
				requireValue(acct, ERR_NO_CC);
				requireValue(exp, ERR_NO_EXP);
				obj = new AuthOnlyRequest( order_ID, amt, acct, exp, version);
			}
			else {
				// Every type other than a sale or pre-auth refers to an earlier transaction, so
				// the prior transaction number is required before the type is even matched.
				requireValue(txno, ERR_NO_TXNO);
				
				if (tx.equalsIgnoreCase("CREDIT"))
					obj = new CreditRequest( order_ID, amt, txno, version);
				else if (tx.equalsIgnoreCase("VOID"))
					obj = new VoidRequest( order_ID, txno, version);
				else if (tx.equalsIgnoreCase("CAPTURE_ONLY")
					|| tx.equalsIgnoreCase("PRIOR_AUTH_CAPTURE"))
					obj = new CompletionRequest( order_ID, amt, txno, version);
				else
					return makeErrorResponse("Unsupported transaction type: " + tx);
			}

			// sendTestRequest() is passed through as the gateway's test flag.
			TransactionResponse2 receipt = new payment.TransactionConnection( storeID, token, obj, sendTestRequest()).send();
			
			debug( this, "Moneris/EselectPlus Transaction Sent");
			return new ESelectPlusResponse( receipt);

		}
		catch (Exception e) {
			e.printStackTrace();

			// Any failure above, validation included, becomes a response built from the exception
			// message.
			return makeErrorResponse(e.getMessage());
		}

	} // sendTransaction()

    /**
     * Throws a plain Exception with the given message when the value is null or empty.
     */
    private void requireValue(String value, String error) throws Exception {
        if (isNullOrZeroLengthString(value)) {
            throw new Exception(error);
        }
    }


    /**
	 *	Put error in ESelectPlusResponse.
	 */
	ESelectPlusResponse makeErrorResponse( String err) {
		return new ESelectPlusResponse( "INTERNAL ERROR: " + err);
	}

	/**
	 *	toString()
	 */
	public String toString() {
		return "E-Select-Plus";
	}

} // ESelectPlusGateway
