/*
 * Turns the text of a MercuryPay reply, or an ERR: string from MercPayGateway.errorResponse, into
 * PaymentResponse fields. The constructor stores the text and calls parse at once. parse sends
 * null or ERR: text to makeError; otherwise it decodes the escaped inner stream with preProcess
 * and reads each tag through getItem. CmdStatus decides the response code, and RefNo is combined
 * with AcqRefData into the transaction id that MercPayGateway later splits for follow-up
 * transactions.
 */
package com.synonex.ecomm;

import com.synonex.utils.SimpleStringMatcher;

public class MercPayResp extends PaymentResponse {

	/**
	 * Holds the raw reply until preProcess replaces it with the decoded text that every getItem
	 * call searches.
	 */
	protected String fRespString = "";

	public MercPayResp(String resp) {
		fRespString = resp;
		parse();
	}
	
	/**
	 * Returns true after recording code 3 when the text is null or holds ERR: at any position, so
	 * parse stops before any tag lookup.
	 */
	private boolean wasInternalError(String rs) {
		boolean err = true;

		if (rs==null) makeError("Internal Error: null response string!");
		else if (rs.indexOf("ERR:")!=-1) makeError(rs);
		else err = false;

		return err;
	}

	final static String CMDRESPONSE = "CmdResponse";
	final static String DSIXRETURNCODE = "DSIXReturnCode";
	final static String RESPONSEORIGIN = "ResponseOrigin";
	final static String CMDSTATUS = "CmdStatus";
	final static String TEXTRESPONSE = "TextResponse";
	final static String USERTRACEDATA = "UserTraceData";
	final static String AUTHCODE = "AuthCode";
	final static String REFNO = "RefNo";
	final static String AVSRESULT = "AVSResult";
	final static String CVVRESULT = "CVVResult";
	final static String ACQREFDATA = "AcqRefData";
	final static String BANKRESPCODE = "BankResponseCode";
	final static String CAPTURESTATUS = "CaptureStatus";


	protected void parse() {
		try {

			if (wasInternalError(fRespString)) return;

			// The reply's inner stream arrives entity-escaped, so &lt; and &gt; must become
			// brackets before getTag can find any tag.
			preProcess();

			debug(this, "RESPONSE: " + fRespString);
			String mercDSIXRetCode, cmdRespStatus, cmdResponseOrigin, mercTrcData, mercAuthCode, 
				mercRefNo, mercAVSRslt, mercCVVRslt, mercAcqRef, mercBankRespCode, mercCaptStat;

			String itm1 = getItem(fRespString, CMDRESPONSE);

			mercDSIXRetCode = getItem(fRespString, DSIXRETURNCODE);
			cmdResponseOrigin = getItem(fRespString, RESPONSEORIGIN);
			cmdRespStatus = getItem(fRespString, CMDSTATUS);
			mercTrcData = getItem(fRespString, TEXTRESPONSE);
			mercAuthCode = getItem(fRespString, AUTHCODE);
			mercRefNo = getItem(fRespString, REFNO);
			mercAVSRslt = getItem(fRespString, AVSRESULT);
			mercCVVRslt = getItem(fRespString, CVVRESULT);
			mercAcqRef = getItem(fRespString, ACQREFDATA);
			mercBankRespCode = getItem(fRespString, BANKRESPCODE);
			mercCaptStat = getItem(fRespString, CAPTURESTATUS);

			try {

				setResponseCode(translateRespCode(cmdRespStatus));

				try {
					// A missing tag yields an empty string, which fails to parse, so the subcode
					// stays unset and only a debug line is written; 000 would give 0.
					setResponseSubcode(Integer.parseInt(mercDSIXRetCode));
				} catch (NumberFormatException nfe) {
					debug(this, "parse exception for DSIXReturnCode");
				}

				// For example, the text Declined with code 100 gives Declined [100].
				setResponseText(mercTrcData +" ["+mercDSIXRetCode+"]");
				setBankApprovalCode(mercAuthCode);
				setCaptureReferenceId(mercRefNo);
				// Stored as REFNO:x;ACQREF:y so that MercPayGateway can recover x as RefNo for
				// VOID, CREDIT and PRIOR_AUTH_CAPTURE; missing tags give REFNO:;ACQREF:.
				setTransactionId( "REFNO:"+mercRefNo+";ACQREF:"+mercAcqRef);
				setAvsCode(mercAVSRslt);

				setExtraResponse("RefNo",mercRefNo);
				if (mercCVVRslt!=null) setExtraResponse("CVV2",mercCVVRslt);
				if (mercCVVRslt!=null) setExtraResponse("AcquirerReference",mercAcqRef);
				if (mercBankRespCode!=null) setExtraResponse("BankResponseCode",mercBankRespCode);
				if (mercCaptStat!=null) setExtraResponse("CaptureStatus",mercCaptStat);
				if (cmdResponseOrigin!=null) setExtraResponse("ResponseOrigin",cmdResponseOrigin);



			} catch (Exception e) {
				e.printStackTrace();
				makeError("Error setting MercPay response values: " + e.getMessage());
			}

		} catch (Exception e) {
			e.printStackTrace();
			makeError("Error during parsing of MercPay response: " + e.getMessage());
			return;
		}	
	}

	// 1 = approved, 2 = declined, 3 = error
	private int translateRespCode(String hostcode) {
		if ( hostcode.equalsIgnoreCase("approved") || hostcode.equalsIgnoreCase("success") ) {
			return 1;
		} else if ( hostcode.equalsIgnoreCase("declined") ) {
			return 2;
		} else
			return 3;
	}

	private void makeError(String message) {
		setResponseText(message);
		setResponseCode( 3);
	}


	/**
	 * Never returns null: an absent tag is logged as <NULL> and then returned as an empty string.
	 */
	private String getItem(String msg, String lookFor1) {
		String ret1 = getTag(msg, lookFor1);

		debug(this,lookFor1 + "=" + (ret1==null ? "<NULL>" : ret1));

		if (ret1==null) ret1="";
	
		return ret1;
	}

	private void preProcess() throws Exception {


		SimpleStringMatcher tm = new SimpleStringMatcher();

		String rsp = fRespString;

		// Only &lt; and &gt; are decoded; &amp; and &quot; stay as they are.
		rsp = tm.substitute(rsp,"&lt;","<", -1);
		rsp = tm.substitute(rsp,"&gt;",">", -1);

		rsp = tm.substitute(rsp,"\\r\\r","", -1);
		rsp = tm.substitute(rsp,"\\n\\n","", -1);

		// The field must be replaced here because parse, its debug log and each getItem call read
		// fRespString after this call.
		fRespString = rsp;

	}

	public String toString() {
		return "MercuryPayResp";
	}

}
