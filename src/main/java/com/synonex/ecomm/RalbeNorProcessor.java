/*
 * Authorizes card transactions through the RalbeNor client library. authorize configures the Agent
 * with host, port, timeout, credentials and encryption key, builds and checks a Card, picks a
 * request class from the transaction type, verifies it and sends it through the agent. Every
 * failure, including library FailureReports and validation errors, becomes a response with result
 * code 3 rather than an exception. The constructor registers the Cryptix provider and, when plugin
 * debugging is on, starts one static Logger with this object as listener, whose text arrives
 * through log.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;
import com.ralbenor.client.Agent;
import com.ralbenor.client.AuthRequest;
import com.ralbenor.client.Card;
import com.ralbenor.client.Currency;
import com.ralbenor.client.FulfillRequest;
import com.ralbenor.client.Issuer;
import com.ralbenor.client.PreRequest;
import com.ralbenor.client.RefundRequest;
import com.ralbenor.client.Request;
import com.ralbenor.client.errors.BadAgent;
import com.ralbenor.client.errors.BadRequest;
import com.ralbenor.client.errors.NoSuchCurrency;
import com.ralbenor.errors.FailureReport;
import com.ralbenor.logging.LogListener;
import com.ralbenor.logging.Logger;

import cryptix.provider.Cryptix;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Security;
import java.util.Calendar;

/**
 * The RalbeNorProcessor class handles connecting to the RalbeNor server to authorize
 * and process transactions.
 * 
 * <P>
 * Supported transaction types are AUTH_CAPTURE, AUTH_ONLY, CREDIT and PRIOR_AUTH_CAPTURE.
 * A PRIOR_AUTH_CAPTURE requires the original transaction id <i>and</i> the original
 * bank authorization code. VOID is not supported.
 */
public class RalbeNorProcessor extends AbstractGateway implements LogListener
{
	//Constants
	final String testHost = "testserver.ralbenor.com";
	/**
	 * authorize picks testHost or liveHost by test mode; both use the same port.
	 */
	final String liveHost = "mars.transaction.ralbenor.com";
	final int port = 9070;

	/**
	 * Static, so one Logger serves every instance; it stays null unless debugging was on when an
	 * instance was built, and it is passed to each agent.request.
	 */
	static Logger logger;

	/**
	 * Each processor has its own Agent, reconfigured on every authorize call.
	 */
	private Agent agent;
	
	/**
	 * Constructor for the RalbeNor gateway
	 */
	public RalbeNorProcessor()
	{
		agent = new com.ralbenor.client.Agent();
		
		Security.addProvider(new Cryptix());

		// RalbeNor logging is only started when plugin debugging is on
		boolean isDebugLogOn = FMPluginBroker._debug;
		
		if (isDebugLogOn)  {
			// Only the first instance built with debugging on creates the logger and becomes its
			// listener; later ones return here with agent and provider already set.
			if (logger != null) return;
			try
			{
				logger = new Logger();
				logger.addLogListener( this );
				logger.startListening();
			}
			catch (Exception e)
			{
				System.out.println("RalbeNor:startLogging @" + e.getMessage());
			}
		}
	}

    /**
	 * Sends an authorization and returns a user-friendly response.
	 *
	 * @return A GatewayResponseBase-derived object.
	 * @see GatewayResponseBase
	 * @see RalbeNorResponse2
	 */
    public GatewayResponseBase buildRequest()
    {
		return authorize();
    }

	/**
	 * Sends an authorization and returns a user-friendly response.
	 * 
	 * @return RalbeNorResponse2 An authorization object is returned.
	 * @see RalbeNorResponse2
	 */
	public RalbeNorResponse2 authorize()
	{
		RalbeNorResponse2 response = new RalbeNorResponse2();

		try
		{
			//Populate our Agent object
			try
			{
				// A host name that cannot be resolved returns result code 3 at once with a Plugin
				// Error message.
				agent.setHost(InetAddress.getByName( isTestMode() ? testHost : liveHost ));
				agent.setPort(port);
			}
			catch (java.net.UnknownHostException unhe)
			{
				logMessage ("RalbeNor:authorize", unhe.getMessage(), true);
				response.setResultCode(3);
				response.setResponse("Plugin Error: " + unhe.getMessage());
				return response;
			}

			agent.setTimeout(getTimeoutMillis());
			agent.setPassword(getLicenseKey());

			// The serial number must be a decimal integer; otherwise NumberFormatException reaches
			// the general catch and yields result code 3.
			agent.setMerchantId(new Integer(getSerialNumber()));

			String encryptionKey = getClientId();
			if (encryptionKey == null)
				throw new RalbeNorException("Missing encryption RalbeNor key.");

			agent.setEncryptionKey(encryptionKey);

			// verify the merchant settings above
			BadAgent verifyAgent = agent.verify();
			
			if (verifyAgent != null)
				throw verifyAgent;
					
			Card card = new Card();

			try
			{
				// Surrounding spaces are trimmed; any text BigInteger cannot parse gives the same
				// invalid-number message.
				card.setCardNumber(new BigInteger(getCardNumber().trim()));
			}
			catch (Exception e)
			{
				throw new RalbeNorException("Credit card number invalid or contains non-numeric characters.");
			}

			Calendar expiry_date = Calendar.getInstance();
			// Month input is 1-based and Calendar months are 0-based, so month 5 becomes
			// Calendar.MONTH 4.
			expiry_date.set(Calendar.MONTH, Integer.parseInt(parseExpMonth(getExpirationDate()))-1);
			expiry_date.set(Calendar.YEAR, Integer.parseInt(parseExpYear(getExpirationDate())));
			// Fixing the day at 10 replaces today's day of month, so the date does not depend on
			// when the request is built or on the month's length.
			expiry_date.set(Calendar.DAY_OF_MONTH, 10);
			card.setExpiryDate(expiry_date);
			
			Issuer card_type = card.getIssuer();

			if (card_type == null) {
				throw card.verifyCardNumber();
			}

			// Cards with a mandatory start date take it from getCurrencyCode in the expiry format;
			// otherwise cards with issue-number digits need getMerchantKey as an integer. Only one
			// of the two is ever checked.
			if (card_type.mandatoryStartDate())
			{
				Calendar start_date = Calendar.getInstance();

				String start_date_str = getCurrencyCode();

				if ((start_date_str != null) && (! start_date_str.equals("")))
				{
					start_date.set(Calendar.MONTH, Integer.parseInt(parseExpMonth(start_date_str))-1);
					start_date.set(Calendar.YEAR, Integer.parseInt(parseExpYear(start_date_str)));
				}
				else
					throw new RalbeNorException("Card type requires start date to be provided.");

				start_date.set(Calendar.DAY_OF_MONTH, 10);
				card.setStartDate(start_date);
			}
			else if (card_type.numIssueNumberDigits() != 0)
			{
				String issue_num_str = getMerchantKey();

				if ((issue_num_str != null) && (! issue_num_str.equals("")))
					card.setIssueNumber((Integer.parseInt(issue_num_str)));
				else
				throw new RalbeNorException("Card type requires an issue number be provided.");
			}

			Request goods = null;

			// getMerchantLogin supplies the currency code; a code the library does not know
			// becomes a RalbeNorException naming it.
			String currStr = getMerchantLogin();

			if (currStr == null)
				throw new RalbeNorException("RalbeNor transactions require a three-letter currency code (e.g., USD, GBP, EUR).");

			Currency currency = null;
			
			try
			{
				currency = Currency.getInstance(currStr);
			}
			catch (NoSuchCurrency nsce)
			{
				throw new RalbeNorException("Invalid currency code: " + getMerchantLogin());
			}

			String trans_type = getTransactionType();

			// Types are matched case-sensitively; each branch builds its request, sets currency
			// and amount, and throws the request's own verify result when it is not null.
			if(trans_type.equals("AUTH_CAPTURE"))
			{
				AuthRequest init_auth = new AuthRequest();
				goods = init_auth;

				init_auth.setCard(card);
				init_auth.setMerchantRef(toMerchantRef(getInvoiceNumber()));
				goods.setCurrency(currency);
				// Amount is parsed as a float; non-numeric text ends in result code 3.
				goods.setAmount(new Float(getAmount()).floatValue());

				BadRequest bad_auth = init_auth.verify();
				if (bad_auth != null)
					throw bad_auth;
			}
			else if(trans_type.equals("VOID"))
			{
				// VOID is not supported by RalbeNor
				throw new RalbeNorException("Transaction type VOID is not supported by RalbeNor. Use CREDIT instead.");
			}
			else if(trans_type.equals("AUTH_ONLY"))
			{
				PreRequest pre_auth = new PreRequest();
				goods = pre_auth;

				pre_auth.setMerchantRef(toMerchantRef(getInvoiceNumber()));
				pre_auth.setCard(card);
				goods.setCurrency(currency);
				goods.setAmount(new Float(getAmount()).floatValue());

				BadRequest bad_pre_auth = pre_auth.verify();
				if (bad_pre_auth != null)
					throw bad_pre_auth;
			}
			else if(trans_type.equals("CREDIT"))
			{
				RefundRequest refund_req = new RefundRequest();
				goods = refund_req;

				refund_req.setMerchantRef(toMerchantRef(getInvoiceNumber()));
				refund_req.setCard(card);
				goods.setCurrency(currency);

				goods.setAmount(new Float(getAmount()).floatValue());

				BadRequest bad_refund = refund_req.verify();
				if (bad_refund != null)
					throw bad_refund;
			}
			else if(trans_type.equals("PRIOR_AUTH_CAPTURE"))
			{
				// fulfilling needs the original transaction ID and bank authorization code
				FulfillRequest fulfill_request = new FulfillRequest();
				goods = fulfill_request;

				String orig_txn_id = getOriginalTransactionId();
				if ((orig_txn_id != null) && (! orig_txn_id.equals("")))
				{
					// The original transaction id must parse as a long.
					fulfill_request.setRalbeNorRef(new Long(orig_txn_id));
				}
				else
					throw new RalbeNorException("Original Transaction ID required for Fulfillment requests");

				// The value from getTaxAmount serves as the original bank authorization code.
				String bank_auth_code = getTaxAmount();
				if ((bank_auth_code != null) && (! bank_auth_code.equals("")))
				{
					fulfill_request.setAuthCode(bank_auth_code);
				}
				else
					throw new RalbeNorException("Original Bank Authorization Code required for Fulfillment requests");

				fulfill_request.setCurrency(currency);
				fulfill_request.setAmount(new Float(getAmount()).floatValue());

				BadRequest bad_fulfill = fulfill_request.verify();
				if (bad_fulfill != null)
					throw bad_fulfill;
			}
			else
				throw new RalbeNorException("Transaction type " + trans_type + " is not supported by RalbeNor.");

			logMessage("RalbeNor:authorize", "Sending transaction to RalbeNor", true);
			
			// The library's reply is stored on the response; with debugging off the logger passed
			// is null.
			response.setNativeResponse(agent.request(goods, logger));
	  	}
		catch (FailureReport fr)
		{
			logMessage("RalbeNor:authorize", fr.getMessage(), true);
			response.setResultCode(3);
			response.setResponse(fr.getMessage());
		}
		catch (Exception e)
	  	{
			logMessage("RalbeNor:authorize", e.getMessage(), true);	
			response.setResultCode(3);
			response.setResponse("Plugin Error: " + e.getMessage());
	  	}

		return response;
	}

	/**
	 * Converts an alphanumeric invoice code into a numeric merchant reference
	 */
	private long toMerchantRef(String s)
	{
		// Null gives 0. Only digits among the first 12 characters are kept, and fewer than 6 are
		// padded with zeros on the right: "INV-12A34" keeps 1234 and becomes 123400, while "ABC"
		// becomes 000000, i.e. 0. Twelve digits fit within a long.
		if (s == null) return 0;

		char[] invoice = s.toCharArray();

		// look at no more than the first 12 characters
		int digits2parse = 12;

		if (invoice.length < digits2parse)
			digits2parse = invoice.length;

		// for each character, strip out non-numeric chars
		StringBuffer sb = new StringBuffer();

		for (int x = 0; x < digits2parse; x++)
		{
			if ((invoice[x] < '0') || (invoice[x] > '9'))
				continue;

			sb.append(invoice, x, 1);
		}

		// if the LEN is less than 6 digits, pad up to 6 digits
		String sb_len_str = sb.toString();
		int sb_len = sb_len_str.length();
		String padding = "";
		final int required_length = 6;

		if (sb_len < required_length)
			for (int x=0;x<required_length-sb_len;x++)
				padding += "0";

		String merRef = sb.toString() + padding;

		return Long.parseLong(merRef);
	}

	private int getTimeoutMillis()
	{
		// getProtocolVersion is read as whole seconds, so "30" gives 30000; null falls back to 45
		// seconds, and unparsable text does too after being logged.
		int defaultTimeoutMillis = 45000;  //45 seconds

		try
		{
			String timeout_string = getProtocolVersion();

			if (timeout_string == null)
				return defaultTimeoutMillis;
			else
				return Integer.parseInt(timeout_string) * 1000;
		}
		catch (Exception e)
		{
			logMessage ("RalbeNor:constructTimeout", e.getMessage(), true);
			return defaultTimeoutMillis;
		}
	}

	/**
	 * LogListener callback for the library's logger; messages go to standard output without an
	 * added newline.
	 */
	public void log(String msg_string)
	{
		System.out.print(msg_string);
	}

	private void logMessage(String _method, String _msg, boolean _outputConsole)
    {
		try {
			// With _outputConsole true the message goes to standard output; otherwise it reaches
			// the plugin debug log only when debugging is on. Every call in this class passes
			// true, and any exception while logging is swallowed.
			if (_outputConsole) {
				System.out.println(_msg + " @ " + _method);
			} else {
				if (FMPluginBroker._debug) {
					com.synonex.fm.FMPluginBroker.debug(this, _msg + " @ " + _method);
				}
			}
		} catch (Exception e) {
		}

    }
    
    /**
     * Returns the displayable name of this processor
     * @return The name of this processor.
     */
    public String toString() { return "RalbeNor"; }
}
