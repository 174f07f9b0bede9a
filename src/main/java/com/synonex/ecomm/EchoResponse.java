package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
	Accepts the HTTP response from the Echo gateway (wwws.echo-inc.com), and parses it
	into a generic PaymentResponse object.<Br>

	The order_number assigned by Echo is kept as the extra response EchoOrderNumber;
	it is required for later credits and prior-auth captures.<Br>

	Status values: G approved, D declined, C cancelled, T timeout, R received.
	Errors found before sending are passed in a CCAUTH_ERROR tag. */
public class EchoResponse extends PaymentResponse implements
        EchoConstants {

	/**
	 * Extra parameter and response keys shared with EchoGateway: the order number saved here is
	 * read back for CREDIT and PRIOR_AUTH_CAPTURE.
	 */
	public static final String ECHO_ORDER_NUMBER = "EchoOrderNumber";
	public static final String ECHO_ORIGINAL_AMT = "EchoOriginalAmount";
	
	/**
	 * EchoGateway.createErrorResponse() puts locally found errors inside this tag.
	 */
	public static final String CCAUTH_ERR = "CCAUTH_ERROR";
	// response fields of interest
	private final String RESP_ECHOTYPE1 = "echotype1";
	private final String RESP_ECHOTYPE3 = "echotype3";
	private final String RESP_AUTH_CODE = "auth_code";
	private final String RESP_DECLINE_CODE = "decline_code";
	private final String RESP_AVS_RESULT = "avs_result";
	private final String RESP_ECHO_REF = "echo_reference";
	private final String RESP_ORDER_NUM = "order_number";
	private final String RESP_STATUS = "status";

	// response values for RESP_STATUS
	private final String ECHO_R_APPROVED = "G";
	private final String ECHO_R_DECLINED = "D";
	private final String ECHO_R_CANCELLED = "C";
	private final String ECHO_R_TIMEOUT = "T";
	private final String ECHO_R_RECEIVED = "R";

	/** Descriptions of Echo decline codes, loaded on first use. */
	private static Properties RespStrings = null;

	protected String fRespString = ""; 

	public EchoResponse() {
	}

	/** Creates the response from the raw Echo response string. */
	public EchoResponse(String respString) {
		// Parsing happens at construction, so all response fields are set once the constructor
		// returns.
		fRespString = respString;
		parse();
	}
	
	/** Marks the response as an error with the given reason code and text. */
	public void setError( int errNum, String res) {
		setResponseCode(3);
		setResponseText(res);
		setResponseReasonCode(errNum);
	}
	
	/**
	 * Logs the raw response one line at a time, each prefixed with ">>".
	 */
	private void dumpEchoResponse( String title) {
	    BufferedReader r = new BufferedReader( new StringReader( fRespString));

	    String s = "";
	    try {

	    	while( (s = r.readLine()) != null)
	    		FMPluginBroker.debug(this, ">> "+s);
	    }
	    catch( IOException e) {
		    }
		} // dumpEchoResponse()
	
	protected void parse() {
		String scanStatus = "", scanCode = "";
		String echoType1Data = null, echoType3Data = null, errorMsg = null;
		try {
			// load the decline code descriptions, the first time through	
			if (RespStrings == null) {
				RespStrings = loadPropStrings( "com/synonex/ecomm/EchoRespStrings.properties");
				if (RespStrings == null) {
					RespStrings = new Properties();
					FMPluginBroker.debug(this,"EchoRespStrings.properties failed to load [this is not serious, but should be reported to the vendor.]");
				}
			}

			// see if catastrophic error occurred, then no need for further analysis than that!

			errorMsg = getTag( fRespString, CCAUTH_ERR);
			// A local error tag short-circuits parsing with reason code -2.
			if( errorMsg != null) {
				setError( -2, errorMsg);
				return;
			}

			echoType3Data = getTag(fRespString, RESP_ECHOTYPE3);
			echoType1Data = getTag(fRespString, RESP_ECHOTYPE1);
			
			// Missing ECHOTYPE1 or ECHOTYPE3 blocks are reported with reason code -1.
			if (echoType1Data == null) {
				setError(-1,
						"ECHOTYPE1 data not found in Echo response");
			} else if (echoType3Data == null) {
				setError(-1,
						"ECHOTYPE3 data not found in Echo response");
			} else {
				FMPluginBroker.debug(this, "Echo-3 response: " + echoType3Data);
				FMPluginBroker.debug(this, "Echo-1 response: " + echoType1Data);
				if (echoType3Data == null) {
					setError(-2, 
							"Missing ECHOTYPE3 response data");
				} else {

					// A missing status tag makes the comparison below throw, and the catch reports
					// reason code -1.
					scanStatus = getTag(echoType3Data, RESP_STATUS);
					FMPluginBroker.debug(this, "Echo Response Status: "
							+ scanStatus);

					// the status in block 3 determines the result returned from the bank
					if (scanStatus.equalsIgnoreCase(ECHO_R_APPROVED)) {
						setResponseCode(1);
						setResponseText("Approved");
						setBankApprovalCode(getTag(echoType3Data,
								RESP_AUTH_CODE));

						setTransactionId(getTag(echoType3Data,
								RESP_ECHO_REF));
						// Kept as an extra response, because later credits and prior-auth captures
						// must send it back.
						String tmpber = getTag( echoType3Data, RESP_ORDER_NUM);
						if(tmpber != null)
							setExtraResponse( ECHO_ORDER_NUMBER, tmpber);
						setAvsCode(getTag(echoType3Data,
										RESP_AVS_RESULT));

					} else if (scanStatus.equalsIgnoreCase(ECHO_R_DECLINED)) {
						// Leading zeroes are stripped so, e.g., "005" matches the key "5" in the
						// descriptions. A non-numeric code is kept as is, and parseInt below then
						// throws into the catch.
						scanCode = getTag(echoType3Data, RESP_DECLINE_CODE);
						// decline codes may have leading zeroes
						if (scanCode != null)
							scanCode = trimZeros(scanCode);

						setResponseCode(2);
						if (scanCode != null) {
							setResponseText("Transaction declined; "
									+ RespStrings.getProperty(scanCode, "Decline/Err code: "+scanCode));
							setResponseSubcode(Integer.parseInt(scanCode));
						}
					} else if (scanStatus.equalsIgnoreCase(ECHO_R_CANCELLED)) {
						// A cancelled transaction is reported with response code 1 and the text
						// Cancelled.
						setResponseCode(1);
						setResponseText("Cancelled");
						setBankApprovalCode(getTag(echoType3Data,
								RESP_AUTH_CODE));
						setTransactionId(getTag(echoType3Data,
								RESP_ECHO_REF));
						
						String tmpber = getTag( echoType3Data, RESP_ORDER_NUM);
						if( tmpber != null)
							setExtraResponse( ECHO_ORDER_NUMBER, tmpber);
						
						scanCode = getTag(echoType3Data, RESP_AVS_RESULT);
						if (scanCode != null)
							setAvsCode(scanCode);
					} else if (scanStatus.equalsIgnoreCase(ECHO_R_TIMEOUT)) {
						// timeout waiting for the host computer
						scanCode = getTag(echoType3Data, RESP_DECLINE_CODE);
						// Timeout codes are not trimmed, but parseInt still reads "005" as 5.
						setResponseCode(3);
						if (scanCode != null) {
							setResponseText("Timeout waiting for host computer; Decline/Err code: "
									+ scanCode );
							setResponseSubcode(Integer.parseInt(scanCode));
						}
					} else if (!scanStatus.equalsIgnoreCase(ECHO_R_RECEIVED)) {
						// a "received" status leaves the response untouched
						System.out.println( "**Unknown Echo response status: " + scanStatus);
						// Any status other than G, D, C, T or R is reported with reason code -2.
						setError(-2,
								"Unknown Echo response status: " + scanStatus);
					}

				}//if(echoType3Data!=null)else
			}//if(echoType1Data!=null)else

		}// try
		catch (Exception e) {
			e.printStackTrace();
			// Any exception during parsing, a bad decline code included, ends as reason code -1.
			setError(-1,
					"Internal error while parsing Echo response. Please report this to the Vendor. ["+e.getMessage()+"]");
		}
	}// parse()

	/* Discards leading zeroes from a numeric code. */
	private String trimZeros(String code) {
		try {

			// Round-tripping through int drops the zeroes, e.g. "0051" becomes "51".
			int hold = Integer.parseInt(code);
			code = String.valueOf(hold);
		} catch (NumberFormatException nfe) {
			FMPluginBroker.debug(this, "Error in trimZeros");
		}

		return code;
	} // trimZeros()

	public String toString() {
		return "EchoResponse";
	}

} // EchoResponse
