/*
 * Checks how CreditCardTransaction turns its setters into a form-encoded request and a reply table
 * into a CardResponse.
 */
package com.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import org.junit.Test;

public class CreditCardTransactionTest {

    @Test
    public void requestCarriesVersionCartridgeAndCardPairs() throws Exception {
        CreditCardTransaction t = new CreditCardTransaction();
        t.setChargeType("SALE");
        t.setCreditCardNumber("4111111111111111");
        t.setExpireMonth("12");
        t.setExpireYear("2027");
        t.setChargeTotal("1.00");
        t.setOrderDescription("desc & more");
        String request = t.buildRequest();
        // The request opens with the URL-encoded version string, an empty cartridge_type, the
        // transaction type and then the card number. Fields are name=value pairs joined by &, with
        // spaces sent as + and an & inside a value sent as %26.
        assertTrue(request, request.startsWith("version_id=Java+Plug+v2.0.1+%28Sun+or+IBM+JSSE%2C+Port+443%29"
            + "&cartridge_type=&transaction_type=CREDIT_CARD&credit_card_number=4111111111111111&"));
        assertTrue(request, request.contains("&expire_month=12&expire_year=2027&"));
        assertTrue(request, request.contains("&charge_type=SALE&"));
        // The total set as 1.00 is sent as 1.0, so the text given is not passed through as it was
        // set.
        assertTrue(request, request.contains("&charge_total=1.0&"));
        assertTrue(request, request.contains("&order_description=desc+%26+more&"));
    }

    @Test
    public void replyFieldsFillTheCardResponse() throws Exception {
        Hashtable reply = new Hashtable();
        reply.put("response_code", "100");
        reply.put("response_code_text", "Declined");
        reply.put("time_stamp", "1700000000000");
        reply.put("retry_recommended", "false");
        reply.put("capture_reference_id", "CR9");
        reply.put("bank_approval_code", "AP1");
        // response_code 100 becomes the integer 100, and the capture reference and bank approval
        // code are copied across.
        CardResponse r = (CardResponse) new CreditCardTransaction().createResponse(reply);
        assertEquals(100, r.getResponseCode());
        assertEquals("CR9", r.getCaptureReferenceId());
        assertEquals("AP1", r.getBankApprovalCode());

        // Without retry_recommended the reply is refused with a GatewayException2 of code 9, so
        // that key is required.
        reply.remove("retry_recommended");
        try {
            new CreditCardTransaction().createResponse(reply);
            fail();
        } catch (GatewayException2 e) {
            assertEquals(9, e.getErrorCode());
        }
    }
}
