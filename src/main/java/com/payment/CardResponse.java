/*
 * Turns the name/value table returned by the gateway into a card transaction result. The
 * constructor lets the superclass read the shared response fields first, then copies each card
 * field present in the table through its private setter, and finally tries to read an optional
 * authentication block from keys prefixed "authentication_". Card string fields start as "", so a
 * getter returns an empty string for any field the table lacks. Response codes 5 and 7, or a null
 * table, stop the parse before any card field is read.
 */
package com.payment;

import java.util.Hashtable;

public class CardResponse extends TransactionResponse2 implements ResponseCodes {
	
	private String captureReferenceId	= "";
	private String orderId				= "";
	private String isoCode				= "";
	private String bankApprovalCode		= "";
	private String bankTransactionId	= "";
	private String batchId				= "";
	private String avsCode				= "";
	private String creditCardVerificationResponse = "";
	/**
	 * Stays null unless the constructor finds and parses an authentication block.
	 */
	private AuthenticationResponse authentication;
	
	
	CardResponse(Hashtable table) throws GatewayException2 {
		super(table);
		
		String captureReferenceId = null;
		String orderId = null;
		String isoCode = null;
		String bankApprovalCode = null;
		String bankTransactionId = null;
		String batchId = null;
		String creditCardVerificationResponse = null;
		String avsCode = null;
		
		
		//card fields are not read for response codes 5 and 7
		if ( (this.getResponseCode() == 5) || (this.getResponseCode() == 7) ) {
			return;
		}
		
		//nothing to read from a null table
		if (table == null) {
			return;
		}
		

		// 
		// CARD-ONLY RESPONSE FIELDS
		//
		if((captureReferenceId = (String) table.get("capture_reference_id")) != null) {
			setCaptureReferenceId(captureReferenceId);
		}
		if((orderId = (String) table.get("order_id")) != null) {
			setOrderId(orderId);
		}		
		if((isoCode = (String) table.get("iso_code")) != null) {
			setIsoCode(isoCode);
		}
		
		if((bankApprovalCode = (String) table.get("bank_approval_code")) != null) {
			setBankApprovalCode(bankApprovalCode);
		}
		if((bankTransactionId = (String) table.get("bank_transaction_id")) != null) {
			setBankTransactionId(bankTransactionId);
		}
		if((batchId = (String) table.get("batch_id")) != null) {
			setBatchId(batchId);
		}
		if((creditCardVerificationResponse = (String) table.get("credit_card_verification_response")) != null) {
			setCreditCardVerificationResponse(creditCardVerificationResponse);
		}
		
		if((avsCode = (String) table.get("avs_code")) != null) {
			setAvsCode(avsCode);
		}
		

		// 
		// CARD-WITH-AUTHENTICATION RESPONSE FIELDS
		//
		
		try {
			// A probe response built with the "authentication_" prefix decides whether the block
			// exists; only when its response code is not -1 is the full AuthenticationResponse
			// built. A GatewayException2 from either step is swallowed, leaving authentication
			// null while the card fields already read are kept.
			if (new TransactionResponse2(table, "authentication_").getResponseCode() != -1) {
				this.setAuthentication(new AuthenticationResponse(table, "authentication_"));
			}

		} catch (GatewayException2 ge) {

		}
		
		
	}
	
	

	/**
	 * Returns the capture reference ID. This is an alias of
	 * getCaptureReferenceId().
	 */
	public String getReferenceId() {
		return this.getCaptureReferenceId();
	}
	
	public String getOrderId() {
		return orderId;
	}
	public String getIsoCode() {
		return isoCode;
	}
	public String getBankApprovalCode() {
		return bankApprovalCode;
	}
	public String getBankTransactionId() {
		return bankTransactionId;
	}
	public String getBatchId() {
		return batchId;
	}
	public String getAvsCode() {
		return avsCode;
	}
	public String getCaptureReferenceId() {
		return captureReferenceId;
	}
	public String getCreditCardVerificationResponse() {
		return creditCardVerificationResponse;
	}

	private void setCaptureReferenceId(String captureReferenceId) {
		if (captureReferenceId == null) {
			return;
		}
		this.captureReferenceId = captureReferenceId;
	}
	private void setAvsCode(String avsCode) {
		if (avsCode == null) {
			return;
		}
		this.avsCode = avsCode;
	}
	private void setBankApprovalCode(String bankApprovalCode) {
		if (bankApprovalCode == null) {
			return;
		}
		this.bankApprovalCode = bankApprovalCode;
	}
	private void setBankTransactionId(String bankTransactionId) {
		if (bankTransactionId == null) {
			return;
		}
		this.bankTransactionId = bankTransactionId;
	}

	private void setBatchId(String batchId) {
		if (batchId == null) {
			return;
		}
		this.batchId = batchId;
	}
	private void setIsoCode(String isoCode) {
		if (isoCode == null) {
			return;
		}
		this.isoCode = isoCode;
	}
	private void setOrderId(String orderId) {
		if (orderId == null) {
			return;
		}
		this.orderId = orderId;
	}
	/**
	 * The constructor calls this only with a non-null value, so the field keeps its "" default
	 * when the key is absent.
	 */
	private void setCreditCardVerificationResponse(String creditCardVerificationResponse) {
		this.creditCardVerificationResponse = creditCardVerificationResponse;
	}

	/**
	 * Once added, returns a AuthenticationResponse object containing
	 * authentication-specific gateway API response fields.
	 */	
	public AuthenticationResponse getAuthentication() {
		return this.authentication;
	}
	
	private void setAuthentication(AuthenticationResponse authentication) {
		this.authentication = authentication;
	}

		
}
