package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.net.URL;
import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
 * Sends payment transactions to the BofA eStores gateway.
 */
public class BofaGateway extends PaymentGateway implements Runnable
{
	private String gateway_host = "https://secure.authorize.net/gateway/transact.dll";
	protected URL          authnet;
	protected StringBuffer ReqBuff = null;
	protected StringBuffer LogBuff = null;

        /**
         * This adds the name=value pair to the request. If debugging
         * mode is on it will also log it, with the card number and CVV masked.
         */
        private void addReqParam( String name, String value, boolean amp)
		{
		if((value != null) && !value.equals(""))
			{
			ReqBuff.append((amp ? "&" : "") + URLEncoder.encode(name)+"="+URLEncoder.encode(value));
			if (FMPluginBroker._debug)
				{
				String LogStr = value;
				if (name.equalsIgnoreCase("ecom_payment_card_number"))
					LogStr="XXXX-XXXX-XXXX-XXXX";
				else if (name.equalsIgnoreCase("ecom_payment_card_verification"))
					LogStr="XXX";
				FMPluginBroker.debug(this, name+"="+LogStr);
				}
			}
	}
	public BofaGateway()
	{
		super();
		
	}
	public void run()
	{
		authorize();
	}
	public PaymentResponse sendTransaction()
	{
		 return authorize();
	}
	public BofaResponse authorize()
	{
		// build URL to submit Web Form Post
		try
			{
			ReqBuff = new StringBuffer();
			addReqParam("ioc_merchant_id", fLogin, false);
			addReqParam("ioc_order_total_amount", fAmount, true);
			addReqParam("ecom_merchant_shopper_id", fCustomerID, true);
			addReqParam("ecom_merchant_order_id", fInvoice, true);
			addReqParam("ecom_billto_name_first", fFname, true);
			addReqParam("ecom_billto_name_last", fLname, true);
			addReqParam("ecom_billto_postal_street_line1", fAddress, true);
			addReqParam("ecom_billto_postal_city", fCity, true);
			addReqParam("ecom_billto_postal_stateprov", fState, true);
			addReqParam("ecom_billto_postal_postalcode", fZip, true);
			if(isNullOrZeroLengthString(fCountry))
			    addReqParam("ecom_billto_postal_countrycode", "US", true);
			else
			    addReqParam("ecom_billto_postal_countrycode", fCountry, true);
			addReqParam("ecom_billto_telecom_phone_number", fPhone, true);
			addReqParam("ecom_billto_online_email", fEmail, true);
			
			addReqParam("ecom_payment_card_expdate_month", monthFromDate(fExp), true);
			addReqParam("ecom_payment_card_expdate_year", yearFromDate(fExp), true);
			addReqParam("ecom_payment_card_name", fFname+" "+fLname, true);

			  String ccvalue=getCardVerificationValue();
			  if (isNullOrZeroLengthString(ccvalue)) 
				{
			     addReqParam("ioc_cvv_indicator", "0", true);
			  }else {
		     	addReqParam("ioc_cvv_indicator", "1", true);
			     	addReqParam("ecom_payment_card_verification", ccvalue, true);
			  }
			// keep a copy of the request for logging, with the card number hidden
				if (FMPluginBroker._debug)
				{
				LogBuff = new StringBuffer(ReqBuff.toString());
				LogBuff.append("&ecom_payment_card_number=HIDDEN");
				}
			addReqParam("ecom_payment_card_number", fCc, true);
			} // try
		catch (Exception e)
			{
				String ErrStr = "3,0,-1,Error while creating BofA URL:"+e.getMessage()+",0,0,0";
				System.out.println(ErrStr);
				return new BofaResponse(ErrStr);
			}

		try
			{
			String refferurl = getAuthnetRefererURL();
			if (refferurl==null || refferurl.trim().length()==0) refferurl = null;
		
			HttpsRequest req = new HttpsPostRequest("cart.bamart.com","/payment.mart", 443, null, ReqBuff.toString(), HttpsRequest.bundleReqHeader("Referer",refferurl));
			req.doRequest();
			return new BofaResponse(req.getResponse().toString());
			}
		catch (Exception e)
			{
			System.out.println(e);
			return new BofaResponse("3,0,-1,Exception thrown"+e.getMessage()+",0,0,0");
			}
		}	// Authorize

	private String stripHeaders(String inStr)
		{
		char[] strData = null;
		if( inStr == null || inStr.length() == 0 )
			return inStr;
			
		strData = inStr.toCharArray();
		int clength = strData.length - 1;
		boolean seenCR = false;
		for( int c = 0; c < clength; ++c )
			{
			if( strData[c] == '\r' && strData[c+1] == '\n' )
				{
				if( seenCR )
                    return new String( strData, c+2, clength - c-1 );
				else
					{
					seenCR = true;
					++c;
					}
				}
			else 
				seenCR = false;
			}
		
		return inStr;
		}
		
	/**
	 * This will return the request param string for debugging
	 */
	public String getRequestString()
		{
			if(ReqBuff != null)
				{					
				return ReqBuff.toString();
				}
			else
				return "";
		}
	/*
	 * Debug...
	 */
	private final void dumpClasspath()
		{
			String cpaths = System.getProperty("java.class.path");
			
			StringTokenizer stk = new StringTokenizer(cpaths, ":");
			while( stk.hasMoreTokens() )
				System.out.println(stk.nextToken());
		}		

	/**
	 * For debugging.
	 */
	public String toString()
	{
		return "BofA Gateway";
	}
}
