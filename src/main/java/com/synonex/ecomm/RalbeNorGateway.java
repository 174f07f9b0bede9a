/*
 * Sends card transactions to a remote processor through its client Agent and wraps the outcome in
 * a RalbeNorResponse. authorize configures the agent from the inherited settings (test or live
 * host, fixed port, timeout, merchant credentials, key file), checks the card and currency, then
 * picks one request class from the transaction type. Validation failures, library errors and parse
 * failures are caught there and reported as response code 3 rather than thrown. The constructor
 * registers the Cryptix security provider and, in debug mode, a single static Logger shared by all
 * instances.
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

public class RalbeNorGateway extends PaymentGateway implements LogListener {
	final String test_host = "testserver.ralbenor.com";
	final String live_host = "mars.transaction.ralbenor.com";
	final int    server_port = 9070;
	/**
	 * Created once across all instances and only in debug mode; otherwise null is passed to
	 * agent.request.
	 */
	static Logger logger = null;
	/**
	 * One agent per gateway, reconfigured on every authorize call.
	 */
	private Agent agent = new Agent();
    
    
    public RalbeNorGateway() {
    	// Runs on each construction; Security.addProvider ignores a provider whose name is already
    	// installed.
    	Security.addProvider(new Cryptix());
    	if (FMPluginBroker._debug && logger == null) {
			try {
				if (logger != null)
					return;
				logger = new Logger();
				logger.addLogListener(this);
				logger.startListening();
			} catch (Exception e) { 
				System.out.println("RalbeNor:startLogging @"+e.getMessage());
			}
    	}
    }
        
    public PaymentResponse sendTransaction() {
        return authorize();
    }
    
    public RalbeNorResponse authorize() {
        RalbeNorResponse ret = new RalbeNorResponse();
        String method = "RalbeNor:authorize";
        try {
	        try {
	            agent.setHost(InetAddress.getByName(sendTestRequest() ?
	                     test_host : live_host));
	            agent.setPort(server_port);
	        } catch (UnknownHostException e) {
	            // An unresolvable host returns at once with a plugin error, before credentials or
	            // card are checked.
	            debug(method, e.getMessage(), true);
	            ret.setResponseCode(3);
	            ret.setResponseText("Plugin Error: "+e.getMessage());
	            return ret;            
	        }
	
	        agent.setTimeout(constructTimeout());
	        
	        agent.setPassword(getPassword());
	        // A non-numeric login throws NumberFormatException, which the outer catch reports as a
	        // plugin error.
	        agent.setMerchantId(new Integer(getLogin()));
	        String keyfile = getEncryptionKey();
	        if (keyfile != null)
	            agent.setEncryptionKey(keyfile);
	        else
	            throw new RalbeNorException("Missing encryption RalbeNor key.");
	        
	        // verify returns the problem instead of throwing it, so it is thrown here and ends the
	        // attempt through the catches below.
	        BadAgent badA = agent.verify();
	        if(badA != null)
	            throw badA;
	        
	        Card card = new Card();
	        try {
	        	// Trimmed first so surrounding spaces pass; letters or inner spaces make
	        	// BigInteger fail and produce the message below.
	        	card.setCardNumber(new BigInteger(getCC().trim()));
	        } catch (Exception e) {
	        	throw new RalbeNorException("Credit card number invalid or contains non-numeric characters.");
	        }
	        Calendar calendar = Calendar.getInstance();
	        // Calendar months are zero-based, so month 5 becomes 4; the day is fixed at 10.
	        calendar.set(Calendar.MONTH, Integer.parseInt(monthFromDate(getExp())) - 1);
	        calendar.set(Calendar.YEAR, Integer.parseInt(yearFromDate(getExp())));
	        calendar.set(Calendar.DATE, 10);
	        card.setExpiryDate(calendar);
	        Issuer i = card.getIssuer();
	        // With no issuer found, the result of verifyCardNumber is thrown as the error.
	        if (i == null){
	            throw card.verifyCardNumber();
	        }
	        // A start date takes precedence: an issue number is asked for only when the issuer
	        // does not require a start date.
	        if (i.mandatoryStartDate()) {
	        	Calendar calendar2 = Calendar.getInstance();
	        	String sd = getStartDate();
	        	if (sd == null || sd.equals(""))
	        		throw new RalbeNorException("Card type requires start date to be provided.");
	            calendar2.set(Calendar.MONTH, Integer.parseInt(monthFromDate(sd)) - 1);
	            calendar2.set(Calendar.YEAR, Integer.parseInt(yearFromDate(sd)));
	            calendar2.set(Calendar.DATE, 10);
	        	card.setStartDate(calendar2);
	        } else
	        if (i.numIssueNumberDigits() != 0) {
	        	String cin = getIssueNumber();
	        	if (cin == null || cin.equals(""))
	        		throw new RalbeNorException("Card type requires an issue number be provided.");
	        	card.setIssueNumber(Integer.parseInt(cin));
	        }
	        
	        Request req = null;
	        
	        // A null currency is rejected here; an unknown code fails in Currency.getInstance
	        // below.
	        String cs = getCurrency();
	        if (cs == null)
	            throw new RalbeNorException("RalbeNor transactions require a three-letter currency code (e.g., USD, GBP, EUR).");
	
	        Currency currency = null;
	        try {
	            currency = Currency.getInstance(cs);
	        } catch (NoSuchCurrency e1) {
	            throw new RalbeNorException("Invalid currency code: "+getCurrency());
	        }
	
	        // Type names must match exactly and case-sensitively; a null type throws and becomes a
	        // plugin error.
	        String trimType = getType();
	
	       	// Each branch builds one request type, fills it and runs its verify, throwing any
	       	// BadRequest that comes back.
	       	if ( trimType.equals("AUTH_CAPTURE") ) {
	            AuthRequest authRequest = new AuthRequest();
	            req = authRequest;
	            authRequest.setCard(card);
	            authRequest.setMerchantRef(sanitizeMerchantRef(getInvoiceNum()));
	            req.setCurrency(currency);
	            // The amount is parsed as a float, so a non-numeric amount ends as a plugin error.
	            req.setAmount(new Float(getAmount()).floatValue());
	            BadRequest badreq = authRequest.verify();
	            if(badreq != null)
	                throw badreq;
	        } else if ( trimType.equals("VOID")) {
	            throw new RalbeNorException("Transaction type VOID is not supported by RalbeNor. Use CREDIT instead.");
	        } else if ( trimType.equals("AUTH_ONLY")  ) {
	            PreRequest preRequest = new PreRequest();
	            req = preRequest;
	            preRequest.setMerchantRef(sanitizeMerchantRef(getInvoiceNum()));
	            preRequest.setCard(card);
	            req.setCurrency(currency);
	            req.setAmount(new Float(getAmount()).floatValue());
	            BadRequest badreq = preRequest.verify();
	            if(badreq != null)
	                throw badreq;
	        } else if ( trimType.equals("CREDIT")   ) {
	            RefundRequest refundRequest = new RefundRequest();
	            req = refundRequest;
            refundRequest.setMerchantRef(sanitizeMerchantRef(getInvoiceNum()));
            refundRequest.setCard(card);
            req.setCurrency(currency);
            req.setAmount(new Float(getAmount()).floatValue());
            BadRequest badreq = refundRequest.verify();
            if(badreq != null)
                throw badreq;
        } else if ( trimType.equals("PRIOR_AUTH_CAPTURE")   ) {
            // Fulfillment refers to an earlier transaction by its numeric ID and bank
            // authorization code and attaches no card or merchant reference.
            FulfillRequest fulfillRequest = new FulfillRequest();
            req = fulfillRequest;
            String tranID = getTransactionId();
            if (tranID == null || tranID.equals("")) {
                throw new RalbeNorException("Original Transaction ID required for Fulfillment requests");
            }
            // A non-numeric ID throws NumberFormatException, caught below as a plugin error.
            fulfillRequest.setRalbeNorRef(new Long(tranID));
            
            String authCode = getBankAuthorizationCode();
            if (authCode == null || authCode.equals(""))
                throw new RalbeNorException("Original Bank Authorization Code required for Fulfillment requests");
            fulfillRequest.setAuthCode(authCode);
            
            req.setCurrency(currency);
            req.setAmount(new Float(getAmount()).floatValue());
            BadRequest badreq = fulfillRequest.verify();
            if(badreq != null)
                throw badreq;
        } else {
            throw new RalbeNorException("Transaction type "+trimType+" is not supported by RalbeNor.");
        }
	       	debug(method, "Sending transaction to RalbeNor", true);
	        // The library reply is stored unchanged as the native response object.
	        ret.setNativeResponseObject(agent.request(req, logger));
        } catch (FailureReport f) {
        	debug(method, f.getMessage(), true);
            ret.setResponseCode(3);
            ret.setResponseText(f.getMessage());
        } catch (Exception ex) {
        	debug(method, ex.getMessage(), true);
            ret.setResponseCode(3);
            ret.setResponseText("Plugin Error: "+ex.getMessage());
        }        
	
	       return ret;
    }

    /**
     * Keeps only the digits among the first 12 characters and right-pads with zeros to at least
     * six digits: 'INV-42' gives 420000, an empty string gives 0, and null returns 0 directly. At
     * most 12 digits survive, so the value fits in a long.
     */
    private long sanitizeMerchantRef(String s) {
        if (s == null) return 0;
        
        char[] buff = s.toCharArray();
        int len = ((buff.length > 12)?12:buff.length);
        StringBuffer newref = new StringBuffer();
        for (int j =0; j<len; j++) {
            if (buff[j]>='0' && buff[j]<='9')
                newref.append(buff,j,1);
        }
        int lenNumRef = newref.length();
        String zeroStr = "";
        if (lenNumRef<6) {
            int numzeros = 6 - lenNumRef;
            for (int k=0; k<numzeros; k++)
                zeroStr += "0";
        }
        
        newref.append(zeroStr);
        
    	return Long.parseLong(newref.toString());
    }
    
    /**
     * Default is 45 seconds; the setting is in seconds, so '60' gives 60000 ms, while a
     * non-numeric value is logged and leaves the default.
     */
    private int constructTimeout() {
    	final int DftTimeout = 30 * 1000 + 15 * 1000; 
        int timeout = DftTimeout;
        
        try {
            String timeo = getTimeout();
            if (timeo == null)  return timeout;
            timeout = Integer.parseInt(timeo) * 1000;
            
        } catch (Exception e) {
            debug("RalbeNor:constructTimeout", e.getMessage(), true);
        }
        
        return timeout;
    }
 
	/**
	 * Logger callback; prints without adding a newline.
	 */
	public void log(String message) {
		System.out.print(message);
	}
	
	/**
	 * alwaysPrint writes to standard output whatever the debug mode; otherwise the message goes to
	 * the broker only in debug mode. Any exception while logging is dropped.
	 */
	private void debug(String meth, String msg, boolean alwaysPrint) {
	    try {
	        if (alwaysPrint)
	            System.out.println(msg+" @ "+meth);
	        else
	        if (FMPluginBroker._debug)
	            FMPluginBroker.debug(this, msg+" @ "+meth);
	    } catch (Exception e) {}
	}

	/**
	 * Short name used when the gateway is printed.
	 */
	public String toString() {
	    return "RalbeNor";
	}
}
