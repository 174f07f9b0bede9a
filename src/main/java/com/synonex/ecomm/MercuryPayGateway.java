/*
 * Builds a SOAP credit-transaction request for a card payment gateway from values read through the
 * AbstractGateway superclass getters, posts it over HTTPS, and wraps the reply or any failure in a
 * MercuryPayResponse. sendCreditTransaction first gathers and validates the fields and maps the
 * transaction type to a gateway code. It then assembles an inner transaction document with escaped
 * tags, nests that document in the SOAP envelope, and only then opens the connection. The request
 * text lives in the xmlRequest field, which is rebuilt from empty on each call and replaced
 * wholesale as each wrapping layer is added. Exceptions raised inside the build and send blocks
 * are caught and returned as error responses instead of being thrown.
 */
package com.synonex.ecomm;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

/**
 * Governs the construction of the XML sent to MercuryPay.
 */
public class MercuryPayGateway extends AbstractGateway {
	/**
	 * Holds the request being assembled. sendCreditTransaction resets it at the start and replaces
	 * it with a new buffer at each wrapping layer, so it ends up holding the complete SOAP
	 * envelope that is posted.
	 */
	private StringBuffer xmlRequest = null;
	private static final String serviceUrl = "https://w1.mercurypay.com/ws/ws.asmx";
	private static final String soapAction = "http://www.mercurypay.com/CreditTransaction";

    /**
     * Gateway entry point: all building and sending happens in sendCreditTransaction, and its
     * response is returned unchanged.
     */
    public GatewayResponseBase buildRequest() {
        return sendCreditTransaction();
    }

    /**
     * Returns either the parsed gateway reply or an error response whose text starts with ERR:. No
     * exception from the build or send blocks reaches the caller.
     */
    public MercuryPayResponse sendCreditTransaction() {
        xmlRequest = new StringBuffer();

    	getTransactionType();
    	
    	// Begin building MercuryPay XML
        // This is declared outside the try so the ProcessingError handler can still read the body
        // of a failed post.
        HttpsRequest2 request = null;
        try {
            // Test mode is refused outright, so nothing is built or sent and the caller gets an
            // error response carrying this message.
            if (isTestMode()) {
            	throw new ProcessingException("Test requests not supported, but try using Merchant ID: MERCHANT_ID, password: PASSWORD");
            }
            
            String MerchantID = requireValue(getSerialNumber(), "MercuryPay Merchant ID");
            String pw = requireValue(getLicenseKey(), "Merchant Password");
            // The operator ID is the JVM user.name system property, that is, the account running
            // the process, not a value taken from the order.
            String OperatorID = System.getProperty("user.name");
            String InvoiceNo = requireValue(getInvoiceNumber(), "Invoice Number");
            String RefNo = getOriginalTransactionId();
            String TranCode = getTranCode();
            String PurchaseAmt = requireValue(formatAmount(getAmount()), "Transaction Amount");
            String AuthAmt = null;
            String CardholderName = requireValue(getAccountName(), "Name on Account");
            String MagData = null;
            String DuplicateOverride = null;
            String Gratuity = isEmpty(getTip()) ? "0.00" : getTip();
            String StripeData = getRegion();  // magnetic stripe swipe string, if available

            // Get data required for credit card transaction
            String AcctNo = null;
            String ExpMonth = null;
            String ExpYear = null;
            String Track2 = null;

            // Without swipe data the card is treated as keyed, so account number and expiry are
            // required. With swipe data only Track 2 is sent, and the keyed fields stay null.
            if (isEmpty(StripeData)) {
            	AcctNo = requireValue(getCardNumber(), "Credit Card Account");
            	String expRaw = requireValue(getExpirationDate(), "CC Exp. Date");
            	ExpMonth = parseExpMonth(expRaw);
            	// Keeps the characters from index 2 onward, so a four-digit year such as 2027
            	// becomes 27, giving a four-character MMYY ExpDate later.
            	ExpYear = parseExpYear(expRaw).substring(2);
            }
            else { 
                // Process StripeData (magnetic swipe) card here.
            	try {
	                com.synonex.magstripe.MagStripeParser parser = new com.synonex.magstripe.MagStripeParser(StripeData);
	                if (parser.hasTrack2()) {
	                	String track2data = parser.getTrack2();
	                	// Strip the track start and end sentinels
	                	if (track2data.charAt(0) == ';') {
	                		track2data = track2data.substring(1);
	                	}
	                	if (track2data.charAt(track2data.length() - 1) == '?') {
	                		track2data = track2data.substring(0, track2data.length() - 1);
	                	}
	                	// For example, ;DATA=2712? becomes DATA=2712. Each sentinel is removed
	                	// only if it is present.
	                	Track2 = track2data;
	                }
	                else {
	                	throw new ProcessingException("No Track 2 data found in magstripe string");
	                }
            	}
            	catch (com.synonex.magstripe.StripeParseException x) {
            		// Parser failures are rethrown as ProcessingException with a tag naming the
            		// parsing stage, so the outer handler turns them into an error response.
            		throw new ProcessingException("[@stripedata parsing] " + x.getMessage());
            	}
            }
            
            // Get AVS data.
            String CVVData = getCvv();
            String AvsAddress = getAddress();
            String AvsZip = getZipCode();

            // Other optional fields:
            String Country = getCity();
            String County = getState();
            String Memo = getComment();
            
            String param = getShippingName();
            String CustomerCode = getFax();
            String AuthCode = null;

            // Optional: duplicate transactions are allowed if this is specified
            param = getParameter("DuplicateOverride");
            // Any non-empty DuplicateOverride parameter, whatever its value, adds a Duplicate
            // element with the fixed value Override.
            if (! isEmpty(param)) {
            	DuplicateOverride = "Override";
            }

            // PRIOR_AUTH_CAPTURE, CAPTURE_ONLY and VOID must carry an authorization code, read
            // here from getTaxAmount. Other types send TranInfo without an AuthCode.
            if (needsOriginalTransaction()) {
                AuthCode = requireValue(getTaxAmount(), "Original Authorization Code (for void/voice auth)");
            }

            // Original Transaction ID from a previous transaction (that authorized the card).
            //  This is required for Void or Return, and used for PriorAuthCapture when given.
            if (getTransactionType().equals("CREDIT")
                        || getTransactionType().equals("VOID")
                        || (getTransactionType().equals("PRIOR_AUTH_CAPTURE") && ! isEmpty(RefNo))
                        || getTransactionType().equals("CAPTURE_ONLY")) {
                // CAPTURE_ONLY may go without a reference number. The other types in this branch
                // fail in requireValue when it is missing.
                if (! getTransactionType().equals("CAPTURE_ONLY")) {
                    requireValue(RefNo, "Transaction ID from original transaction (for Void, PriorAuthCapture, Voice Auth)");
                }
                String ref_no = RefNo;
                // A combined reference such as REFNO:123;ACQREF:456 is split at the first
                // semicolon, and the text after each part's first colon is kept (123 and 456); n/a
                // becomes empty. Only the first part is sent, and the acquirer part is only
                // logged. Values without REFNO: or without a semicolon are sent as given.
                if (ref_no != null && ref_no.indexOf("REFNO:") != -1 && ref_no.indexOf(";") != -1) {
                    int pos = ref_no.indexOf(";");
                    String ref_no_parse = ref_no.substring(0, pos);
                    String acq_ref_parse = ref_no.substring(pos + 1);
                    logDebug(this, "ref_no parsed: " + ref_no_parse + " --- acquirer_ref parsed: " + acq_ref_parse);
                    ref_no_parse = ref_no_parse.substring(ref_no_parse.indexOf(":") + 1);
                    if (ref_no_parse.equals("n/a")) {
                        ref_no_parse = "";
                    }
                    acq_ref_parse = acq_ref_parse.substring(acq_ref_parse.indexOf(":") + 1);
                    if (acq_ref_parse.equals("n/a")) {
                        acq_ref_parse = "";
                    }
                    logDebug(this, "ref_no parsed: " + ref_no_parse + " --- acquirer_ref parsed: " + acq_ref_parse);
                    RefNo = ref_no_parse;
                }
            }
            else {
                // No original transaction ID required, so the invoice number goes in RefNo.
                RefNo = InvoiceNo;
            }

            // Authorize-only transactions and prior-auth captures send the purchase amount again
            // as the Authorize amount. Other types send only Purchase.
            if (getTransactionType().equals("AUTH_ONLY")
                        || getTransactionType().equals("PRIOR_AUTH_CAPTURE")) {
                AuthAmt = PurchaseAmt;
            }

            // From here on, each value is wrapped with escaped tags. This builds the inner
            // transaction document as text that will later sit inside the plain tran element.
            xmlRequest.append(wrapValue("MerchantID", MerchantID, true));
            xmlRequest.append(wrapValue("OperatorID", OperatorID, true));
            xmlRequest.append(wrapElement("TerminalName", "CCAuthorize", true));
            xmlRequest.append(wrapElement("TranType", "Credit", true));
            if (DuplicateOverride != null) {
                xmlRequest.append(wrapValue("Duplicate", DuplicateOverride, true));
            }
            xmlRequest.append(wrapValue("TranCode", TranCode, true));
            xmlRequest.append(wrapValue("InvoiceNo", InvoiceNo, true));
            xmlRequest.append(wrapValue("RefNo", RefNo, true));
            xmlRequest.append(wrapValue("Memo", Memo, true));
            xmlRequest.append(wrapValue("CVVData", CVVData, true));
            // ExpDate joins the month and the two-digit year, so 08 and 27 give 0827.
            if (isEmpty(Track2)) {
                xmlRequest.append(wrapElement("Account", wrapValue("AcctNo", AcctNo, true)
                                                            + wrapValue("ExpDate", ExpMonth + ExpYear, true)
                                                            + wrapValue("Name", CardholderName, true)
                                                            , true));
            }
            else {
                xmlRequest.append(wrapElement("Account", wrapValue("Track2", Track2, true)
                		+ wrapValue("Name", CardholderName, true)
                		, true));
            }
            
            xmlRequest.append(wrapElement("AVS", wrapValue("Address", AvsAddress, true)
            		+ wrapValue("Zip", AvsZip, true),
            		true));

            // <Amount>
            StringBuffer amt = new StringBuffer();
            // Prior-auth captures always send a fixed 0.00 Gratuity element ahead of Purchase.
            if (getTransactionType().equals("PRIOR_AUTH_CAPTURE")) {
            	amt.append(wrapElement("Gratuity", "0.00", true));
            }
            amt.append(wrapValue("Purchase", PurchaseAmt, true));
            if (AuthAmt != null) {
            	amt.append(wrapValue("Authorize", AuthAmt, true));
            }
            xmlRequest.append(wrapElement("Amount", amt.toString(), true));

            xmlRequest.append(wrapElement("TranInfo",
            		wrapValue("CustomerCode", CustomerCode, true)
            		+ (AuthCode == null ? "" : wrapValue("AuthCode", AuthCode, true)),
            		true));
            // The order matters: Transaction goes inside TStream, both escaped, then tran with
            // plain tags. pw is appended after tran as a sibling, giving
            // <tran>&lt;TStream&gt;...</tran><pw>...</pw>.
            xmlRequest = new StringBuffer(wrapElement("Transaction", xmlRequest.toString(), true));
            
            xmlRequest = new StringBuffer(wrapElement("TStream", xmlRequest.toString(), true));
            xmlRequest = new StringBuffer(wrapElement("tran", xmlRequest.toString(), false));
            // The password is escaped only once and uses plain tags, because it is a direct child
            // of the SOAP operation rather than part of the inner document.
            xmlRequest.append(wrapValue("pw", pw, false));
           
           
           // Wraps everything in the SOAP envelope and the CreditTransaction operation element.
           // xmlRequest is then replaced, so the post below sends the whole envelope.
           StringBuffer finishedRequest = new StringBuffer();
           finishedRequest.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
           		"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
           		" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
           		" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
           		"<soap:Body>" +
           		"<CreditTransaction xmlns=\"http://www.mercurypay.com\">");
           		
           finishedRequest.append(xmlRequest.toString());
           
           finishedRequest.append("</CreditTransaction>" +
           		"</soap:Body>" +
           		"</soap:Envelope>");
           
           xmlRequest = finishedRequest;
        }
        catch (TextResponse t) {
        	// Build-phase failures return here before any connection is opened. A TextResponse
        	// gets a prefix marking it as a missing or invalid parameter.
        	t.printStackTrace();
        	return errorResponse("Missing or invalid Param: " + t.getMessage());
        }
        catch (ProcessingException p) {
        	p.printStackTrace();
        	return errorResponse(p.getMessage());
        }
        catch (Exception e) {
        	e.printStackTrace();
        	return errorResponse(e.getMessage());
        }
        
        // Now send to Gateway 
        //
        MercuryPayResponse returnValue = null;

        try {
            URL url = new URL(serviceUrl);
            logDebug(this, "Using URL: " + url);
            // Headers passed to the post: the XML content type, and the SOAPAction naming the
            // operation the service should run.
            Hashtable properties = new Hashtable();
            properties.put("Content-Type", "text/xml; charset=UTF-8");
            properties.put("SOAPAction", soapAction);

            String testRequest = 
            	"<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
            	"<soap:Envelope" +
            		" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
            		" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"" +
            		" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
            		"<soap:Body>" +
            		"<CreditTransaction xmlns=\"http://www.mercurypay.com\">" +
            		"<tran>&lt;TStream&gt;" +
            			" &lt;Transaction&gt;" +
            				" &lt;MerchantID&gt;MERCHANT_ID&lt;/MerchantID&gt;" +
            				" &lt;OperatorID&gt;SampleVendor&lt;/OperatorID&gt;" +
            				" &lt;TerminalName&gt;SampleVendor&lt;/TerminalName&gt;" +
            				" &lt;TranType&gt;Credit&lt;/TranType&gt;" +
            				" &lt;TranCode&gt;Sale&lt;/TranCode&gt;" +
            				" &lt;InvoiceNo&gt;1102&lt;/InvoiceNo&gt;" +
            				" &lt;RefNo&gt;1102&lt;/RefNo&gt;" +
            				" &lt;Memo&gt;Test Transaction 1&lt;/Memo&gt;" +
            		    	" &lt;Account&gt;" +
            		    		" &lt;Track2&gt;&lt;/Track2&gt;" +
            		    		" &lt;AcctNo&gt;4003000123456781&lt;/AcctNo&gt;" +
            		    		" &lt;ExpDate&gt;0809&lt;/ExpDate&gt;" +
            		    		" &lt;Name&gt;Joe Shopaholic&lt;/Name&gt;" +
            		    	" &lt;/Account&gt;" +
            		    	" &lt;AVS&gt;" +
            		    		" &lt;Address&gt;42 Main Street&lt;/Address&gt;" +
            		    		" &lt;Zip&gt;10022&lt;/Zip&gt;" +
            		    	" &lt;/AVS&gt;" +
            		    	" &lt;CVVData&gt;&lt;/CVVData&gt;" +
            		    	" &lt;Amount&gt;" +
            		    		" &lt;Purchase&gt;9.45&lt;/Purchase&gt;" +
            		    	" &lt;/Amount&gt;" +
            		    	" &lt;TranInfo&gt;" +
            		    		" &lt;CustomerCode&gt;PO1234&lt;/CustomerCode&gt;" +
            		    	" &lt;/TranInfo&gt;" +
            			" &lt;/Transaction&gt;" +
            		"&lt;/TStream&gt;" +
            		    "</tran><pw>PASSWORD</pw>" +
            		"</CreditTransaction>" +
            		"</soap:Body>" +
            	"</soap:Envelope>";

            // The request object is assigned before doRequest2 so that the ProcessingError handler
            // can read a body even when the post itself failed.
            request = new HttpsPostRequest2(url, xmlRequest.toString(), properties);
            request.doRequest2();

            String xmlResponse = request.getResponseBody().toString();
            // A successful post passes the raw response body to MercuryPayResponse for parsing.
            returnValue = new MercuryPayResponse(xmlResponse);
        }
        catch (MalformedURLException m) {
        	m.printStackTrace();
            returnValue = errorResponse("Malformed URL: " + m.getMessage());
        }
        catch (ProcessingError e) {
        	logDebug(this, e.getMessage());
        	
        	// e.g. if we got HTTP/1.1 500, there might still be a response body
        	if (request != null) {
                StringBuffer reason = request.getResponseBody();
        		if (reason != null && reason.length() > 0) {
        			returnValue = errorResponse(reason.toString());
        		}
        		else {
        			returnValue = errorResponse(e.getMessage());
        		}
            }
            else {
                returnValue = errorResponse(e.getMessage());
            }
        }
        catch (Exception e) {
        	// Connection failures are logged briefly without a stack trace and get a Connection
        	// error prefix. Other exceptions print their stack trace.
        	if (e instanceof ConnectException) {
        		logDebug(this, e.getMessage());
                returnValue = errorResponse("Connection error: " + e.getMessage());
        	}
        	else {
        		e.printStackTrace();
                returnValue = errorResponse(e.getMessage());
        	}
        }

        return returnValue;
    }

    
    // Escaped tags are used for the inner TStream document, plain tags for the SOAP body.
    private final String wrapElement(String elementName, String elValue, boolean useEscape) {
        // A null value yields an empty element: ("Memo", null, true) gives
        // &lt;Memo&gt;&lt;/Memo&gt;. The value is inserted as is, so callers must pass text that
        // is already encoded.
        if (elValue == null) {
            elValue = "";
        }
        return openTag(elementName, useEscape) + elValue + closeTag(elementName, useEscape);
    }

    
    /**
     * Escaped tags become literal text once the SOAP body is parsed, which is how the inner
     * document travels inside tran.
     */
    private final String openTag(String elementName, boolean useEscape) {
    	if (useEscape) {
    		return "&lt;" + elementName + "&gt;";
    	}
    	else {
    		return "<" + elementName + ">";
    	}
    }

    
    /**
     * Mirrors openTag, placing the slash inside the escaped or plain brackets.
     */
    private final String closeTag(String elementName, boolean useEscape) {
    	if (useEscape) {
    		return "&lt;/" + elementName + "&gt;";
    	}
    	else {
    		return "</" + elementName + ">";
    	}
    }

    
    // Wraps a text value; the value is encoded for the inner document and, if escaped, again for the SOAP body.
    private final String wrapValue(String elementName, String elValue, boolean useEscape) {
        // For example, A&B becomes A&amp;B, then A&amp;amp;B when escaped. Parsing the SOAP body
        // leaves A&amp;B inside the inner document, and a second parse turns it back into A&B.
        if (elValue == null) {
            elValue = "";
        }
        String encoded = escapeXml(elValue);
        if (useEscape) {
            encoded = escapeXml(encoded);
        }
        return wrapElement(elementName, encoded, useEscape);
    }

    
    /**
     * Ampersands are replaced first so that the entities added for the other characters are not
     * themselves encoded again.
     */
    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

     
    private boolean needsOriginalTransaction() {
        String type = getTransactionType();

        return type.equals("PRIOR_AUTH_CAPTURE") || type.equals("CAPTURE_ONLY") || type.equals("VOID");
    }

    
    /**
     * Falls back to the first and last name joined by a space when no cardholder name is set, so
     * Ann and Lee give Ann Lee.
     */
    private String getAccountName() {
        String accountName = getCardholderName();

        if (isEmpty(accountName)) {
            accountName = getFirstName() + " " + getLastName();
        }

        return accountName;
    }

    
    /**
     * Prefixes the message with ERR: and hands it to MercuryPayResponse in place of a gateway
     * reply, so callers get the same response type for failures.
     */
    public MercuryPayResponse errorResponse(String errorMsg) {
    	String s = "ERR:"+errorMsg;
        return new MercuryPayResponse(s);
    }

    
    public String toString() {
        return "MercuryPay";
    }

    
    /**
     * Maps the generic transaction type to the gateway TranCode, for example AUTH_CAPTURE to Sale
     * and CAPTURE_ONLY to VoiceAuth. Any other type throws, and sendCreditTransaction turns that
     * into an error response.
     */
    private String getTranCode() throws ProcessingException {
        String TranCode;
        String type = getTransactionType();

        if (type.equals("AUTH_CAPTURE")) {
        	TranCode = "Sale";
        }
        else if (type.equals("AUTH_ONLY")) {
        	TranCode = "AuthOnly";
        }
        else if (type.equals("VOID")) {
        	TranCode = "VoidSale";
        }
        else if (type.equals("PRIOR_AUTH_CAPTURE")) {
        	TranCode = "PreAuthCapture";
        }
        else if (type.equals("CAPTURE_ONLY")) {
        	TranCode = "VoiceAuth";
        }
        else if (type.equals("CREDIT")) {
        	TranCode = "Return";
        }
        else {
            throw new ProcessingException("Unsupported transaction type: " + type);
        }
        return TranCode;
    }
}
