package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;
import com.synonex.util.UrlCodec;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Objects of this class represent the generic response from a gateway to a transactional request.
 * <p>
 * It is for use as a super class, to construct your own gateway-specific object. The methods to parse
 * responses, and set the error code and bank approval code must be overridden to do more specific parsing.
 *
 * You must at the very least create a constructor which passes a response string received from a gateway
 * to super(responseText), and create a parse() method which overrides the empty one here.
 * 
 */

public abstract class PaymentResponse {

	/**
	 * Never null: setResponseText() turns null into "", so subclasses can parse it without a null
	 * check.
	 */
	protected String fRespString = "";			// the unparsed response from the gateway (for failure cases)
	protected String fDelimiter = ",";			// delimiter string 
	protected int fResponseCode = 0;			// generic response code of the transaction
	protected int fResponseSubcode = 0;			// response subcode (gateway specific)
	protected int fResponseReasonCode = 0;		// response reason code (gateway specific)
	protected boolean fRetryRecommended = false;		// did we recommend retrying this transaction?
	protected String fAvsCode = "";				// result code from address verification (if any)
	protected String fBankApprovalCode = "";		// result code given to us by the bank (if any)
	protected String fTransactionID = "";		// transaction ID given to it by gateway (if any)
	protected String fBatchID = "";				// batch ID given to it by gateway, or our created one (if any)
	protected String fCaptureReferenceID = "";	// the "reference id" returned by the gateway, to be
												// sent with request to *capture* an authorization made earlier
	protected String fISOCode = "";				// result code from ISO verification (if any)
	protected Hashtable fExtraResponses;		// gateway-specific required attributes in the response file (if any)

	/**
	 * Skips parse(). Every field keeps its default, and the response code of 0 makes approved(),
	 * declined() and error() all false.
	 */
	public PaymentResponse() {
		fExtraResponses = new Hashtable();
	}

    
    // Accessor constants for getResponse()
    public static final int RESPONSE_CODE = 0;
    public static final int RESPONSE_SUBCODE = 1;
    public static final int RESPONSE_REASON_CODE = 2;
    /**
     * These are selectors for getResponse(). The base implementation ignores them and returns ""
     * for every value.
     */
    public static final int RESPONSE_REASON_TEXT = 3;
    public static final int AUTH_CODE = 4;
    public static final int AVS_CODE = 5;
    public static final int TRANS_ID = 6;


	/**
	 * The text is stored before parse() runs so the override can read fRespString. The override
	 * runs before the subclass's own field initializers and constructor body, so subclass fields
	 * are not yet set.
	 */
	public PaymentResponse(String responseText) {
		fExtraResponses = new Hashtable();
		setResponseText(responseText);
		parse();
	}
	
	/**
	 * This is supposed to parse the response text or native response object.
	 * Subclasses should override it; it is called again when a native response
	 * object is set.
	 *
	 */
	protected void parse() {}

	/**
	 * Store an object which represents a gateway-specific native response object,
	 * and re-parse the response.
	 * It is up to the calling application to know how to work with this object.
	 *
	 * @param responseObj		Object which represents the response from the gateway, specific
	 *							to the gateway being used.
	 */
	public void setNativeResponseObject(Object responseObj){
		// Stored before parse() so the override can see the new object. Any fields parsed earlier
		// are overwritten only where the override sets them again.
		nativeResponseObj = responseObj;
		parse();
	}

	/**
	 * Return an object which represents a gateway-specific native response object.
	 *
	 * @return					Object which contains the response from the gateway, specific
	 *							to the gateway being used.
	 */
	public Object getNativeResponseObject(){
		return nativeResponseObj;
	}
	
	/**
	 * Set the generic response code.
	 *
	 * @param code		    Code you wish set for this PaymentResponse. You should use this function
	 *							to set the general response code once you've parsed it to one of the
	 *							constants of this class (RESP_APPROVED, RESP_DECLINED, RESP_ERROR).
	 */
	public void setResponseCode(int code) {
		// Use RESP_APPROVED, RESP_DECLINED or RESP_ERROR. Any other value makes all three status
		// tests return false.
		fResponseCode = code;
	}

	/**
	 * Get a gateway-specific "extra" (ie. not one of the the ones we track specifically here) response,
	 * by name. For instance, if a gateway gives an extra "receipt id", you would use
	 * getExtraResponse("receipt id") to get that ID.
	 *
	 * @param req_name		the name of the "extra" response (its case is ignored), for instance "receipt id"
	 */
	public String getExtraResponse(String req_name) {
		// Keys are always stored lower-cased, so any spelling of the name finds them. req_name
		// must not be null.
		return (String)fExtraResponses.get(req_name.toLowerCase());
	}

	/**
	 * Set a gateway-specific "extra" (ie. not one of the the ones we track specifically here) response,
	 * by name. For instance, if a gateway gives an extra "receipt id", you would use
	 * setExtraResponse("receipt id", "432568902") to set that ID.
	 *
	 * @param req_name		the name of the "extra" response (its case is ignored), for instance "receipt id"
	 * @param req_val		the value of the extra response
	 */
	public void setExtraResponse(String req_name, String req_val) {
		if (req_name != null) {
			FMPluginBroker.debug(this, "setExtraResponse: " + req_name + " = " + req_val);
		}
		// Both the name and the value must be non-null, because Hashtable rejects null keys and
		// values. Names that differ only in case share a key, so the later value replaces the
		// earlier one.
		fExtraResponses.put(req_name.toLowerCase(), req_val);
	}

	/**
	 * Return the generic response code of this PaymentResponse.
	 *
	 * @return int	Response code set by you using setResponseCode(). Otherwise zero (not set).
	 */
	public int getResponseCode() {
		return fResponseCode;
	}

	/**
	 * Set gateway-specific response subcode, which it returns to you.
	 *
	 * @param code		the response subcode
	 */
	public void setResponseSubcode(int code) {
		fResponseSubcode = code;
	}

	/**
	 * Get gateway-specific response subcode, which it returns to you.
	 *
	 * @return int		the response subcode, which is returned by the gateway
	 */
	public int getResponseSubcode() {
		return fResponseSubcode;
	}

	/**
	 * Set gateway-specific response reason code, which the gateway gives you.
	 *
	 * @param code		the response reason code
	 */
	public void setResponseReasonCode(int code) {
		fResponseReasonCode = code;
	}

	/**
	 * Return gateway-specific response reason code, which the gateway gives you.
	 *
	 * @return code		the response reason code
	 */
	public int getResponseReasonCode() {
		return fResponseReasonCode;
	}

	/**
	 * This sets the full response text string from the gateway. It is set
	 * automatically when the response is constructed from a response string.
	 *
	 * @param respText		the full response text; null is stored as an empty String
	 */
	public void setResponseText(String respText) {
		// Keeps the promise that getResponseText() never returns null.
		if (respText == null) {		// just in case
			respText = "";
		}
		fRespString = respText;
	}

	/**
	 * This gets the full response text string from the gateway. If there was no
	 * response string, it will be an empty String (not NULL). You can override
	 * this if you have split it into fields but want to return something to the
	 * program.
	 *
	 * @return respText			the full response text string as received from the gateway,
	 *							or an empty string (not null) if there is no text.
	 */
	public String getResponseText() {
		return fRespString;
	}

	/**
	 * This sets a boolean to say wether you recommend retrying this
	 * transaction if it was not successful, since it was not a permanent error.
	 *
	 * @param recommendationFlag	TRUE/FALSE as required.
	 */
	public void setRetryRecommended(boolean recommendationFlag) {
		fRetryRecommended = recommendationFlag;
	}

	/**
	 * This gets a boolean to say wether you recommend retrying this
	 * transaction if it was not successful.
	 *
	 * @return boolean		value which you have set.
	 */
	public boolean getRetryRecommended() {
		return fRetryRecommended;
	}

	/**
	 * Store the bank approval code, which you normally receive in a response.
	 * You should parse it out of the response using your overriding parse()
	 * function
	 *
	 * @param bankApprovalCode		bank approval code or equivalent for the transaction if it
	 *							was accepted. 
	 */
	public void setBankApprovalCode(String bankApprovalCode) {
		// just in case:
		if (bankApprovalCode == null) bankApprovalCode = "";
		// This and the other String setters store "" for null, so their getters never return null.
		fBankApprovalCode = bankApprovalCode;
	}

	/**
	 * This gets the bank approval code if it was passed to you in a PaymentResponse, for
	 * whatever reason.
	 *
	 * @return bankApprovalCode		the bank approval code or equivalent for the transaction
	 *							if it got one, otherwise an empty String (not null).
	 */
	public String getBankApprovalCode() {
		return fBankApprovalCode;
	}

	/**
	 * Store the transaction ID (if any), which you normally receive in a response since
	 * you will need to carry it over in order to void, refund or capture a transaction.
	 * You should parse it out of the response using your overriding parse()
	 * function
	 *
	 * @param transactionId	a transaction ID given by the gateway, of String type. Even
	 * 							if it is numeric, use a String since transaction IDs can be
	 *							long and include letters.
	 */
	public void setTransactionId(String transactionId) {
		// in case it wasn't recorded I'm going to make it empty:
		if (transactionId == null) {
			transactionId = "";
		}
		fTransactionID = transactionId;
	}

	/**
	 * Return the transaction ID (if it was set).
	 *
	 * @return			a transaction ID given by the gateway for this transaction,
	 *					mainly for processes like elecronic checking and refunds,
	 *					otherwise an empty String (not null).
	 */
	public String getTransactionId() {
		return fTransactionID;
	}

	/**
	 * Store the "capture reference ID", which some gateways give you
	 * after approving an authorize-only transaction. You must then send this ID to the
	 * gateway to *capture* the authorization.
	 * You should parse it out of the response using your overriding parse()
	 * function
	 *
	 * @param captureId			a "capture reference ID" given by the gateway, of String type. Even
	 * 							if it is numeric, use a String since capture reference IDs can be
	 *							long and include letters and/or other symbol.
	 */
	public void setCaptureReferenceId(String captureId) {
		// in case it wasn't recorded I'm going to make it empty:
		if (captureId == null) {
			captureId = "";
		}
		fCaptureReferenceID = captureId;
	}

	/**
	 * Return the  "capture reference ID" which you set (if you set it), which tells the
	 * gateway how to track a previously-authorized-only transaction. It must be sent to
	 * capture the authorization.
	 *
	 * @return			a capture reference ID, given by us or by the gateway to capture
	 *					the authorization for this transaction,
	 *					otherwise an empty String (not null).
	 */
	public String getCaptureReferenceId() {
		return fCaptureReferenceID;
	}

	/**
	 * Store the batch ID (if any), which you may receive in a response.
	 * You should parse it out of the response using your overriding parse()
	 * function.
	 *
	 * @param batchId			a batch ID given for the transaction
	 */
	public void setBatchId(String batchId) {
		// in case it wasn't recorded I'm going to make it empty:
		if (batchId == null) {
			batchId = "";
		}
		fBatchID = batchId;
	}

	/**
	 * Return the batch ID which you set (if you set it), which tells you which batch
	 * this transaction was in.
	 *
	 * @return			the batch ID of this transaction,
	 *					otherwise an empty String (not null).
	 */
	public String getBatchId() {
		return fBatchID;
	}

	/**
	 * Store the AVS code, which some gateways return depending on
	 * how address verification is configured on their system.
	 * You should parse it out of the response using your overriding parse()
	 * function.
	 *
	 * @param avsCode			the address verification code (for the transaction)
	 */
	public void setAvsCode(String avsCode) {
		// in case there was no avs:
		if (avsCode == null) {
			avsCode = "";
		}
		fAvsCode = avsCode;
	}

	/**
	 * Get the gateway's address verification code.
	 *
	 * @return			the address verification code given by the gateway,
	 *					otherwise an empty String (not null).
	 */
	public String getAvsCode() {
		return fAvsCode;
	}

	/**
	 * Store the ISO code, which some gateways return.
	 *
	 * @param isoCode			the ISO code (for the transaction)
	 */
	public void setIsoCode(String isoCode) {
		// in case there was no ISO:
		if (isoCode == null) {
			isoCode = "";
		}
		fISOCode = isoCode;
	}

	/**
	 * Get the ISO code.
	 *
	 * @return			the ISO code given by the gateway, otherwise an empty String (not null).
	 */
	public String getIsoCode() {
		return fISOCode;
	}

	/**
	 * Return the response value selected by the given constant. Subclasses may
	 * override this; the default returns an empty String.
	 *
	 * @param constant		must be one of RESPONSE_CODE, RESPONSE_REASON_CODE, RESPONSE_REASON_TEXT,
	 *						AUTH_CODE, AVS_CODE or TRANS_ID
	 */
	public String getResponse(int constant) {
		// default:
		return "";
	}
		
	/**
	 * Returns true if the response code indicates APPROVED.
	 *
	 * @return			true for approved, false for declined or error.
	 */
	public boolean approved() {
		// This test and the two below compare only against the RESP_* constants. An unset code of
		// 0 makes all three return false.
		return (fResponseCode == RESP_APPROVED);
	}

	/**
	 * Returns true if the response code indicates DECLINED.
	 *
	 * @return			true for declined, false for approved or error.
	 */
	public boolean declined() {
		return (fResponseCode == RESP_DECLINED);
	}

	/**
	 * Returns true if the response code indicates ERROR.
	 *
	 * @return			true for error, false for approved or declined.
	 */
	public boolean error() {
		return (fResponseCode == RESP_ERROR);
	}

	/**
	 * Return a String with only the numeric (0-9) characters from the input String, strInput.
	 *
	 * @param strInput		the String from which to extract a String with only the numeric (0-9) chars
	 * @return String		an String with only the numeric (0-9) characters from strInput
	 */
	protected String makeNumeric(String strInput) {
		// Null is returned unchanged, not turned into "", unlike the setters.
		if (strInput == null) {
			return strInput;
		}

		int len = strInput.length();
		StringBuffer strNew = new StringBuffer();

		for (int i = 0; i < len; i++) {
			// For example, "(555) 123-4567" gives "5551234567". Character.isDigit also accepts
			// non-ASCII decimal digits, so those are kept too.
			if (Character.isDigit(strInput.charAt(i))) {
				strNew.append(strInput.charAt(i));
			}
		}
		return strNew.toString();
	}

	/**
	 * Return a Hashtable of NVPairs, parsed from explicit arguments, like in the URL:
	 * <p>
	 * 	http://gateway.example?name1=value1&name2=value2&name3=value3
	 * <p>
	 * Use this routine in a subclass parse() function if you receive a response
	 * consisting of something like name=value pairs on one line. Each decoded pair is
	 * printed to standard output.
	 * 
	 * @param respString		name/value pairs, on one line, like directly in the URL
	 * @param bForceCaseToLower		true to force names returned back to lower case
	 * @return hNVPairs			Hashtable with strings of pairs name/value which were
	 *							in respString.
	 */
	public Hashtable parseURLArgsString(String respString, boolean bForceCaseToLower) {
		Hashtable hNVPairs = new Hashtable();
		String name = null;
		String val = null;
		String nvPair = null;
		String n, v;
		int equalSignPos = 0;
		// respString must not be null. StringTokenizer skips empty tokens, so "a=1&&b=2" yields
		// two pairs.
		StringTokenizer nvPairs = new StringTokenizer(respString, "&");
		
		while (nvPairs.hasMoreTokens()) {
				try	{
				// Each pair is handled in its own try, so one pair that fails to decode is skipped
				// and the rest are still read.
				nvPair = nvPairs.nextToken();
	    		// The split is at the first '='. "k=a=b" gives k -> "a=b", "=v" gives an empty
	    		// name, and "flag" with no '=' is dropped.
	    		equalSignPos = nvPair.indexOf ("=");
	    		if (equalSignPos >= 0)
	    		{
	        		name = nvPair.substring(0, equalSignPos);
	        		val = nvPair.substring(equalSignPos + 1);

	        		// Decode the url encoded strings:
	        		n = UrlCodec.decode(name);
	        		v = UrlCodec.decode(val);
	        		System.out.println(n + "=" + v);
	        		if (bForceCaseToLower) {
	    				// A repeated name overwrites the earlier value. When lower-casing is on,
	    				// "Name" and "name" also collide.
	    				hNVPairs.put(n.toLowerCase(), v);
	        		} else {
	    				hNVPairs.put(n, v);
	        		}
	   			}
	    		else 
	    		{
	        		System.out.println("Equal sign (=) not found");
	    		}
				}
				catch (Exception e) { e.printStackTrace(); }
	    	}

		return hNVPairs;
	}
	
	/**
	 * Given a String with a beginning XML-type tag and a matching ending tag, return the string value found between them
	 * (returns null if the tag character sequence was not found).
	 *
	 * @param xmlFile		the XML as a String
	 * @param tag			a matching (case-insensitive) xml tag to match for the opening and closing tags
	 * @return String		a string taken from the input "xmlFile" that was enclosed by tag
	 */
	String getTag(String xmlFile, String tag) {
		int startOffset = 0;
		int endOffset = 0;
		String strTmp = null;

		if (tag == null) {
			return null;
		}

		if (xmlFile == null) {
			return null;
		}

		// Only a bare tag is matched. "<id>" is found but "<id type='x'>" is not.
		String startTag = "<" + tag.toLowerCase() + ">";
		String endTag = "</" + tag.toLowerCase() + ">";

		// Find starting Tag:
		strTmp = xmlFile.toLowerCase();
		startOffset = strTmp.indexOf(startTag);
		if (startOffset < 0) {
			return null;
		} else {
			// The end tag is searched only after the start tag. The first closing tag wins, so a
			// nested tag of the same name returns a truncated value.
			endOffset = strTmp.indexOf(endTag, startOffset + startTag.length());
			if (endOffset != -1) {
				strTmp = xmlFile.substring(startOffset+startTag.length(), endOffset);
			} else {
				strTmp = null;
			}
		}

		return strTmp;
	}

	/**
	 * Sends a debug message, tagged with the given object, to the plugin broker's debug output.
	 *
	 * @param who			the object to display along with the message
	 * @param message		the message to display
	 */
	protected void debug(Object who, String message) {
		// who must not be null.
		FMPluginBroker.debug(who.toString(), message);
	}

    /*------*
     * Load property strings from a system resource
     *------*/
    protected Properties loadPropStrings(String filename) {
        // An empty Properties object, never null, is returned when the resource is missing or
        // fails to load. The lookup uses the system class loader.
        Properties props = new Properties();
        try {
            InputStream fis = null;
            if ( (fis = ClassLoader.getSystemResourceAsStream(filename)) != null) {
        		System.out.println("Got Prop Strings: ");
                try {
                    props.load(fis);
                } finally {
                    fis.close();
                }
            } else { 
        		System.out.println("Didn't load prop strings");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return props;
    }

    // Constants - you may have to map your gateway-specific return values
    // into one of these:

    // Values to get back from getResponseCode()
	public static final int RESP_APPROVED = 1;
	public static final int RESP_DECLINED = 2;
	public static final int RESP_ERROR = 3;

    
    // Gateway-specific native response object, if any
	protected Object nativeResponseObj = null;

}
