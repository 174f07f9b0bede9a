package standin;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import standin.GatewayStandIn.Reply;
import standin.GatewayStandIn.Request;

/**
 * Part of the gateway stand-in (see {@link GatewayStandIn}): the HTTP networks whose gateway goes
 * through vendor SDK code. E-SELECT and E-SELECT-PLUS (an MPG request document, a receipt back),
 * VERISIGN (raw name=value pairs with [length] tags), PARADATA and the DIRECTONE card path
 * (name=value lines back), the DIRECTONE direct-entry path (a SecurePayMessage each way) and
 * SUREPAY (a pp.request document in, a pp.response back; also the SDK's own test and live hosts).
 */
final class SdkReplies {
    private static final Pattern LENGTH_TAG = Pattern.compile("(.*)\\[([0-9]+)\\]");
    private static final Pattern LINE_ITEM = Pattern.compile("<pp\\.lineitem [^>]*>");

    private SdkReplies() {
    }

    static void register(GatewayStandIn s) {
        for (String host : new String[] {"www3.moneris.com", "esqa.moneris.com"}) {
            s.http(host, "/gateway2/servlet/MpgRequest", SdkReplies::eSelect);
        }
        s.http("payflow.verisign.com", "/", SdkReplies::payflow);
        s.http("test-payflow.verisign.com", "/", SdkReplies::payflow);
        s.http("etrans.milerex.com", "/TransactionManager", SdkReplies::paradata);
        s.http("vault.safepay.com.au", "/cgi-bin/direct_process.pl", SdkReplies::directOne);
        s.http("vault.safepay.com.au", "/cgi-bin/direct_test.pl", SdkReplies::directOne);
        s.http("www.securepay.com.au", "/xmlapi/directentry", SdkReplies::directEntry);
        s.http("www.securepay.com.au", "/test/directentry", SdkReplies::directEntry);
        for (String host : new String[] {"xml.surepay.com", "xml.test.surepay.com", "xml.gateway.example", "xml.test.gateway.example"}) {
            s.http(host, "/", SdkReplies::surePay);
        }
    }

    /**
     * &lt;request&gt; holding store_id, api_token and one of purchase, preauth, refund,
     * purchasecorrection, completion (pan, amount or amount1, txn_number) in; a &lt;receipt&gt; out
     * with Complete true, ResponseCode 027 (approved) or 051, Message, AuthCode, ISO, TransID (id)
     * and ReferenceNum.
     */
    static Reply eSelect(Request r) {
        String x = r.body;
        String amount = Verdict.tag(x, "amount") != null ? Verdict.tag(x, "amount") : Verdict.tag(x, "amount1");
        Verdict v = Verdict.of(Verdict.tag(x, "pan"), null, Verdict.tag(x, "txn_number"), amount);
        return new Reply("<?xml version=\"1.0\"?><response><receipt><ReceiptId>" + Verdict.tag(x, "order_id")
            + "</ReceiptId><ReferenceNum>66" + v.id + "</ReferenceNum><ResponseCode>" + (v.approved ? "027" : "051")
            + "</ResponseCode><ISO>" + (v.approved ? "01" : "05") + "</ISO><AuthCode>" + (v.approved ? v.auth : "")
            + "</AuthCode><TransAmount>" + amount + "</TransAmount><Complete>true</Complete><Message>" + v.text
            + "</Message><TransID>" + v.id + "-0_7</TransID><TimedOut>false</TimedOut></receipt></response>\n")
            .header("Content-Type", "text/xml");
    }

    /**
     * NAME=value pairs joined by &amp;, not encoded (NAME[n]=value holds n characters): ACCT (card,
     * or the account when TENDER is K or A), SWIPE, AMT, ORIGID, STREET, ZIP, CVV2 in; RESULT 0
     * (approved) or 12, PNREF (id), RESPMSG, AUTHCODE, AVSADDR, AVSZIP, CVV2MATCH out (URL-encoded).
     */
    static Reply payflow(Request r) {
        Map<String, String> f = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < r.body.length(); ) {
            int eq = r.body.indexOf('=', i);
            if (eq < 0) break;
            String name = r.body.substring(i, eq);
            Matcher tag = LENGTH_TAG.matcher(name);
            int end = tag.matches() ? eq + 1 + Integer.parseInt(tag.group(2)) : r.body.indexOf('&', eq);
            end = end < 0 || end > r.body.length() ? r.body.length() : end;
            f.put(tag.matches() ? tag.group(1) : name, r.body.substring(eq + 1, end));
            i = end + 1;
        }
        boolean card = "C".equals(f.getOrDefault("TENDER", "C"));
        String number = f.containsKey("SWIPE") ? f.get("SWIPE") : f.get("ACCT");
        Verdict v = Verdict.of(card ? number : null, card ? null : number, f.get("ORIGID"), f.get("AMT"));
        return new Reply("RESULT=" + (v.approved ? "0" : "12") + "&PNREF=V" + v.id + "&RESPMSG=" + Verdict.enc(v.text)
            + (v.approved ? "&AUTHCODE=" + v.auth : "") + "&AVSADDR=" + (Verdict.empty(f.get("STREET")) ? "N" : "Y")
            + "&AVSZIP=" + (Verdict.empty(f.get("ZIP")) ? "N" : "Y") + "&CVV2MATCH=" + (Verdict.empty(f.get("CVV2")) ? "X" : "Y"));
    }

    /**
     * Form fields credit_card_number (or track1, track2), charge_total (-1.0 when unset),
     * reference_id, order_id in; lines response_code 1 (approved) or 100, response_code_text,
     * time_stamp, retry_recommended, capture_reference_id, order_id, iso_code, bank_approval_code,
     * bank_transaction_id, batch_id (the day's), avs_code and credit_card_verification_response out.
     */
    static Reply paradata(Request r) {
        Map<String, String> f = r.form();
        String card = !Verdict.empty(f.get("credit_card_number")) ? f.get("credit_card_number")
            : !Verdict.empty(f.get("track1")) ? f.get("track1") : f.get("track2");
        if (card != null && card.contains("=") && !card.startsWith(";")) card = ";" + card;
        String total = f.get("charge_total");
        Verdict v = Verdict.of(card, null, f.get("reference_id"), total != null && total.startsWith("-") ? null : total);
        String order = Verdict.empty(f.get("order_id")) ? "OR" + v.id : f.get("order_id");
        return new Reply("response_code=" + (v.approved ? "1" : "100") + "\nresponse_code_text=" + v.text + "\ntime_stamp="
            + System.currentTimeMillis() + "\nretry_recommended=false\ncapture_reference_id=" + v.id + "\norder_id=" + order
            + "\niso_code=" + (v.approved ? "00" : v.badCard ? "14" : "05") + "\nbank_approval_code=" + (v.approved ? v.auth : "")
            + "\nbank_transaction_id=B" + v.id + "\nbatch_id=" + new SimpleDateFormat("yyyyMMdd").format(new Date())
            + "\navs_code=" + Verdict.avs(f.get("bill_address_one"), f.get("bill_postal_code"))
            + "\ncredit_card_verification_response=" + Verdict.cvv(f.get("credit_card_verification_number")) + "\n");
    }

    /**
     * Query card_number, payment_amount, payment_reference in; lines summary_code 0 (approved) or
     * 1, response_code 0, 14 (bad card number) or 5, response_text, payment_number (id),
     * payment_reference, bank_reference (auth code) out.
     */
    static Reply directOne(Request r) {
        Map<String, String> f = r.form();
        Verdict v = Verdict.of(f.getOrDefault("card_number", ""), null, null, f.get("payment_amount"));
        return new Reply("summary_code=" + (v.approved ? "0" : "1") + "\nresponse_code=" + (v.approved ? "0" : v.badCard ? "14" : "5")
            + "\nresponse_text=" + v.text + "\npayment_number=" + v.id + "\npayment_reference="
            + f.getOrDefault("payment_reference", "") + "\nbank_reference=" + (v.approved ? v.auth : "") + "\n");
    }

    /**
     * SecurePayMessage with one Payment/TxnList/Txn (amount in cents, DirectEntryInfo accountNumber)
     * in; the same with Status statusCode 000 and the Txn answered: approved Yes or No,
     * responseCode 00 or 05, responseText, settlementDate, txnID (id).
     */
    static Reply directEntry(Request r) {
        String x = r.body;
        String cents = Verdict.tag(x, "amount");
        Verdict v = Verdict.of(null, Verdict.tag(x, "accountNumber"), null,
            cents == null ? null : new BigDecimal(cents.trim()).movePointLeft(2).toPlainString());
        return new Reply("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SecurePayMessage><MessageInfo><messageID>"
            + Verdict.tag(x, "messageID") + "</messageID></MessageInfo><RequestType>Payment</RequestType>"
            + "<Status><statusCode>000</statusCode><statusDescription>Normal</statusDescription></Status>"
            + "<Payment><TxnList count=\"1\"><Txn ID=\"1\"><txnType>" + Verdict.tag(x, "txnType") + "</txnType><txnSource>"
            + Verdict.tag(x, "txnSource") + "</txnSource><amount>" + cents + "</amount><purchaseOrderNo>"
            + Verdict.tag(x, "purchaseOrderNo") + "</purchaseOrderNo><approved>" + (v.approved ? "Yes" : "No")
            + "</approved><responseCode>" + (v.approved ? "00" : "05") + "</responseCode><responseText>" + v.text
            + "</responseText><settlementDate>" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "</settlementDate><txnID>"
            + v.id + "</txnID></Txn></TxnList></Payment></SecurePayMessage>\n").header("Content-Type", "text/xml");
    }

    /**
     * Form field xml holding a pp.request in (pp.creditcard number, cvv2; pp.lineitem
     * unitprice with its currency and quantity; the billing pp.address address1 and zip); a
     * pp.response out, whose pp.authresponse has authstatus AUTH (approved) with authcode, avs and
     * cvv2result, or failure true, authstatus DCL and the text as its content; transactionid (id)
     * either way.
     */
    static Reply surePay(Request r) {
        String x = r.form().getOrDefault("xml", "");
        BigDecimal total = BigDecimal.ZERO;
        for (Matcher m = LINE_ITEM.matcher(x); m.find(); ) {
            String price = attribute(m.group(), "unitprice").replaceAll("[^0-9.]", "");
            String quantity = attribute(m.group(), "quantity");
            total = total.add(new BigDecimal(price.isEmpty() ? "0" : price).multiply(new BigDecimal(quantity.isEmpty() ? "1" : quantity)));
        }
        Verdict v = Verdict.of(attribute(x, "number"), null, null, total.toPlainString());
        String billing = x.replaceFirst("(?s).*(<pp\\.address [^>]*type=\"billing\"[^>]*>).*", "$1");
        String answer = "ordernumber=\"" + attribute(x, "ordernumber") + "\" transactionid=\"TX" + v.id + "\" " + (v.approved
            ? "authstatus=\"AUTH\" authcode=\"" + v.auth + "\" avs=\"" + Verdict.avs(attribute(billing, "address1"),
                attribute(billing, "zip")) + "\" cvv2result=\"" + Verdict.cvv(attribute(x, "cvv2")) + "\"/>"
            : "failure=\"true\" authstatus=\"DCL\">" + v.text + "</pp.authresponse>");
        return new Reply("<?xml version=\"1.0\"?><pp.response version=\"1.0\" collection=\"ppauths\"><pp.auths><pp.authresult errors=\""
            + (v.approved ? 0 : 1) + "\" total=\"" + total + "\" authonly=\"false\"/><pp.authresponse " + answer
            + "</pp.auths></pp.response>\n").header("Content-Type", "text/xml");
    }

    /** The value of the first attribute name="..." in xml, "" when there is none. */
    private static String attribute(String xml, String name) {
        Matcher m = Pattern.compile("[ \\t\\n]" + name + "=\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1) : "";
    }
}
