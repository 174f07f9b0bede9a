/*
 * Builds a MercuryPay CreditTransaction SOAP request from the payment fields inherited from
 * PaymentGateway, posts it over HTTPS and returns the reply as a MercPayResp. authorize works in
 * two phases. The first checks the inputs and assembles the body in the req field. The second
 * posts req, and it runs only if the first succeeds. A failure in either phase is turned into an
 * ERR:-prefixed MercPayResp rather than thrown. The wrap helpers give the inner transaction
 * entity-escaped tags, so it travels as text inside the tran element, while pw and the SOAP
 * envelope use real tags.
 */
package com.synonex.ecomm;

import com.synonex.cc.MagStripeCard;
import com.synonex.cc.MagstripeParseException;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

public class MercPayGateway extends PaymentGateway {

	/**
	 * Reset at the start of each authorize call and filled as the inner transaction is built; at
	 * the end it holds the full SOAP envelope that the second phase posts.
	 */
	private StringBuffer req = null;      // the request constructed


	// we only provide one URL for this gateway.
	final static private String LiveAuthorizeURL= "https://w1.mercurypay.com/ws/ws.asmx";
	final static private String SoapAction = "http://www.mercurypay.com/CreditTransaction";


	/**
	 * Test mode never reaches the network, because authorize answers it with an error response.
	 */
	public PaymentResponse sendTransaction() {
		return authorize(); // test requests are handled within authorize()
	}


	public MercPayResp authorize() {
		req = new StringBuffer();
		getType();
		getPaymentMethod();
		HttpsRequest tyd = null;

		try {
			// Raised before any field is validated, so the PaymentException catch below returns an
			// ERR: response and no request is built.
			if (sendTestRequest()) 
				throw new PaymentException("Test requests not supported, but try using Merchant ID: YOUR_MERCHANT_ID, password: YOUR_PASSWORD");

			// handle all parameter validations and munging here
			String merchantid = requireStringValue(getLogin(), "MercuryPay Merchant ID");
			// Sent in the pw element, outside the escaped transaction stream rather than inside
			// Transaction.
			String operatorid = requireStringValue(getPassword(), "Merchant Password");
			// The JVM's user.name system property, which is sent below as the OperatorID element.
			String terminalname = System.getProperty("user.name");
			// Required for every type; besides InvoiceNo it also becomes RefNo for types that
			// carry no original reference.
			String xmitInvoiceNo = requireStringValue(getInvoiceNum(), "Invoice Number");

			// transaction id of the original transaction, possibly in "REFNO:x;ACQREF:y" form
			String realRefNo = getTransactionId();

			// determine the transaction code
			String trancode = translateTransactionType();

			// format the amount/price
			String purchaseAmt = requireStringValue( formatAmount(getAmount()) , "Transaction Amount");

			// sometimes use purchase amt, sometimes not!
			String authorizeAmt = null;

			// determine the ccname
			String ccname = requireStringValue(getNameOnCard(), "Name on Account");

			String merchantDupe = null;

			String mercTax = isNullOrZeroLengthString(getTax()) ? "0.00" : getTax();

			// Credit card vars...
			String swipeStr = getSwipeString();

			String ccnumber = null;
			String ccExpMo = null;
			String ccExpYr = null;
			String mercTrack2 = null;

			// Keyed entry: the account number and expiry are required only when there is no swipe
			// string; with a swipe they stay null and Track2 replaces them.
			if ( isNullOrZeroLengthString(swipeStr) )  {	// no mag stripe, numbers already present (as user input)

				ccnumber = requireStringValue(getCC(), "Credit Card Account");
				String expDate = requireStringValue(getExp(), "CC Exp. Date");

				ccExpMo = monthFromDate(expDate);
				// For a year such as 2027 this keeps 27; joined to the month at 187, 08 and 27
				// give 0827.
				ccExpYr = yearFromDate(expDate).substring(2);	// last 2 digits

			} else {	// mag stripe found...use this to generate values!

				try {
					// now attempt to parse the swipe data
					MagStripeCard card = new MagStripeCard(swipeStr);

					// if it doesn't have a good TK2, throw exception
					if (!card.hasTrack2())
						throw new PaymentException("No Track 2 data found in magstripe string");

					// load the CC objs with data 
					mercTrack2 = card.getTrack2();
					// Strips the track 2 start sentinel ; and end sentinel ?, so ;DATA? is sent as
					// DATA. An empty track makes charAt throw, and the general catch turns that
					// into an error response.
					if (mercTrack2.charAt(0) == ';')
						mercTrack2 = mercTrack2.substring(1);
					if (mercTrack2.charAt(mercTrack2.length()-1) == '?')
						mercTrack2 = mercTrack2.substring(0, mercTrack2.length()-1);

				} catch (MagstripeParseException me) {
					throw new PaymentException("[@stripedata parsing] " + me.getMessage());
				}
			}

			String cvv2 = getCardVerificationValue();

			String AVS_address = getAddress();
			String AVS_zip = getZIP();
			getCity();
			getBillingState();

			String memos = getDescription();

			String company = getCustomerID();


			String customerCode =  getPONum();

			String bankAuthcode = null;


			// A non-empty DuplicateOverride extra parameter adds a Duplicate element with the
			// value Override; otherwise the element is left out.
			if (!isNullOrZeroLengthString(getExtraParameter("DuplicateOverride"))){
				merchantDupe = "Override";
			}

			// Only PRIOR_AUTH_CAPTURE, CAPTURE_ONLY and VOID need the original authorization code,
			// which is sent as AuthCode inside TranInfo.
			if ( requiresAuthcode() ) {
				bankAuthcode = requireStringValue(getBankAuthorizationCode(), "Original Authorization Code (for void/voice auth)");
			}

			String ref_no = null;

			// the refno is tricky...
			if (getType().equals("CREDIT") 
			|| getType().equals("VOID")
			|| (getType().equals("PRIOR_AUTH_CAPTURE") && !isNullOrZeroLengthString(realRefNo))
			|| getType().equals("CAPTURE_ONLY"))  { 

				// CAPTURE_ONLY may go out without an original reference; CREDIT and VOID must have
				// one, and PRIOR_AUTH_CAPTURE uses it when given.
				if (!getType().equals("CAPTURE_ONLY"))
					// must be a non-empty string
					requireStringValue(realRefNo, "Transaction ID from original transaction (for Void, PriorAuthCapture, Voice Auth)");
				
				// Without the REFNO: form below, the id is sent unchanged; for CAPTURE_ONLY it may
				// be null, which wrap turns into an empty RefNo.
				ref_no = realRefNo;

				// check for existence of "REFNO:x;ACQREF:y" string
				String look = realRefNo;
				// Splits the combined id that MercPayResp stores as its transaction id:
				// REFNO:123;ACQREF:abc gives ref 123 and acquirer ref abc, and a part equal to n/a
				// becomes empty. Only ref_no goes out, as RefNo.
				if (look != null && look.indexOf("REFNO:")!=-1 && look.indexOf(";")!=-1) {
					int semi = look.indexOf(";");

					String ref = look.substring(0, semi);
					String acq = look.substring(semi+1);

					debug(this,"ref_no parsed: " +ref+" --- acquirer_ref parsed: "+acq+"");

					ref = ref.substring(ref.indexOf(":")+1);
					ref_no = (ref.equals("n/a")) ? "" : ref;
					
					acq = acq.substring(acq.indexOf(":")+1);
					String acquirer_ref = (acq.equals("n/a")) ? "" : acq;
					
					debug(this,"ref_no parsed: " +ref_no+" --- acquirer_ref parsed: "+acquirer_ref+"");
				}
			} else {
				// otherwise the invoice number serves as ref_no
				ref_no = xmitInvoiceNo;
			}


			// The Authorize amount copies Purchase only for AUTH_ONLY and PRIOR_AUTH_CAPTURE; the
			// other types send Purchase alone.
			if (getType().equals("AUTH_ONLY") || getType().equals("PRIOR_AUTH_CAPTURE")) {
				authorizeAmt = purchaseAmt;
			}

			// Elements are appended in a fixed order. Each value is escaped twice and each tag
			// once, so a Memo of A&B becomes A&amp;amp;B between &lt;Memo&gt; tags, and it reads
			// as A&amp;B once the tran text is unescaped.
			req.append(wrap("MerchantID", merchantid, true));
			req.append(wrap("OperatorID", terminalname, true));
			req.append(wrap("TerminalName","CCAuthorize", true));
			req.append(wrap("TranType","Credit", true));

			if (merchantDupe != null) req.append(wrap("Duplicate", merchantDupe, true));

			req.append(wrap("TranCode", trancode, true));
			req.append(wrap("InvoiceNo", xmitInvoiceNo, true));
			req.append(wrap("RefNo", ref_no, true));
			req.append(wrap("Memo", memos, true));

			req.append(wrap("CVVData", cvv2, true));

			// either use the keyed card number data or the Track2 data from the mag stripe
			StringBuffer acctXml = new StringBuffer();
			// Track2 is used whenever the swipe produced one; AcctNo and ExpDate are then left
			// out.
			if ( isNullOrZeroLengthString(mercTrack2) ) {
				acctXml.append(wrap("AcctNo", ccnumber, true));
				acctXml.append(wrap("ExpDate", ccExpMo+ccExpYr, true));
				acctXml.append(wrap("Name", ccname, true));			
			} else {
				acctXml.append(wrap("Track2", mercTrack2 , true));
				acctXml.append(wrap("Name", ccname, true));
			}

			// wrapXml inserts acctXml without escaping it again, because the wrap calls that built
			// it have already escaped it.
			req.append(wrapXml("Account", acctXml.toString() , true));  

			StringBuffer addrXml = new StringBuffer();
			addrXml.append(wrap("Address", AVS_address, true));
			addrXml.append(wrap("Zip",AVS_zip, true));

			req.append(wrapXml("AVS", addrXml.toString() , true));

			StringBuffer amounts = new StringBuffer();
			// A Gratuity of 0.00 is sent only for PRIOR_AUTH_CAPTURE, and it comes before
			// Purchase.
			if (getType().equals("PRIOR_AUTH_CAPTURE")) {
				amounts.append(wrap("Gratuity", "0.00", true));
			}
			amounts.append(wrap("Purchase", purchaseAmt, true));
			if (authorizeAmt != null) {
				amounts.append(wrap("Authorize", authorizeAmt, true));
			}
			req.append(wrapXml("Amount", amounts.toString() , true));  

			StringBuffer tmp = new StringBuffer();
			tmp.append(wrap("CustomerCode", customerCode, true));
			if (bankAuthcode != null) tmp.append(wrap("AuthCode", bankAuthcode, true));

			req.append(wrapXml("TranInfo", tmp.toString() , true));  


			// The nesting is Transaction inside TStream inside tran. Only tran uses real tags, so
			// the whole TStream is character data of tran.
			req = new StringBuffer( wrapXml("Transaction", req.toString(), true));

			req = new StringBuffer( wrapXml("TStream", req.toString(), true));
			req = new StringBuffer( wrapXml("tran", req.toString(), false) );

			// pw is a sibling that follows tran; it has real tags and a value escaped once.
			req.append(wrap("pw",operatorid, false));			


			// The envelope and the CreditTransaction wrapper are plain XML; req is replaced by
			// this buffer so the post below sends the complete document.
			StringBuffer payBod = new StringBuffer();
			payBod.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			payBod.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
			payBod.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ");
			payBod.append(" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
			payBod.append("<CreditTransaction xmlns=\"http://www.mercurypay.com\">");
			payBod.append( req.toString());
			payBod.append("</CreditTransaction></soap:Body></soap:Envelope>");


			req = payBod;



		} catch (MissingValueException mve) {
			// MissingValueException extends PaymentException, so it must be caught first for its
			// message to get the Missing or invalid Param prefix.
			mve.printStackTrace();
			return errorResponse("Missing or invalid Param: "+mve.getMessage());
		} catch (PaymentException pe) {		// catch internal issues
			pe.printStackTrace();
			return errorResponse(pe.getMessage());
		} catch (Exception e) {		// catch any other misc. errors during req prep
			e.printStackTrace();
			return errorResponse(e.getMessage());
		}

		// Reached only when preparation succeeded, since each catch above returns.
		try {
			URL url = new URL(LiveAuthorizeURL);
			debug(this,"Using URL: " + url);

			Hashtable props = new Hashtable();
			props.put("Content-Type","text/xml; charset=UTF-8");
			props.put("SOAPAction", SoapAction);
			String cpy = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><CreditTransaction xmlns=\"http://www.mercurypay.com\"><tran>&lt;TStream&gt; &lt;Transaction&gt; &lt;MerchantID&gt;YOUR_MERCHANT_ID&lt;/MerchantID&gt; &lt;OperatorID&gt;SampleShop&lt;/OperatorID&gt; &lt;TerminalName&gt;SampleShop&lt;/TerminalName&gt; &lt;TranType&gt;Credit&lt;/TranType&gt; &lt;TranCode&gt;Sale&lt;/TranCode&gt; &lt;InvoiceNo&gt;1102&lt;/InvoiceNo&gt; &lt;RefNo&gt;1102&lt;/RefNo&gt; &lt;Memo&gt;Test Transaction 1&lt;/Memo&gt; &lt;Account&gt; &lt;Track2&gt;&lt;/Track2&gt; &lt;AcctNo&gt;4003000123456781&lt;/AcctNo&gt; &lt;ExpDate&gt;0809&lt;/ExpDate&gt; &lt;Name&gt;Pat Sample&lt;/Name&gt; &lt;/Account&gt; &lt;AVS&gt; &lt;Address&gt;42 Main Street&lt;/Address&gt; &lt;Zip&gt;10022&lt;/Zip&gt; &lt;/AVS&gt; &lt;CVVData&gt;&lt;/CVVData&gt; &lt;Amount&gt; &lt;Purchase&gt;9.45&lt;/Purchase&gt; &lt;/Amount&gt; &lt;TranInfo&gt; &lt;CustomerCode&gt;PO1234&lt;/CustomerCode&gt; &lt;/TranInfo&gt; &lt;/Transaction&gt; &lt;/TStream&gt;</tran><pw>YOUR_PASSWORD</pw></CreditTransaction></soap:Body></soap:Envelope>";
			tyd = new HttpsPostRequest(url, req.toString(), props);
			// send and get the response string
			tyd.doRequest();
		
			// The MercPayResp constructor parses the reply text immediately.
			return new MercPayResp( tyd.getResponse().toString() );
		} catch (MalformedURLException ue) {
			ue.printStackTrace();
			return errorResponse("Malformed URL: "+ue.getMessage());
		} catch (GatewayException ge) {
			debug(this, ge.getMessage());
			// tyd is still null if the failure came before the request object was built; otherwise
			// a non-empty reply body is preferred over the exception message as the error text.
			if (tyd!=null){
				StringBuffer rsp_buff = tyd.getResponse();
				if (rsp_buff!=null && rsp_buff.length()>0) 
					return errorResponse(rsp_buff.toString());
			}

			return errorResponse(ge.getMessage());

		} catch (Exception e) {
			
			// A ConnectException gets its own prefix; any other exception reports only its
			// message.
			if (e instanceof ConnectException ) {
				debug(this,e.getMessage());
				return errorResponse("Connection error: "+ e.getMessage());
			}

			e.printStackTrace();
			return errorResponse(e.getMessage());
		}
	}


	// basic XML I/O functions; esc selects entity-escaped tags
	private final String wrap(String tag, String value, boolean esc) {
		// A null value becomes an empty element. Escaping twice lets the value survive the single
		// unescape of the tran text: & becomes &amp;amp; and < becomes &amp;lt;.
		if (value==null) value ="";
		String text = escapeXml(value);
		if (esc) text = escapeXml(text);
		return wrapXml(tag, text, esc);
	}
	/**
	 * Adds tags only. xml is inserted as is, so it must already be escaped to the same level as
	 * the tags.
	 */
	private final String wrapXml(String tag, String xml, boolean esc) {
		if (xml==null) xml ="";
		return open(tag, esc) + xml + close(tag, esc);
	}
	/**
	 * A single left-to-right pass, so the entities it emits are not escaped again within one call;
	 * apostrophes and all other characters pass through unchanged.
	 */
	private static String escapeXml(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	private final String open(String tag, boolean esc) {
		return  esc ? "&lt;"+tag+"&gt;" : "<"+tag+">";
	}
	private final String close(String tag, boolean esc) {
		return  esc ? "&lt;/"+tag+"&gt;" : "</"+tag+">";
	}
	private boolean requiresAuthcode() {
		String t = getType();
		return (t.equals("PRIOR_AUTH_CAPTURE")
			|| t.equals("CAPTURE_ONLY") || t.equals("VOID")
		);
	}

	/**
	 * Prefers the account-name field; when that is null or empty, it builds the name as first
	 * name, space, last name.
	 */
	private String getNameOnCard() {
		String ccname = getNameOnAccount();
		if (isNullOrZeroLengthString(ccname)) 
			ccname = getFirstName() +" "+getLastName();

		return ccname;
	}

	/**
	 * No network reply is involved. MercPayResp records the whole text, prefix included, as the
	 * response text with code 3.
	 */
	public MercPayResp errorResponse(String err) {
		// the ERR: prefix makes MercPayResp treat this as an internal error
		String bad = "ERR:"+err;
		return new MercPayResp(bad);
	}

	public String toString() {
		return "MercuryPay";
	}
	
	/**
	 * Maps the inherited type names to MercuryPay TranCode values. It runs before the amount and
	 * card checks, so an unsupported type fails with its own message first.
	 */
	private String translateTransactionType() throws PaymentException {
		String t = getType();
		if (t.equals("AUTH_CAPTURE")) return "Sale";
 		else if (t.equals("AUTH_ONLY")) return "AuthOnly";
 		else if (t.equals("VOID")) return "VoidSale";
		else if (t.equals("PRIOR_AUTH_CAPTURE")) return "PreAuthCapture";
		else if (t.equals("CAPTURE_ONLY")) return "VoiceAuth";
		else if (t.equals("CREDIT")) return "Return";
		else throw new PaymentException("Unsupported transaction type: " + t);
	}

}
