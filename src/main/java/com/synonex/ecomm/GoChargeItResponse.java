package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Parses a text reply whose fields are in a single --BEGIN[...]END-- block of form-encoded pairs.
 */
public class GoChargeItResponse extends GatewayResponseBase {
	protected String responseText = "";
	
	
	public GoChargeItResponse() {
		super();
	}
	
	
	public GoChargeItResponse(String respText) {
		super();
		this.responseText = respText;
		processResponse();
	}
	
	
	/**
	 * This always records a hard error (result code 3), whatever the error code is.
	 */
	public void applyResult(int errorCode, String errorMessage) {
        setResultCode(3);
        setResponse(errorMessage);
        setStatusCode(errorCode);
	}
	
	
	/**
	 * Result codes are 1 approved, 2 declined and 3 error. A parse exception is only printed, and
	 * the fields keep whatever was set before it.
	 */
	protected void processResponse() {
		try {
			FMPluginBroker.debug(this, "Parsing ChargeIt response");
			
			Properties p = parseBlock(responseText);
			
			// Anything printed with the pagetitle tag that is not informational should be an error
	        String pageTitle = p.getProperty("page_title", null);
	        if (pageTitle != null && pageTitle.toLowerCase().equals("information response")) {
	        	pageTitle = null;
	        }
            
	        // Evaluate response
		    String respCode = p.getProperty("result", null);
		    // A missing result is a hard error. The message is the page title if there is one,
		    // otherwise the raw reply.
		    if (respCode == null) {
		    	setResultCode(3); // hard error
		        if (pageTitle != null) {
		        	setResponse(pageTitle);
		        }
		        else {
		        	setResponse(responseText);
		        }
		    }
		    else if (respCode.toLowerCase().equals("declined") 
		    		|| respCode.toLowerCase().equals("not captured")) {
				// The decline text carries the authorization value, or nothing if it is absent.
				setResponse("Declined" + " - " + p.getProperty("authorization", ""));
				setResultCode(2);
		    }
		    else if (respCode.toLowerCase().equals("approved") 
		    		|| respCode.toLowerCase().equals("captured")) {
		        setResponse("Approved");
		        setResultCode(1);
		    }
		    else {
		    	setResultCode(3);
		    	setResponse(responseText); 
		    }

		    // AVS
		    String avs = p.getProperty("avs", null);
		    if (avs != null) {
			    setAvsCode(avs);
		    }
		    
		    // Extract authorization or decline code
		    String authCode = p.getProperty("authorization", null);
		    if (authCode != null) {
		        setApprovalCode(authCode);
		    }

		    // Transaction ID of authorized transaction (for passing over to Capture).
		    String transId = p.getProperty("reference_number", null);
		    if (transId != null) {
		        setReferenceId(transId);
		    }
		}
		catch (Exception e) {
			System.out.println("While parsing GoChargeIt response: "+e.getMessage());
		}
	}


	private String valueAfterColon(String val) {
		int li = val.indexOf(":");
		String s = "";
		if (li > 0) {
			s = val.substring(li + 1);
		}
		
		return s.trim();
		
	}
	
	private String extractCardMessage(String val) {
		String prestring = "your card was ";
		String s = "";
		int li = val.toLowerCase().indexOf(prestring);
		if (li >= 0) {
			s = val.substring(li + prestring.length());
			
			int sl = s.indexOf("!");
			if (sl > 0) {
				s = s.substring(0, sl);
			}
		}
		
		return s.trim();
		
	}
	
	private String extractTitle(String val) {
		String prestring = "<title>";
		String s = "";
		int li = val.toLowerCase().indexOf(prestring);
		if (li >= 0) {
			s = val.substring(li + prestring.length());
			
			int ui = s.toLowerCase().indexOf("</title>");
			if (ui > 0) {
				s = s.substring(0, ui);
			}
		}
		
		return s.trim();		
	}
	
	// parse out --BEGIN[...]END-- block
	public Properties parseBlock(String values) throws IOException {
		Properties table = new Properties();
		BufferedReader br = new BufferedReader(new StringReader(values));
		
		String nameValue = null;
		String line = null;
		String name = null;
		String value = null;

		while ((line = br.readLine()) != null) {
			if (line.trim().length() == 0) {
				continue;
			}
			if (line.indexOf("--BEGIN[") >= 0) {
				String s = line.substring(line.indexOf("--BEGIN[") + "--BEGIN[".length());
				System.out.println(s);
				
				String t = s.substring(0, s.indexOf("]END--"));
				
				return parseKeyValues(t);
			}
		}
		
		return table;
	}
	
	private Properties parseKeyValues(String s) {
		Properties table = new Properties();
		String nameValue = null;
		String name = null;
		String value = null;
		int ix = 0;
		
		// Empty tokens are skipped, and each value is split at its first '='. Names are
		// lowercased, so lookups must use lowercase keys. A repeated name keeps the last value.
		StringTokenizer tok = new StringTokenizer(s, "&");
		while (tok.hasMoreTokens()) {
			try {
				nameValue = tok.nextToken();
				if ((ix = nameValue.indexOf("=")) >= 0) {
					name = com.synonex.util.UrlCodec.decode(nameValue.substring(0, ix));
					value = com.synonex.util.UrlCodec.decode(nameValue.substring(ix + 1));
					System.out.println(name+"="+value);
					table.put(name.toLowerCase(), value);
				}
				else {
					System.out.println("Equal sign (=) not found");
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return table;
	}
	
	private void debugLog(String s) {
		if (FMPluginBroker._debug) {
			System.out.println(s);
		}
	}
	
	
	public String toString() {
		return "GoChargeIt Response";
	}
	
}
