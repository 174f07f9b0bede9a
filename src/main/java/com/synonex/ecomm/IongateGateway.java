/*
 * Builds an IONGate sale request as a URL-encoded form body from the inherited payment fields,
 * posts it through getHttpsConnection(), and parses the reply into an IongateResponse. authorize()
 * does the work for both sendTransaction() and run(). Any failure while building or sending
 * becomes a locally built reply with REPLYCODE=400, so callers get a response object rather than
 * an exception. ReqBuff is instance state, recreated at the start of each authorize() call.
 */
package com.synonex.ecomm;

import com.synonex.ecomm.card.CreditCardValidator;
import com.synonex.fm.FMPluginBroker;

import java.net.URLEncoder;

public class IongateGateway extends PaymentGateway implements Runnable 
{
	protected	String gateway_host = "https://secure.iongate.com/iongate.asp";
	protected String gateway_hostname = "secure.iongate.com";
	protected String gateway_filepath = "/iongate.asp";
	
	protected StringBuffer ReqBuff = null;

	protected String getGatewayHost()
	{
		return gateway_hostname;
	}

	protected String getGatewayFilepath()
	{
		return gateway_filepath;
	}

	/**
	 * Skips null and empty values, so optional fields are simply left out. Otherwise it appends
	 * "&NAME=value" with the value URL-encoded: AMOUNT "10.00" gives "&AMOUNT=10.00", and "a b"
	 * becomes "a+b".
	 */
	private void addReqParam(String paramName, String paramValue, boolean predecessorSpacer)
	{
		if (paramValue != null && !paramValue.equals(""))
			ReqBuff.append((predecessorSpacer? "&" : "")+paramName+"="+URLEncoder.encode(paramValue));
	}	

	public void run() 
	{
		authorize();
		return;
	}
	public PaymentResponse sendTransaction()
	{
		return(authorize());
	}

	public IongateResponse authorize()
	{
		try
		{
			ReqBuff	=	new StringBuffer();
			
			String	tmpS	=	null;

			// The type is compared case-insensitively, so "auth_capture" also passes; any other
			// type becomes an error response.
			if (!getType().equalsIgnoreCase("AUTH_CAPTURE"))
			{
				throw new Exception("IONGate only supports SALE transactions. You specified: "	+	getType());
			}

			// Required
			addReqParam("LOGIN", getLogin(), false);
			addReqParam("RECEIPTURL", "DISPLAY", true);
			addReqParam("RETURNALLERRORS", "YES", true);
			
			// Optionals
			addReqParam("AMOUNT", getAmount(), true);			
			addReqParam("CARDNUM", getCC(), true);

			String	expMonth;
			String	expYear;
			try
			{
				// If splitting fails, EXPIRES carries the raw expiration value with no year
				// appended.
				expMonth	=	monthFromDate(getExp());
				expYear		=	yearFromDate(getExp());
			}
			catch (Exception e)
			{
				// fall back to the raw expiration value if it can't be split
				expMonth	=	getExp();
				expYear		=	"";
			}
			addReqParam("EXPIRES",	expMonth + expYear, true);

			getType();
			String cvv = getCardVerificationValue();
			addReqParam("CVV2NUM", cvv,true);
			// CVV2IND is "0" when no verification value was given, and the value itself otherwise.
			addReqParam("CVV2IND", isNullOrZeroLengthString(cvv)? "0" : cvv,true);

			addReqParam("CUSTNO", getCustomerID(), true);
			addReqParam("INVOICENO", getInvoiceNum(), true);
			addReqParam("CARDNAME", getFirstName()+" "+getLastName(), true);
			addReqParam("DESCRIPTION", getDescription(), true);
			
			String	cardType	=	CreditCardValidator.identifyCardType(getCC());
			// Any card type not matched below, including an unrecognized number, is sent as VISA.
			if (cardType.equals("MasterCard"))
				tmpS	=	"MASTERCARD";
			else if (cardType.equals("Diner's Club"))
				tmpS	=	"DINERS";
			else if (cardType.equals("Discover"))
				tmpS	=	"DISCOVER";
			else if (cardType.equals("American Express"))
				tmpS	=	"AMEX";
			else	// Visa
				tmpS	=	"VISA";
			addReqParam("CARDTYPE", tmpS, true);

			addReqParam("ADDRESS", getAddress(), true);
			addReqParam("EMAIL", getEmail(), true);
			// A non-empty merchant email yields "", which addReqParam() drops, so MERCHEMAIL is
			// sent only as "NO" and only when the merchant email is missing.
			addReqParam("MERCHEMAIL", isNullOrZeroLengthString(getEmailMerchant())? "NO" : "" , true);
			addReqParam("CITY", getCity(), true);
			addReqParam("STATE", getBillingState(), true);
			addReqParam("ZIP", getZIP(), true);
			addReqParam("COUNTRY", getCountry(), true);
			addReqParam("PHONE", getPhone(), true);

			// the request holds card details, so only its length is logged
			if(FMPluginBroker._debug)	FMPluginBroker.debug(this, "IONGate request length: " + ReqBuff.length());
		}
		catch (Exception e)
		{
			String errStr = createErrorResponse("Error while creating IONGate Transaction:"+e.getMessage());
			System.out.println(errStr);
			return new IongateResponse(errStr);
		}
		
		try
		{
			return new IongateResponse( getHttpsConnection("POST", "https://"+getGatewayHost()+":443"+getGatewayFilepath(), ReqBuff.toString(), null).toString());
		}
		catch (Exception e)
		{
			System.out.println(e);
			return new IongateResponse( createErrorResponse("Exception thrown"+e.getMessage()));
		}
	}
	
	/**
	 * Leaves RESPONSECODE empty, so IongateResponse.parse() sets code 3, takes 400 as the subcode
	 * and uses the error text as the response text.
	 */
	private String createErrorResponse(String error_str){
		return	"<BR>"
		+"RESPONSECODE="
		+"<BR>APPROVALCODE="
		+"<BR>REPLYCODE=400"
		+"<BR>AUTHRESPONSE=" + error_str +
		"<BR>";
	}
		
	public String toString()
	{
		return "Iongate";
	}

}
