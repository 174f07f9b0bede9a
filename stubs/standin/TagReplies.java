package standin;

import java.util.Map;
import standin.GatewayStandIn.Reply;
import standin.GatewayStandIn.Request;

/**
 * Part of the gateway stand-in (see {@link GatewayStandIn}): the networks whose gateway answers in
 * tags. ECHO (ECHOTYPE blocks) and MERCURYPAY (a SOAP envelope around an escaped RStream document).
 */
final class TagReplies {

    private TagReplies() {
    }

    static void register(GatewayStandIn s) {
        s.http("wwws.echo-inc.com", "/scripts/INR200.EXE", TagReplies::echo);
        s.http("w1.mercurypay.com", "/ws/ws.asmx", TagReplies::mercuryPay);
    }

    /**
     * Query fields in (cc_number, or ec_account for a cheque; grand_total; order_number on follow-ups);
     * out &lt;ECHOTYPE1&gt;text&lt;/ECHOTYPE1&gt;&lt;ECHOTYPE3&gt; holding status G with auth_code,
     * order_number, echo_reference (id) and avs_result, or status D with decline_code (0014 for a bad
     * card number, else 0005).
     */
    static Reply echo(Request r) {
        Map<String, String> f = r.form();
        Verdict v = Verdict.of(f.get("cc_number"), f.get("ec_account"), f.get("original_reference"), f.get("grand_total"));
        String order = f.containsKey("order_number") ? f.get("order_number") : "OR" + v.id;
        String three = v.approved
            ? "<status>G</status><auth_code>" + v.auth + "</auth_code><order_number>" + order + "</order_number><echo_reference>"
                + v.id + "</echo_reference><avs_result>" + Verdict.avs(f.get("billing_address1"), f.get("billing_zip")) + "</avs_result>"
            : "<status>D</status><decline_code>" + (v.badCard ? "0014" : "0005") + "</decline_code><order_number>" + order
                + "</order_number><echo_reference>" + v.id + "</echo_reference>";
        return new Reply("<html><body><ECHOTYPE1>" + v.text + "</ECHOTYPE1><ECHOTYPE3>" + three + "</ECHOTYPE3></body></html>")
            .header("Content-Type", "text/html");
    }

    /**
     * SOAP CreditTransaction in: the tran element holds the escaped TStream document (AcctNo or
     * Track2, Purchase, RefNo, TranCode, InvoiceNo, AVS Address and Zip, CVVData). Out a
     * CreditTransactionResponse whose CreditTransactionResult holds the escaped RStream: CmdResponse
     * (ResponseOrigin, DSIXReturnCode 000000, CmdStatus Approved or Declined, TextResponse) and
     * TranResponse (AuthCode, RefNo (id), AcqRefData, AVSResult, CVVResult, CaptureStatus, amounts).
     */
    static Reply mercuryPay(Request r) {
        String t = r.body.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
        String card = Verdict.tag(t, "AcctNo") != null ? Verdict.tag(t, "AcctNo") : Verdict.tag(t, "Track2");
        if (card != null && card.contains("=")) card = ";" + card;
        String tranCode = String.valueOf(Verdict.tag(t, "TranCode"));
        String purchase = Verdict.tag(t, "Purchase");
        Verdict v = Verdict.of(card, null, Verdict.tag(t, "RefNo"), purchase);
        String stream = "<RStream><CmdResponse><ResponseOrigin>Processor</ResponseOrigin><DSIXReturnCode>000000</DSIXReturnCode>"
            + "<CmdStatus>" + (v.approved ? "Approved" : "Declined") + "</CmdStatus><TextResponse>" + (v.approved ? "AP" : v.text)
            + "</TextResponse><UserTraceData></UserTraceData></CmdResponse><TranResponse><MerchantID>" + Verdict.tag(t, "MerchantID")
            + "</MerchantID><TranCode>" + tranCode + "</TranCode><AuthCode>" + (v.approved ? v.auth : "") + "</AuthCode>"
            + "<CaptureStatus>" + (v.approved && tranCode.equals("Sale") ? "Captured" : "") + "</CaptureStatus><RefNo>" + v.id
            + "</RefNo><InvoiceNo>" + Verdict.tag(t, "InvoiceNo") + "</InvoiceNo><AVSResult>"
            + Verdict.avs(Verdict.tag(t, "Address"), Verdict.tag(t, "Zip")) + "</AVSResult><CVVResult>"
            + Verdict.cvv(Verdict.tag(t, "CVVData")) + "</CVVResult><Amount><Purchase>" + purchase + "</Purchase><Authorize>"
            + (v.approved ? purchase : "0.00") + "</Authorize></Amount><AcqRefData>K" + v.auth + v.id
            + "</AcqRefData></TranResponse></RStream>";
        return new Reply("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
            + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><CreditTransactionResponse"
            + " xmlns=\"http://www.mercurypay.com\"><CreditTransactionResult>" + stream.replace("<", "&lt;").replace(">", "&gt;")
            + "</CreditTransactionResult></CreditTransactionResponse></soap:Body></soap:Envelope>")
            .header("Content-Type", "text/xml; charset=utf-8");
    }
}
