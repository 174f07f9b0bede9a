/*
 * Parses the gateway's URL-encoded key=value reply into the PaymentResponse fields. The
 * constructor stores the raw string and calls parse at once, so a new object is already populated.
 * parse splits the reply with urlStringToHashtable, copies the known keys into the base class, and
 * maps status_code through translateStatusCode. Any parsing failure leaves response code 3.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Representation of a response from a Nelix gateway.
 */
public class NelixResponse	extends	PaymentResponse {


	private String	RawResponse	= null;
	private String	Status		= null;
	private String	ResponseText	= null;
	private String	Authorization	= null;
	private String	TransactionId	= null;
	private String	AvsMatch	= null;
	private String	CvvMatch	= null;
	private String	TicketCode	= null;

	public NelixResponse(String resp){
		super();
		this.RawResponse	= resp;
		this.debug(this,"Raw Response: "+resp);
		this.parse();
		return;
	}


    /**
     * Takes the RawResponse string and parses it into its components,
     * which are stored as the response data.
     */
	protected void	parse(){

		try{
			// A null raw response gives a null table, so the first get throws, and the generic
			// catch turns that into code 3.
			Hashtable kvpairs		= this.urlStringToHashtable(this.RawResponse);

			// Keys are looked up in lower case because urlStringToHashtable lowercases them.
			this.ResponseText	= (String)kvpairs.get("auth_msg");
			this.TransactionId	= (String)kvpairs.get("trans_id");
			this.TicketCode		= (String)kvpairs.get("ticket_code");
            this.Authorization	= (String)kvpairs.get("auth_code");
			this.CvvMatch		= (String)kvpairs.get("cvv2_code");
			this.AvsMatch		= (String)kvpairs.get("avs_code");
			this.Status		= (String)kvpairs.get("status_code");

            //setting instance data if present
			if( this.ResponseText != null ){
				this.setResponseText(this.ResponseText);}

			if( this.TransactionId != null ){
				this.setTransactionId(this.TransactionId);}

			// The response code is always set, so a reply with no status_code still gets code 3.
			this.setResponseCode(translateStatusCode(this.Status));

			if( this.Authorization != null ){
				this.setBankApprovalCode(this.Authorization);}

			if( this.AvsMatch != null ){
				this.setAvsCode(this.AvsMatch);}

			if( this.CvvMatch != null ){
				// The CVV result and the ticket code have no dedicated setter, so they are stored
				// as extra responses under CVV2 and ticket_code.
				this.setExtraResponse("CVV2",this.CvvMatch);}

			if( this.TicketCode != null ){
				this.setExtraResponse("ticket_code",this.TicketCode);}

		} catch(ResponseParseException rpe){
			this.debug(this,rpe.toString()+" while parsing response.");
			this.setResponseCode(3);
		} catch (Exception ioe) {
			this.debug(this,ioe.toString()+" while parsing response.");
			this.setResponseCode(3);
		}
		return;
	}


    /**
     * Takes a string formatted in standard URL key=value pair style
     * and stores the key=value pairs in a Hashtable, which is returned
     * by this method.
     */
	private Hashtable	urlStringToHashtable(String qs) throws ResponseParseException {

		StringTokenizer st	= null;
		Hashtable	kvtable	= new Hashtable();
		int		index	= 0;

		if( qs == null ){return null;}

		// StringTokenizer skips empty tokens, so a doubled ampersand adds nothing.
		st	= new StringTokenizer(qs,"&",false);
		try{
			while( st.hasMoreTokens() ){
				String kvpair	= st.nextToken();

				if(kvpair==null){
					FMPluginBroker.debug(this,"null key/value pair parsing response URL string!");
					continue;
				}

				String key	= null;
				String value	= null;

				index	= kvpair.indexOf("=");
				// Pairs with no '=' or with an empty key are dropped, and a later duplicate key
				// replaces an earlier one. For example, auth_msg=OK&Status_Code=1 gives
				// auth_msg→OK and status_code→1.
				if( index > 0 ){
					key	= kvpair.substring(0,index);
					value	= URLDecoder.decode(kvpair.substring(index+1));
					FMPluginBroker.debug(this,"==> "+key+" = "+value);
					kvtable.put(key.toLowerCase(),value);
				}
			}
		 } catch (Exception e) {
			// Decoding failures surface as ResponseParseException, which parse turns into code 3.
			throw new ResponseParseException(e.getMessage());
		}
		return kvtable;
	}


	/**
	 * Trivial bit of translation for a simple status code.
	 */
	private int		translateStatusCode(String code){
		// The match ignores case: 1 or T gives 1, and 0 or D gives 2. Null or any other value
		// gives 3.
		if( code == null ){return 3;}
		if( code.equalsIgnoreCase("1")
			|| code.equalsIgnoreCase("T")){return 1;
		}else if( code.equalsIgnoreCase("0")){return 2;
		}else if( code.equalsIgnoreCase("D")){return 2;}
		return 3;
	}

	private String	translateAvsCode(char code){

		String	sCode	= String.valueOf(code);
		String	retval	= "";

		try{
			// Reads one digit. A non-digit character gives Parse Error, and an unlisted digit
			// gives unknown code.
			switch( Integer.parseInt(sCode) ){
				case 2:retval	= "Matched";break;
				case 4:retval	= "Not Matched";break;
				case 8:retval	= "Partially Matched";break;
				case 1:retval	= "Not Checked";break;
				case 0:retval	= "Not Supported";break;
				default:retval	= "unknown code";break;
			}
		 } catch( NumberFormatException nfe){
			FMPluginBroker.debug(this,nfe.toString()+" while translatingAvsCode.");
			retval	= "Parse Error";
		}
		return retval;
	}

	public String	toString(){return "NelixResp";}
}
