package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

/**
* LinkPoint response is a string of XML elements (r_approved, r_error, ...).
*/
public class LinkPoint30Response extends PaymentResponse
{

    int transactionResult = 0;


    /**
    * Hidden default constructor.
    */
    LinkPoint30Response()
    {
    }

    /**
    * Wraps the specified response text.
    * @param httpResponse complete response from the LinkPoint server
    */
    LinkPoint30Response(String httpResponse)
    {
        // The text is stored unparsed. parse() reads it back through getResponseText.
        super(httpResponse);
    }

    /**
    * Write to the console, or to the plugin debug log.
    */
    private void debug(String src, String msg, boolean isConsole)
    {
        try
        {
            if(isConsole)
                System.out.println(msg + " @ " + src);
            else
                FMPluginBroker.debug(this, msg + " @ " + src);
        }
        catch(Exception e)
        {
        }
    }

    /**
    * Overridden data handler parses passed response into members.
    */
    public void parse()
    {
        String xml = null;

        // parameter for parsing
        String tParm = null;

        try
        {
            debug("parse()", "Parsing LinkPoint30 response", false);

            xml = getResponseText();

            // Logs the full response. Unlike the gateway's debug, this makes no _debug check.
            debug("parse()", "XML=" + xml, false);

            // this will contain something IF an error has occurred
            tParm = parseTag("r_error", xml);
            // r_error may be present together with r_approved, for example to explain a decline.
            String r_error = tParm;

            // get order number (transaction ID)
            tParm = parseTag("r_ordernum", xml);
            String r_ordernum = tParm;

            // get AVS code
            tParm = parseTag("r_avs", xml);
            String r_avs = tParm;

            // get approved status
            tParm = parseTag("r_approved", xml);
            String r_approved = tParm;

            // get return bank approval code
            tParm = parseTag("r_code", xml);
            String r_code = tParm;

            tParm = parseTag("r_message", xml);
            String r_message = tParm;

            String r_ref = "";
            r_ref = parseTag("r_ref", xml);
            String r_score = parseTag("r_score", xml);

            String r_tdate = parseTag("r_tdate", xml);

            // set transaction status
            // approved | declined | fraud
            if(r_approved != null)
            {
                // Any other r_approved value leaves the response code and text untouched.
                if(r_approved.equalsIgnoreCase("approved"))
                {
                    // Codes used here are 1 for approved, 2 for declined or fraud, and 3 for
                    // error.
                    setResponseCode(1);
                    setResponseText("Approved");
                }
                else if(r_approved.equalsIgnoreCase("declined"))
                {
                    setResponseCode(2);

                    if(r_error == null)
                        setResponseText("Declined");
                    else
                        setResponseText("Declined (" + r_error + ")");
                }
                else if(r_approved.equalsIgnoreCase("fraud"))
                {
                    // Fraud shares code 2 with a decline. Only the text tells them apart.
                    setResponseCode(2);

                    if(r_error == null)
                        setResponseText("FRAUD");
                    else
                        setResponseText("FRAUD (" + r_error + ")");
                }
            }
            else
            {
                debug("Parse()", "r_approved = null, setting response to ERROR", false);
                setResponseCode(3);
                // r_error may itself be null here when neither tag was found.
                setResponseText(r_error);
            }

            if(r_ordernum != null)
                setTransactionId(r_ordernum);


            if(r_avs != null)
            {
                // first two chars are the AVS code; the rest is taken as the CVV2 result
                int avsLength = r_avs.length();
                if(avsLength >= 2)
                {
                    // With four characters, "YYYM" gives AVS code "YY" and CVV2 "YM".
                    setAvsCode(r_avs.substring(0, 2));
                    if(avsLength == 4)
                        setExtraResponse("CVV2", r_avs.substring(2));
                    else if(avsLength == 3)
                        setExtraResponse("CVV2", r_avs.substring(2));
                }
            }

            if(r_code != null)
                setBankApprovalCode(r_code);

            if(r_ref != null)
                setCaptureReferenceId(r_ref);

            if(r_score != null)
                setExtraResponse("FRAUD_SCORE", r_score);

            if(r_tdate != null)
                setExtraResponse("TIMESTAMP", r_tdate);
        }
        catch(Exception e)
        {
            setResponseCode(3);
            // Any parse failure reports code 3 and appends the raw response text.
            setResponseText("Error processing response: " + e.getMessage() + "\r" + xml);
        }
    }


    /**
    * Return the text between <tag> and </tag>, or null if missing or blank.
    */
    private String parseTag(String tag, String xml)
    {
        int start = -1;
        int end = -1;

        StringBuffer sb = new StringBuffer(256);
        sb.append('<').append(tag).append('>');

        int tagLen = sb.length();
        start = end = -1;

        // Only the first exact "<tag>" is matched. A tag with attributes or inner whitespace is
        // not found.
        start = xml.indexOf(sb.toString());
        if(start == -1)
        {
            debug("ParseTag()", tag + " TAG not found");
            return null;
        }

        // got start, if we got here. now end.
        start += tagLen;
        sb.setLength(0);
        sb.append("</").append(tag).append('>');

        // The closing tag is searched from after the opening one, so an earlier stray closing tag
        // is ignored.
        end = xml.indexOf(sb.toString(), start);
        if(end == -1)
        {
            debug("ParseTag()", tag + " closing TAG not found");
            return null;
        }

        String s = xml.substring(start, end);

        // if string is empty, clear it.
        if(s != null && s.trim().length() == 0)
        {
            // Blank content is treated like a missing tag so callers need only a null check.
            // Non-blank content is returned untrimmed.
            s = null;
        }

        debug("ParseTag()", tag + "=" + (s == null ? "null" : s));
        return s;
    }

    /**
    * Standard toString().
    */
    public String toString()
    {
        return "LinkPoint30 Response";
    }
}
