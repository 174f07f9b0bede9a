package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import standin.GatewayStandIn.Reply;
import standin.GatewayStandIn.Request;

/**
 * Part of the gateway stand-in (see {@link GatewayStandIn}): the networks whose gateway answers
 * name=value pairs, each in its own framing. BOFA and IONGATE (pairs ending in &lt;BR&gt;),
 * GOCHARGEIT (a --BEGIN[...]END-- block), BLUEPAY (the query of a Location header), SELECTCHECK
 * and VIAKLIX (one pair a line), EFSNET and NELIX (pairs joined by &amp;), EMATTERS
 * (&amp;name=value=end&lt;br&gt;) and ACHDIRECT (raw lines ending in endofdata on 6050 and 5050).
 */
final class PairReplies {

    private PairReplies() {
    }

    static void register(GatewayStandIn s) {
        s.http("cart.bamart.com", "/payment.mart", PairReplies::bofa);
        s.http("secure.iongate.com", "/iongate.asp", PairReplies::ionGate);
        s.http("www.gochargeit.com", "/cgi-bin/remote.cgi", PairReplies::goChargeIt);
        s.http("www.gochargeit.com", "/cgi-bin/remotedemo.cgi", PairReplies::goChargeIt);
        s.http("bluepay.onlinedatacorp.com", "/prod/bluepaylite.asp", PairReplies::bluePay);
        s.http("bluepay.onlinedatacorp.com", "/test/bluepaylitetest.asp", PairReplies::bluePay);
        s.http("secure.selectpayment.com", "/GW2/GW2S1.asp", PairReplies::selectCheck);
        s.http("www2.viaklix.com", "/process.asp", PairReplies::viaKlix);
        s.http("efsnet.concordebiz.com", "/EFSnet.dll", PairReplies::efsNet);
        s.http("testefsnet.concordebiz.com", "/EFSnet.dll", PairReplies::efsNet);
        s.http("secure.nelix.com", "/gw/sas/direct3.0", PairReplies::nelix);
        s.http("merchant.ematters.com.au", "/cmaonline.nsf/ePayForm/ePayForm", PairReplies::eMatters);
        s.raw(5050, true, false, PairReplies::achDirect);
        s.raw(6050, true, false, PairReplies::achDirect);
    }

    /**
     * IOC_response_code 0 (approved) or 2 (declined), IOC_order_id, IOC_authorization_code,
     * IOC_avs_result, IOC_reject_description; URL-encoded, each ending in &lt;BR&gt;, one line.
     */
    static Reply bofa(Request r) {
        Map<String, String> f = r.form();
        Verdict v = Verdict.of(f.get("ecom_payment_card_number"), null, null, f.get("ioc_order_total_amount"));
        return new Reply("IOC_response_code=" + (v.approved ? "0" : "2") + "<BR>IOC_order_id=" + v.id
            + "<BR>IOC_authorization_code=" + (v.approved ? v.auth : "") + "<BR>IOC_avs_result="
            + Verdict.avs(f.get("ecom_billto_postal_street_line1"), f.get("ecom_billto_postal_postalcode"))
            + "<BR>IOC_reject_description=" + (v.approved ? "" : Verdict.enc(v.text)) + "<BR>").header("Content-Type", "text/html");
    }

    /**
     * RESPONSECODE AA (approved) or ND, APPROVALCODE, AVSRESPONSE, AUTHRESPONSE (text), REPLYCODE
     * 000 or 005; each ending in &lt;BR&gt;.
     */
    static Reply ionGate(Request r) {
        Map<String, String> f = r.form();
        Verdict v = Verdict.of(f.get("CARDNUM"), null, null, f.get("AMOUNT"));
        return new Reply("RESPONSECODE=" + (v.approved ? "AA" : "ND") + "<BR>APPROVALCODE=" + (v.approved ? v.auth : "")
            + "<BR>AVSRESPONSE=" + Verdict.avs(f.get("ADDRESS"), f.get("ZIP")) + "<BR>AUTHRESPONSE="
            + (v.approved ? "APPROVED " + v.auth : v.text) + "<BR>REPLYCODE=" + (v.approved ? "000" : "005") + "<BR>")
            .header("Content-Type", "text/html");
    }

    /**
     * A page whose line --BEGIN[result=Approved|Declined&amp;authorization=..&amp;avs=..
     * &amp;reference_number=..]END-- holds URL-encoded pairs (authorization: the decline text when
     * declined).
     */
    static Reply goChargeIt(Request r) {
        Map<String, String> f = r.form();
        Verdict v = Verdict.of(f.get("CARD"), null, null, f.get("AMOUNT"));
        return new Reply("<html><head><title>Transaction result</title></head><body>\n--BEGIN[result="
            + (v.approved ? "Approved" : "Declined") + "&authorization=" + Verdict.enc(v.approved ? v.auth : v.text)
            + "&avs=" + Verdict.avs(f.get("F_CCADDR"), f.get("F_CCZIP")) + "&reference_number=" + v.id
            + "&amount=" + Verdict.enc(f.get("AMOUNT")) + "]END--\n</body></html>\n").header("Content-Type", "text/html");
    }

    /**
     * Header Location: .../result?Result=APPROVED&amp;APPROVALCODE=..&amp;AVS=..&amp;RRNO=.. (or
     * Result=DECLINED&amp;AVS=..&amp;RRNO=..); every value non-empty, not encoded.
     */
    static Reply bluePay(Request r) {
        Map<String, String> f = r.form();
        Verdict v = Verdict.of(f.get("CC_NUM"), null, null, f.get("Amount"));
        String avs = Verdict.avs(f.get("Addr1"), f.get("ZipCode"));
        String query = v.approved ? "Result=APPROVED&APPROVALCODE=" + v.auth + "&AVS=" + avs + "&RRNO=" + v.id
            : "Result=DECLINED&AVS=" + avs + "&RRNO=" + v.id;
        return new Reply("<html><body>" + v.text + "</body></html>\n").header("Content-Type", "text/html")
            .header("Location", "https://" + r.host + "/result?" + query);
    }

    /**
     * Lines ret_Action=New, ret_Success=True|False, ret_Reason, ret_Confirmation (id),
     * ret_RAWVerification (auth code); a cheque needs gw_CustAccountNum.
     */
    static Reply selectCheck(Request r) {
        Map<String, String> f = r.form();
        Verdict v = Verdict.of(null, f.get("gw_CustAccountNum"), null, f.get("gw_Amount"));
        return new Reply("ret_Action=" + f.getOrDefault("Action", "") + "\r\nret_Success=" + (v.approved ? "True" : "False")
            + "\r\nret_Reason=" + (v.approved ? "Transaction approved" : v.text) + "\r\nret_Confirmation="
            + (v.approved ? v.id : "") + "\r\nret_RAWVerification=" + (v.approved ? v.auth : "") + "\r\n");
    }

    /**
     * Lines ssl_result=0 (approved) or 1, ssl_result_message, ssl_txn_id, ssl_approval_code,
     * ssl_avs_response, ssl_cvv2_response.
     */
    static Reply viaKlix(Request r) {
        Map<String, String> f = r.form();
        Verdict v = Verdict.of(f.get("ssl_card_number"), null, null, f.get("ssl_amount"));
        return new Reply("ssl_result=" + (v.approved ? "0" : "1") + "\nssl_result_message=" + (v.approved ? "APPROVED" : v.text)
            + "\nssl_txn_id=" + v.id + "\nssl_approval_code=" + (v.approved ? v.auth : "") + "\nssl_avs_response="
            + Verdict.avs(f.get("ssl_avs_address"), f.get("ssl_avs_zip")) + "\nssl_cvv2_response="
            + Verdict.cvv(f.get("ssl_cvv2cvc2")) + "\n");
    }

    /**
     * ResponseCode=0 (approved) or 256, then ResultCode, ResultMessage, TransactionID, ApprovalNumber,
     * AVSResponseCode, CVVResponseCode; pairs joined and ended by &amp;, values not encoded.
     */
    static Reply efsNet(Request r) {
        Map<String, String> f = r.form();
        String original = f.containsKey("TransactionID") ? f.get("TransactionID") : f.get("OriginalTransactionID");
        Verdict v = Verdict.of(f.get("AccountNumber"), null, original, f.get("TransactionAmount"));
        return new Reply("ResponseCode=" + (v.approved ? "0" : "256") + "&ResultCode=" + (v.approved ? "00" : "05")
            + "&ResultMessage=" + (v.approved ? "APPROVED" : v.text) + "&TransactionID=" + v.id + "&ApprovalNumber="
            + (v.approved ? v.auth : "") + "&AVSResponseCode=" + Verdict.avs(f.get("BillingAddress"), f.get("BillingPostalCode"))
            + "&CVVResponseCode=" + Verdict.cvv(f.get("CardVerificationValue")) + "&");
    }

    /**
     * status_code=1 (approved) or 0, then auth_code, auth_msg, trans_id, avs_code, cvv2_code,
     * ticket_code; pairs joined and ended by &amp;, values URL-encoded. ACH (pay_type K) needs
     * account_number aba:account.
     */
    static Reply nelix(Request r) {
        Map<String, String> f = r.form();
        boolean ach = "K".equalsIgnoreCase(f.get("pay_type"));
        String card = f.containsKey("card_track1") ? f.get("card_track1")
            : f.containsKey("card_track2") ? f.get("card_track2") : f.get("card_number");
        String account = ach ? f.getOrDefault("account_number", "").replaceFirst("^[^:]*:", "") : null;
        Verdict v = Verdict.of(ach ? null : card, account, f.get("orig_id"), f.get("amount"));
        return new Reply("status_code=" + (v.approved ? "1" : "0") + "&auth_code=" + (v.approved ? v.auth : "")
            + "&auth_msg=" + Verdict.enc(v.text) + "&trans_id=" + v.id + "&avs_code="
            + Verdict.avs(f.get("bill_street"), f.get("bill_zip")) + "&cvv2_code=" + Verdict.cvv(f.get("card_cvv2"))
            + "&ticket_code=" + Verdict.code(8) + "&");
    }

    /**
     * &amp;name=value=end&lt;br&gt; items: payment_number (id), payment_reference, bank_reference
     * (auth code), summary_code, response_code, response_text, rcode 08 (approved), 12 (bad card
     * number) or 51.
     */
    static Reply eMatters(Request r) {
        Map<String, String> f = r.form();
        Verdict v = Verdict.of(f.get("CreditCardNumber"), null, null, f.get("FinalPrice"));
        String rcode = v.approved ? "08" : v.badCard ? "12" : "51";
        return new Reply("&payment_number=" + v.id + "=end<br>&payment_reference=" + f.getOrDefault("UID", "")
            + "=end<br>&bank_reference=" + (v.approved ? v.auth : "0") + "=end<br>&summary_code=" + (v.approved ? "0" : "1")
            + "=end<br>&response_code=" + rcode + "=end<br>&response_text=" + (v.approved ? "Honour with ID" : v.text)
            + "=end<br>&rcode=" + rcode + "=end<br>").header("Content-Type", "text/html");
    }

    /**
     * ACH Direct, raw: reads name=URL-encoded-value lines up to endofdata, answers lines
     * pg_response_type A or D, pg_response_code A01 or U02, pg_response_description,
     * pg_authorization_code, pg_trace_number (id), pg_avs_result, then endofdata. pg_transaction_Type
     * 20-25 is a cheque (ecom_payment_check_account), 10-15 a card (ecom_payment_card_number).
     */
    static void achDirect(Socket s) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        StringBuilder request = new StringBuilder();
        for (String l = in.readLine(); l != null && !l.trim().equalsIgnoreCase("endofdata"); l = in.readLine()) {
            request.append(l.trim()).append('&');
        }
        Map<String, String> f = Verdict.form(request.toString());
        boolean check = f.getOrDefault("pg_transaction_Type", "").startsWith("2");
        String account = f.get("ecom_payment_check_account");
        Verdict v = Verdict.of(check ? null : f.get("ecom_payment_card_number"), check ? account : null,
            f.get("pg_original_trace_number"), f.get("pg_total_amount"));
        String answer = "pg_response_type=" + (v.approved ? "A" : "D") + "\npg_response_code=" + (v.approved ? "A01" : "U02")
            + "\npg_response_description=" + (v.approved ? "APPROVED" : v.text) + "\npg_authorization_code="
            + (v.approved ? v.auth : "") + "\npg_trace_number=" + v.id + "\npg_avs_result="
            + (check ? "" : Verdict.avs(f.get("ecom_billto_postal_street_line1"), f.get("ecom_billto_postal_postalcode")))
            + "\nendofdata\n";
        OutputStream out = s.getOutputStream();
        out.write(answer.getBytes(StandardCharsets.UTF_8));
        out.flush();
        GatewayStandIn.log(s.getLocalPort() + " ACH Direct -> " + (v.approved ? "approved" : "declined"));
    }
}
