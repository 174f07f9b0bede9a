package com.synonex.ecomm;

import com.synonex.utils.SimpleStringMatcher;
import com.synonex.util.UrlCodec;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Parses the response from the BofA eStores gateway.
 */
public class BofaResponse extends PaymentResponse 
{
	static final String SorryMartError = "eStores returned a generic error page. Possible causes for this include using an invalid merchant store ID, or forgetting to submit all the required fields. " +
		"The following CCAuthorize parameters are required for BofA eStores transactions: LOGIN, AMOUNT, ADDRESS, ZIP, COUNTRY (two char ISO 3166 code), EMAIL, CARD_NUM, EXP_DATE";
	protected String fRespString = "";
	/**
    * Default constructor.
    */
	public BofaResponse()
	{
		super();
	}
	
	public BofaResponse(String rawResponse)
	{
		super();
		fRespString = rawResponse;
		parse();
	}
	
	/**
    * Set the response to the specified error.
    * @param code error code stored as the response reason code
    * @param message text describing the error
    */
	public void setError(int code, String message)
	{
		setResponseCode(3);// Error
		setResponseText(message);
		setResponseReasonCode(code);
	}
	
	/** 
    * Load object from the raw response string
    */
   protected void parse()
   {
      if(fRespString.toLowerCase().indexOf("sorry.mart") >= 0)	// Check first for webpage with sorry.mart macro in it
         {
         setError(-2, SorryMartError );
         return;
         }
      else
         {
         if (fRespString.indexOf("IOC_response_code") < 0)	// We should only reach this point if we hit a more cryptic error then the above.
            {
            setError(-1, "Invalid response from BofA eStores: "+fRespString );
            return;
            }
         }
      try
        {
        Hashtable data = parseURLData(fRespString, true);
		
        String rrc = (String)data.get("ioc_response_code"); // e.g. "IOC response_code=2"		
        try
			{
			if(rrc==null || rrc.length()==0)
				rrc="1";
			if(rrc==null)
				throw new NumberFormatException("Bad BofA response");
			int resubCode = Integer.parseInt(rrc);			// BofA returns an IOC response_code that is used as the subcode.
			String BofaInvalidFields = (String)data.get("ioc_invalid_fields");	// e.g. "IOC_cvv_error"
			String BofaMissingFields = (String)data.get("ioc_missing_fields");
			setResponseSubcode(resubCode);
			switch (resubCode)
				{
				case 0: 				setResponseCode(1); 		setResponseText("Transaction Complete");			break;
				case 2:case 4:case 6:	setResponseCode(2); 		setResponseText((String)data.get("ioc_reject_description"));			break;
				default: setResponseCode(3);
						String BofaError = (String)data.get("ioc_reject_description"); 	// e.g. "Invalid Post Invalid Post - Cvv Verification Required - Fraud Containment Settings "
						if (BofaError == null)
							BofaError = "BofA eStores error, ioc_response_code=" + resubCode;
						if (BofaError.toLowerCase().indexOf("invalid post") >= 0)
							BofaError += ""+" Check that the REFERRER_URL parameter matches one of the \"Authorized Web Sites\" configured at http://manager.bamart.com/. If using the test merchant login ID \"sample_demo\", send http://www.vendor.example/ as the REFERRER_URL";

						if (BofaMissingFields != null && BofaMissingFields.length() > 0)
							BofaError += " - "+BofaMissingFields;
						if (BofaInvalidFields != null && BofaInvalidFields.length() > 0)
							BofaError += " - "+BofaInvalidFields;
							
						setResponseText(BofaError);
						break;
				}
			}
       catch(NumberFormatException e)
         {
         setError(-1, "Invalid BofA eStores ioc_response_code:"+rrc );
         return;
         }
 
		setAvsCode((String)data.get("ioc_avs_result"));				// Avs:
		setBankApprovalCode((String)data.get("ioc_authorization_code"));				// Bank code:
		setTransactionId((String)data.get("ioc_order_id"));			// Get transID		

        } // try ends
      catch (Exception eeee) 
        {
        System.out.println("While parsing BofA eStores response: "+eeee.getMessage());
        }
   }// parse ends
   /*
    *  Parse Hashtable of values from URL-format response data, one name=value pair per <BR>-separated line.
    */
   public Hashtable parseURLData(String rspData, boolean toLowerCase) 
               throws BofaException
   {
      String			s1 = null;
      Hashtable         params = new Hashtable();
      String			key=null, value=null;
      Vector			EquatedDataPairs; // e.g. {"name=value", ...}
      SimpleStringMatcher Matcher = new SimpleStringMatcher();
      try
			{
			EquatedDataPairs = Matcher.split(rspData, "<BR>");		// Split the return sub strings into a vector 
			if (EquatedDataPairs.size() < 0)
				throw new BofaException("Expected <BR> in BofA response data but none found");
			}
      catch (Exception e)
			{
			System.out.println("Exception splitting response in BofA eStores: "+e.getMessage());
			throw new BofaException(e.getMessage());
			}
	  for (int i0 = 0; i0 < EquatedDataPairs.size(); i0++)
			{
			try 
				{
				s1 = (String)EquatedDataPairs.elementAt(i0);
				int nEqual = s1.indexOf("=");
				
				if (nEqual >= 0)			// If equal sign not found (i.e. nEqual < 0) then ignore this line
					{
					String rawkey = s1.substring(0, nEqual);
					String rawvalue = s1.substring(nEqual+1);
					key= UrlCodec.decode(rawkey);	
					value = UrlCodec.decode(rawvalue);			
					System.out.println(key+"="+value);
					if(toLowerCase)
						params.put(key.toLowerCase(), value);
					else
						params.put(key, value);
					}
				else
					{
					System.out.println("Equal sign (=) not found");
					continue;
					}
				}
				catch (Exception eee1)
					{
					eee1.printStackTrace();
					}
			}
		return params;
	} // method
   /**
    * For debugging.
    */
   public String toString()
   {
      return "BofA Response";
   }
}
