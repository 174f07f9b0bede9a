/*
 * Adds debit-specific parsing on top of DirectOneResponse2. The String constructor hands the reply
 * to the superclass, logs it, then calls parseDebitResponse, which reads the query-string pairs. A
 * reply whose "processed" flag is not "true" becomes an error through setError. A processed reply
 * sets result 1 or 2 from "approved", plus the reason code, response text, reference ID and a
 * "SettlementDate" extra field.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import java.util.Hashtable;

/**
 <H1>Overview</H1>
  <P>Parses data from a DirectOne debit response.</P>
*/
public class DirectOneDebitResponse2 extends DirectOneResponse2 implements ResponseFieldNames2
{
    public DirectOneDebitResponse2() {}

    public DirectOneDebitResponse2(String resp) {
        super(resp);
        FMPluginBroker.debug(this, "RAW RESPONSE: " +resp);
                parseDebitResponse(resp);
    }


    /**
     * Parses a DirectOne debit response.
     */
    protected void parseDebitResponse(String aResponse)
    {
        try {
            // parse response string
            Hashtable h = parseQueryString(aResponse, false);

            String isProcessed = (String)h.get("processed");

            // A missing "processed" key leaves isProcessed null, which throws here; the catch then
            // sets an error with code 0.
            boolean b = isProcessed.equals("true");

            if (!b)
            {
                // -1001 is used when the reply has no status_code; a non-numeric status_code
                // throws and is caught below.
                int code = -1001;
                if (h.get("status_code") != null) code = Integer.parseInt((String)h.get("status_code"));
                setError(code, (String)h.get("status_desc"));
                return;
            }

            String result = (String)h.get("approved");
            String text = (String)h.get("response_text");
            String code = (String)h.get("response_code");
            String sdate = (String)h.get("settle_date");
            String id = (String)h.get("transaction_id");

            // Only the exact lowercase "true" counts as approved; any other value is a decline
            // (2), and a missing value throws.
            boolean approved = result.equals("true");

            this.setResultCode(approved ? 1 : 2);
            this.setApprovalCode(approved ? "approved" : "declined");
            if (code != null) this.setReasonCode(Integer.parseInt(code));

            if (text != null)
            {
            	FMPluginBroker.debug(this, "Setting resp text: " +text);
                this.setResponse(text);
            }

            if (id != null) this.setReferenceId(id);
            if (sdate != null) this.setExtraResponse("SettlementDate", (String)h.get("settle_date"));
        } catch(Exception e) {
            System.out.println("While parsing DirectOne Debit response: " + e.getMessage());
            int code = 0;
            // Every failure ends here with code 0 and the exception message prefixed by "Plug-in
            // Error: ".
            setError(code, "Plug-in Error: " +e.getMessage());
        }
    }

    public String toString(){
        return "DirectOne Debit Response";
    }
}
