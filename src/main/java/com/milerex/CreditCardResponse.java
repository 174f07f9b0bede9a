/*
 * Turns a credit card reply table into string fields once the superclass constructor has handled
 * the shared parts. Known keys are copied through private setters that skip null, so absent keys
 * leave their fields as empty strings, and callers can only read the result. A nested payer
 * authentication result is built from the same table, but only when a probe TransactionResponse
 * reads keys under the "authentication_" prefix and reports a response code other than -1.
 * Otherwise, or if that parsing throws, the nested result stays null.
 */
package com.milerex;

import java.util.Hashtable;

/**
 * Represents a credit card response.
 */
public class CreditCardResponse extends TransactionResponse implements
		ResponseCodes 
{

	/**
	 * This field is filled from the capture_reference_id key, not reference_id, and is returned by
	 * both getReferenceId and getCaptureReferenceId.
	 */
	private String m_referenceId = "";
	private String m_orderId = "";
	private String m_isoCode = "";
	private String m_bankApprovalCode = "";
	private String m_bankTransactionId = "";
	private String m_batchId = "";
	private String m_avsCode = "";
	private String m_creditCardVerificationResponse = "";
	/**
	 * This is the only field with no initial value; it is null unless the payer authentication
	 * step below succeeds.
	 */
	private PayerAuthenticationResponse m_payerAuthenticationResponse;

	/**
	 * Constructs a CreditCardResponse from the returned name/value table.
	 * 
	 * @param msr
	 * @throws TransactionProtocolException
	 */
	CreditCardResponse(Hashtable msr) throws TransactionProtocolException 
	{

		super(msr);

		// For response code 5 or 7, or a null table, the constructor stops here, so every string
		// field stays empty and the payer authentication result stays null.
		if ((getResponseCode() == 5)
				|| (getResponseCode() == 7)
				|| (msr == null)) {
			return;
		}

		String temp = null;

		temp = (String) msr.get("capture_reference_id");
		if (temp != null) {
			setReferenceId(temp);
		}

		temp = (String) msr.get("order_id");
		if (temp != null) {
			setOrderId(temp);
		}

		temp = (String) msr.get("iso_code");
		if (temp != null) {
			setIsoCode(temp);
		}

		temp = (String) msr.get("bank_approval_code");
		if (temp != null) {
			setBankApprovalCode(temp);
		}

		temp = (String) msr.get("bank_transaction_id");
		if (temp != null) {
			setBankTransactionId(temp);
		}

		temp = (String) msr.get("batch_id");
		if (temp != null) {
			setBatchId(temp);
		}

		temp = (String) msr.get("credit_card_verification_response");
		if (temp != null) {
			setCreditCardVerificationResponse(temp);
		}

		temp = (String) msr.get("avs_code");
		if (temp != null) {
			setAvsCode(temp);
		}
		
		// Payer authentication fields, prefixed with "authentication_"
		try{
			// The probe is used only for its response code and is then dropped. The same prefix is
			// passed to both constructors, so the check and the nested result read the same keys.
			TransactionResponse tr = new TransactionResponse(msr, "authentication_");
			if (tr.getResponseCode() != -1) {
				setPayerAuthenticationResponse(new PayerAuthenticationResponse(msr, "authentication_"));
			}	
		}catch(TransactionProtocolException ex){
			// ignored; payer authentication response stays unset
		}
	}

	/**
	 * Synonymous with getReferenceId().
	 */
	public String getCaptureReferenceId() {
		return getReferenceId();
	}

	/**
	 * Gets the order ID.
	 */
	public String getOrderId() {
		return this.m_orderId;
	}

	/**
	 * Gets the ISO code.
	 */
	public String getIsoCode() {
		return this.m_isoCode;
	}

	/**
	 * Gets the bank approval code.
	 */
	public String getBankApprovalCode() {
		return this.m_bankApprovalCode;
	}

	/**
	 * Gets the bank transaction ID.
	 */
	public String getBankTransactionId() {
		return this.m_bankTransactionId;
	}

	/**
	 * Gets the batch ID.
	 */
	public String getBatchId() {
		return this.m_batchId;
	}

	/**
	 * Gets the AVS code.
	 */
	public String getAvsCode() {
		return this.m_avsCode;
	}

	/**
	 * Gets the reference ID. (Synonymous with getCaptureReferenceId()).
	 */
	public String getReferenceId() {
		return m_referenceId;
	}

	/**
	 * Gets Card Verification Code Response. The response to the CVV/CVC.
	 */
	public String getCreditCardVerificationResponse() {
		return this.m_creditCardVerificationResponse;
	}

	private void setReferenceId(String referenceId) {
		if (referenceId == null) {
			return;
		}

		this.m_referenceId = referenceId;
	}

	private void setAvsCode(String avsCode) {
		if (avsCode == null) {
			return;
		}

		this.m_avsCode = avsCode;
	}

	private void setBankApprovalCode(String bankApprovalCode) {
		if (bankApprovalCode == null) {
			return;
		}

		this.m_bankApprovalCode = bankApprovalCode;
	}

	private void setBankTransactionId(String bankTransactionId) {
		if (bankTransactionId == null) {
			return;
		}

		this.m_bankTransactionId = bankTransactionId;
	}

	private void setBatchId(String batchId) {
		if (batchId == null) {
			return;
		}

		this.m_batchId = batchId;
	}

	private void setIsoCode(String isoCode) {
		if (isoCode == null) {
			return;
		}

		this.m_isoCode = isoCode;
	}

	private void setOrderId(String orderId) {
		if (orderId == null) {
			return;
		}

		this.m_orderId = orderId;
	}

	/**
	 * Unlike the other setters there is no null guard; the one caller passes only non-null values,
	 * which keeps this field non-null.
	 */
	private void setCreditCardVerificationResponse(String value) {
		this.m_creditCardVerificationResponse = value;
	}
	
	
	/**
	 * Returns null when the reply had no usable authentication_ fields or when parsing them threw.
	 */
	public PayerAuthenticationResponse getPayerAuthenticationResponse(){
		return this.m_payerAuthenticationResponse;
	}
	
	private void setPayerAuthenticationResponse(PayerAuthenticationResponse value){
		this.m_payerAuthenticationResponse = value;
	}

}
