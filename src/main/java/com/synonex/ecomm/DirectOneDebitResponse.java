/*
 * Turns the &-joined argument string built by DirectOneGateway.doDirectDebit into the common
 * response fields. The superclass constructor first runs its line-based parse on the same string.
 * That parse finds no known names and leaves only the default AVS code and response text.
 * parse(String) then overwrites those fields from the argument table.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.util.Hashtable;

public class DirectOneDebitResponse extends DirectOneResponse implements DirectOneConstants
{
	public DirectOneDebitResponse()
	{
		super();
	}
	
	public DirectOneDebitResponse(String responseString)
	{
		super(responseString);
		FMPluginBroker.debug(this, "RAW RESPONSE: " + responseString);
		parse(responseString);
	}
	
	protected void parse(String respString)
	{
		try
		{	
			Hashtable h = parseURLArgsString(respString, false);
			String processed = (String)h.get("processed");
			boolean b = processed.equals("true");
			// A processed value other than true reports error code 3, with status_code as the
			// reason or -1001 when that key is absent. A missing processed key makes equals throw,
			// and the catch below handles it.
			if (b == false)
			{
				// There was an error processing the transaction.
				int code = -1001;
				if (h.get("status_code") != null)
					code = Integer.parseInt((String)h.get("status_code"));
				setError(code, (String)h.get("status_desc"));
				return;
			}

			String approved = (String)h.get("approved");
			String respText = (String)h.get("response_text");
			String respCode = (String)h.get("response_code");
			String settleDate = (String)h.get("settle_date");
			String transactionId = (String)h.get("transaction_id");
			// 1 = approved, 2 = declined
			setResponseCode(approved.equals("true") ? 1 : 2);
			setBankApprovalCode(approved.equals("true") ? "approved" : "declined");
			// response_code must be an integer. A non-numeric value throws NumberFormatException,
			// and the catch turns the whole result into an error.
			if (respCode != null)
				setResponseSubcode(Integer.parseInt(respCode));
			if (respText != null)
			{
				FMPluginBroker.debug(this, "Setting resp text: " + respText);
				setResponseText(respText);
			}
			if (transactionId != null)
				setTransactionId(transactionId);
			if (settleDate != null)
				setExtraResponse("SettlementDate", (String)h.get("settle_date"));
		}
		catch(Exception e)
		{
			System.out.println("While parsing DirectOne Debit response: " + e.getMessage());
			setError(0, "Plug-in Error: " + e.getMessage());
		}
	}
	
	public String toString()
	{
		return "DirectOne Debit Response";
	}
}
