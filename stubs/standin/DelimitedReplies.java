package standin;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import standin.GatewayStandIn.Reply;
import standin.GatewayStandIn.Request;

/**
 * Part of the gateway stand-in (see {@link GatewayStandIn}): the networks whose gateway answers one
 * line of delimited fields. AUTHNET, PLANETPAYMENT and EPROCESSING (x_ fields, version 3.1),
 * AUTHNETCP (its card-present form), EPROCESSING2 (quoted CSV), WORLDPAY (the literalResult template
 * the request sends) and SKIPJACK (a line of quoted headings and a line of quoted values).
 */
final class DelimitedReplies {

    private DelimitedReplies() {
    }

    static void register(GatewayStandIn s) {
        s.http("secure.authorize.net", "/gateway/transact.dll", DelimitedReplies::authnet);
        s.http("www.eprocessingnetwork.com", "/cgi-bin/an/order.pl", DelimitedReplies::authnet);
        s.http("www.eprocessingnetwork.com", "/cgi-bin/tdbe/transact.pl", DelimitedReplies::eProcessing2);
        s.http("select.worldpay.com", "/wcc/authorise", DelimitedReplies::worldpay);
        s.http("www.skipjackic.com", "/scripts/evolvCC.dll", DelimitedReplies::skipjack);
        s.http("developer.skipjackic.com", "/scripts/evolvCC.dll", DelimitedReplies::skipjack);
    }

    /**
     * x_ fields in, fields split by x_Delim_Char out: [0] result 1/2, [1] subcode, [2] reason 1/2
     * (6 for a bad card number), [3] text, [4] auth code, [5] AVS, [6] transaction id, [7] invoice,
     * [9] amount, [10] method, [11] type, [38] CVV2 result, 40 fields in all. AUTHNETCP (x_cpversion
     * sent): version, result, reason, text, auth code, AVS, CVV2, transaction id, then two empty fields.
     */
    static Reply authnet(Request r) {
        Map<String, String> f = r.form();
        String d = f.getOrDefault("x_Delim_Char", "|");
        boolean check = "ECHECK".equalsIgnoreCase(f.get("x_Method"));
        String card = f.get("x_Card_Num");
        for (String track : new String[] {"x_track2", "x_track1"}) if (f.containsKey(track)) card = f.get(track);
        Verdict v = Verdict.of(check ? null : card, check ? f.get("x_Bank_Acct_Num") : null, f.get("x_Trans_ID"), f.get("x_Amount"));
        String reason = v.approved ? "1" : v.badCard ? "6" : "2";
        String text = v.approved ? "This transaction has been approved." : v.text;
        String auth = v.approved ? v.auth : "000000";
        String avs = check ? "P" : Verdict.avs(f.get("x_Address"), f.get("x_Zip"));
        String cvv = Verdict.cvv(f.get("x_Card_Code"));
        String[] x;
        if (f.containsKey("x_cpversion")) {
            x = new String[] {"1.0", v.approved ? "1" : "2", reason, text, auth, avs, cvv, v.id, "", ""};
        } else {
            x = new String[40];
            Arrays.fill(x, "");
            String[] first = {v.approved ? "1" : "2", "1", reason, text, auth, avs, v.id,
                f.get("x_Invoice_Num"), "", f.get("x_Amount"), f.get("x_Method"), f.get("x_Type")};
            for (int i = 0; i < first.length; i++) x[i] = first[i] == null ? "" : first[i].replace(d, "");
            x[38] = cvv;
        }
        return new Reply(String.join(d, x));
    }

    /**
     * Fields in (CardNo, Total, Address, Zip, CVV2); out &lt;html&gt;&lt;body&gt;, the quoted fields
     * "Y" + auth code (or "N" + text), AVS and CVV2 joined by commas, &lt;/body&gt;&lt;/html&gt;.
     */
    static Reply eProcessing2(Request r) {
        Map<String, String> f = r.form();
        Verdict v = Verdict.of(f.get("CardNo"), null, null, f.get("Total"));
        String first = v.approved ? "Y" + v.auth : "N" + v.text;
        return new Reply("<html><body>\"" + first + "\",\"" + Verdict.avs(f.get("Address"), f.get("Zip")) + "\",\""
            + Verdict.cvv(f.get("CVV2")) + "\"</body></html>").header("Content-Type", "text/html");
    }

    /**
     * Worldpay fields in; out the literalResult template with each {@code <wpdisplay item=NAME ...>}
     * replaced: rawAuthCode A/D, transId, rawAuthMessage, AVS as four digits (CVV, postcode, address,
     * country; 2 matched, 1 not checked).
     */
    static Reply worldpay(Request r) {
        Map<String, String> f = r.form();
        Verdict v = Verdict.of(f.get("cardNo"), null, f.get("transId"), f.get("amount"));
        Map<String, String> item = new LinkedHashMap<>();
        item.put("rawAuthCode", v.approved ? "A" : "D");
        item.put("transId", v.id);
        item.put("rawAuthMessage", v.approved ? "authorised" : v.text);
        item.put("AVS", digit(f.get("cardCVV")) + digit(f.get("postcode")) + digit(f.get("address")) + digit(f.get("country")));
        String template = f.getOrDefault("literalResult",
            "<wpdisplay item=rawAuthCode>,<wpdisplay item=transId>,<wpdisplay item=rawAuthMessage>,<wpdisplay item=AVS>");
        Matcher m = Pattern.compile("<wpdisplay item=(\\w+)[^>]*>").matcher(template);
        StringBuffer b = new StringBuffer();
        while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(item.getOrDefault(m.group(1), "")));
        m.appendTail(b);
        return new Reply(b.toString());
    }

    private static String digit(String sent) {
        return Verdict.empty(sent) ? "1" : "2";
    }

    /**
     * Skipjack fields in (accountnumber or trackdata, transactionamount, ...); out a line of quoted
     * headings and a line of quoted values: szIsApproved 1 or 0, szReturnCode 1 (-35 for a bad card
     * number), szAuthorizationResponseCode, szAuthorizationDeclinedMessage, AVS and CVV2 code and
     * message, szTransactionFileName (the transaction id).
     */
    static Reply skipjack(Request r) {
        Map<String, String> f = r.form();
        String card = f.containsKey("trackdata") ? f.get("trackdata") : f.get("accountnumber");
        Verdict v = Verdict.of(card, null, f.get("orig_id"), f.get("transactionamount"));
        String avs = Verdict.avs(f.get("streetaddress"), f.get("zipcode"));
        String cvv = Verdict.cvv(f.get("cvv2"));
        Map<String, String> out = new LinkedHashMap<>();
        out.put("AUTHCODE", v.approved ? v.auth : "EMPTY");
        out.put("szSerialNumber", f.get("serialnumber"));
        out.put("szTransactionAmount", f.get("transactionamount"));
        out.put("szAuthorizationDeclinedMessage", v.approved || v.badCard ? "" : v.text);
        out.put("szAVSResponseCode", avs);
        out.put("szAVSResponseMessage", avs.equals("Y") ? "Address and ZIP match" : avs.equals("N") ? "No match" : "Partial match");
        out.put("szOrderNumber", f.get("ordernumber"));
        out.put("szAuthorizationResponseCode", v.approved ? v.auth : "");
        out.put("szIsApproved", v.approved ? "1" : "0");
        out.put("szCVV2ResponseCode", cvv);
        out.put("szCVV2ResponseMessage", cvv.equals("M") ? "Match" : "Not processed");
        out.put("szReturnCode", v.badCard ? "-35" : "1");
        out.put("szTransactionFileName", v.id);
        StringBuilder keys = new StringBuilder(), values = new StringBuilder();
        for (Map.Entry<String, String> e : out.entrySet()) {
            keys.append(keys.length() > 0 ? "," : "").append('"').append(e.getKey()).append('"');
            String value = e.getValue() == null ? "" : e.getValue().replace("\"", "");
            values.append(values.length() > 0 ? "," : "").append('"').append(value).append('"');
        }
        return new Reply(keys + "\r\n" + values + "\r\n");
    }
}
