/*
 * Turns the raw text returned by the payment service into PaymentResponse fields. The String
 * constructor stores the text and calls parse, which finds the first line holding a
 * '--BEGIN[...]END--' block, splits its URL-encoded pairs into Properties with lower-cased keys,
 * and maps the result value to a response code: 1 for approved or captured, 2 for declined or not
 * captured, 3 for anything else or a missing result. AVS code, authorization and reference number
 * are copied when present. Errors inside parse are printed and leave whatever fields were already
 * set.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;
import com.synonex.util.UrlCodec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;
import java.util.StringTokenizer;

public class ChargeItResponse extends PaymentResponse {
    /**
     * Raw reply text; it stays empty for responses made with the no-argument constructor and
     * setError.
     */
    protected String fRespString = "";
    
    public ChargeItResponse() {
    }

    public ChargeItResponse(String respStr) {
        fRespString = respStr;
        parse();        
    }
    
    /**
     * Code 3 marks an error, the same code parse uses for unrecognised replies.
     */
    public void setError(int errorNum, String txt) {
        setResponseCode(3);
        setResponseText(txt);
        setResponseReasonCode(errorNum);
    }

    protected void parse() {
        Properties prop = null;
        
        
        try {
            FMPluginBroker.debug(this, "Parsing ChargeIt response");
            prop = parseResponse(fRespString);

            // A title of 'Information Response' in any case is ignored, so the raw text is shown
            // instead.
            String pageTitle = prop.getProperty("page_title", null);
            if (pageTitle != null)  {
                if (pageTitle.toLowerCase().equals("information response"))
                    pageTitle = null;
            }
            
            String result = prop.getProperty("result", null);            
            // No result key, as with the gateway's own error strings that contain no marker, gives
            // code 3 with the page title or else the whole raw text.
            if (result == null) {
                setResponseCode(3);
                if (pageTitle != null)
                    setResponseText(pageTitle);
                else 
                    setResponseText(fRespString);
            }
            else {
                // Comparisons ignore case; for result=Declined and authorization=N05 the text
                // becomes 'Declined - N05' with code 2.
                if (result.toLowerCase().equals("declined") ||
                    result.toLowerCase().equals("not captured")){
                    String auth = prop.getProperty("authorization", "");
                    setResponseText("Declined - "+auth);
                    setResponseCode(2);
                } else
                    if (result.toLowerCase().equals("approved") ||
                        result.toLowerCase().equals("captured")){
                    setResponseText("Approved");
                    setResponseCode(1);
                } else {
                    setResponseCode(3);
                    setResponseText(fRespString);
                }
            }
            
            // These are set whatever the result, so a declined reply can still carry an AVS code
            // and an authorization.
            String avs = prop.getProperty("avs", null);
            if (avs != null) {
                setAvsCode(avs);
            }

            String auth = prop.getProperty("authorization", null);
            if (auth != null) {
                setBankApprovalCode(auth);
            }
            
            String txnID = prop.getProperty("reference_number", null);
            if (txnID != null)
                setTransactionId(txnID);
            
        } catch (Exception e) {
            System.out.println("While parsing GoChargeIt response: "+e.getMessage());
        }
        
    }

    /**
     * Returns the trimmed text after the first colon: 'Status: ok' gives 'ok', while a line with
     * no colon or a colon at index 0 gives an empty string.
     */
    private String getChageItValue(String s) {
        String val = "";
        int i = s.indexOf(":");
        if (i>0) {
            val = s.substring(i+1);
        }
        
        return val.trim();
    }
    
    /**
     * Matches 'your card was ' ignoring case and returns the rest up to the first '!', keeping the
     * original case: 'Your card was APPROVED!' gives 'APPROVED'. No match gives an empty string.
     */
    private String parseChageItLine(String l) {
        String matchStr = "your card was ";
        String retVal= "";
        
        int i = l.toLowerCase().indexOf(matchStr);
        if (i>=0) {
            retVal = l.substring(i+matchStr.length());
            i = retVal.indexOf("!");
            if (i>0) {
                retVal=retVal.substring(0,i);
            }
        }
        
        return retVal.trim();
    }
    
    /**
     * '<TITLE>Result</TITLE>' gives 'Result'; without a closing tag the rest of the line is
     * returned trimmed.
     */
    private String getChargeItPageTitle(String l) {
        String matchStr = "<title>";
        String retVal= "";
        
        int i = l.toLowerCase().indexOf(matchStr);
        if (i>=0) {
            retVal = l.substring(i+matchStr.length());
            i = retVal.toLowerCase().indexOf("</title>");
            if (i>0) {
                retVal=retVal.substring(0,i);
            }
        }
        
        return retVal.trim();
    }
    
    /**
     * Only the first marked line counts. With no marker the empty Properties is returned; with
     * '--BEGIN[' but no ']END--', substring throws and parse catches it. Example:
     * '--BEGIN[result=Approved&authorization=123]END--' yields result=Approved and
     * authorization=123.
     */
    public Properties parseResponse(String response) throws IOException {
        Properties prop = new Properties();
        BufferedReader br = new BufferedReader(new StringReader(response));
        String line = null;
        int i = -1;
        String retVal = ""; 
        
        while ( (line=br.readLine()) != null ) {
            if (line.trim().length()==0) continue;
            
            i = line.indexOf("--BEGIN[");
            if (i>=0) {
                retVal = line.substring(i + ("--BEGIN[").length());
                System.out.println(retVal);
                String val2 = retVal.substring(0, retVal.indexOf("]END--"));
                prop = parseURLData(val2);
                break;
            }
        }
        return prop;
    }
    
    /**
     * Each '&'-separated token splits at its first '=', so a value may contain further '=' signs;
     * tokens without '=' are skipped, a later duplicate key replaces an earlier one, and a failing
     * decode skips only its own token.
     */
    private Properties parseURLData(String val) {
        Properties p = new Properties();
        StringTokenizer st = new StringTokenizer(val, "&");
        StringBuffer buff = null;
        
        String tok = null;
        int i = 0;
        
        
        while (st.hasMoreTokens()) {
            try {
                tok = st.nextToken();
                i = tok.indexOf("=");
                if (i>=0) {
                    
                    String key = tok.substring(0,i);
                    String value = tok.substring(i+1);
        
                    key = UrlCodec.decode(key);
                    value = UrlCodec.decode(value);
                    
                    System.out.println(key+"="+value);
        
                    p.put(key.toLowerCase(), value);
                } else
                    System.out.println("Equal sign (=) not found");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return p;
    }
    
    /**
     * Prints only when the broker debug flag is on.
     */
    private void debug(String s) {
        if (FMPluginBroker._debug)
            System.out.println(s);
    }

    public String toString() {
        return "GoChargeIt Response";
    }
    
}
