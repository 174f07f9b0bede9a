package com.synonex.ecomm;

import com.ralbenor.client.Response;

/**
 * Fills the common PaymentResponse fields from a RalbeNor Response. Codes follow the subsystem
 * convention: 1 approved, 2 declined, 3 error.
 */
public class RalbeNorResponse extends PaymentResponse
{
	// This member stores the reference to a com.ralbenor.client.Response object.
	Response resp = null;
	
	RalbeNorResponse()
	{
	}
	
	/**
	 * Parses the native Response object from RalbeNor and re-maps important fields 
	 * into the PaymentResponse object's corresponding fields so that they can be
	 * used by the subsystem.
	 */
	public void parse()
	{
		try
		{
			// The native object is looked up only once. A resp already set is reused on later
			// calls.
			if (resp == null)
			{
				resp = (Response)getNativeResponseObject();
			}
			
			if (resp == null)
			{
				// The native response object is missing: report an error (3).
				this.setResponseCode(3);
				this.setResponseText("Internal error: No RalbeNor response object available.");
				return;
			}
		
			if (resp.isAuthorised())
			{
				// Approved
				this.setResponseCode(1);
			}
			else
				// Declined
				this.setResponseCode(2);

			this.setResponseText(resp.getMessage());
			System.out.println("RalbeNor result: " + resp.toString());
			// Store the result code and the RalbeNor reference.
			this.setBankApprovalCode(resp.getResult());
			Long ref = resp.getRalbeNorRef();
			// A missing RalbeNor reference leaves an empty transaction ID rather than null.
			if (ref != null)
				this.setTransactionId(ref.toString());
			else
				this.setTransactionId("");
		}
		catch(Exception e)
		{
			// An unknown error occurred.
			System.out.println("Error parsing RalbeNor response: " + e.getMessage());
			// Exceptions are only logged. Fields set before the failure keep their values, and no
			// error code is set.
			e.printStackTrace();
		}
	}
	
	public String toString()
	{
		return "RalbeNor Response";
	}
}
