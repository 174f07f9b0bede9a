/*
 * Checks that VerisignResponse, filled by parseResponse from a raw name=value reply joined by &,
 * exposes a numeric result class, the reference and approval codes, an AVS code and an error text.
 */
package com.synonex.ecomm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VerisignResponseTest {

    /**
     * Each call builds a fresh response, so no parsed field carries over from one reply to the
     * next.
     */
    private static VerisignResponse parse(String reply) {
        VerisignResponse r = new VerisignResponse();
        r.parseResponse(reply);
        return r;
    }

    @Test
    public void resultCodeMapsToApprovedDeclinedOrError() {
        // RESULT=0 is expected to give class 1; the reply has AVSADDR=Y but no AVSZIP, and the
        // expected AVS code is YX.
        VerisignResponse ok = parse("RESULT=0&PNREF=V19A&RESPMSG=Approved&AUTHCODE=010101&AVSADDR=Y");
        assertEquals(1, ok.getResultCode());
        assertEquals("V19A", ok.getReferenceId());
        assertEquals("010101", ok.getApprovalCode());
        assertEquals("YX", ok.getAvsCode());
        // RESULT 12 is expected to give class 2 and RESULT 4 class 3, so nonzero codes do not all
        // land in one class.
        assertEquals(2, parse("RESULT=12&RESPMSG=Declined").getResultCode());
        assertEquals(3, parse("RESULT=4&RESPMSG=Invalid amount").getResultCode());
    }

    @Test
    public void negativeResultTakesTheTableTextAndTheReplyErrmsg() {
        // The + in ERRMSG is expected to come back as a space, and the text is appended after the
        // message for RESULT -1.
        VerisignResponse r = parse("RESULT=-1&ERRMSG=Connection+refused");
        assertEquals(3, r.getResultCode());
        assertEquals("Failed to connect to host Connection refused", r.getResponse());
    }
}
