package com.synonex.ecomm;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/**
 * SendTransaction on each HTTP-family network, through its gateway class to the gateway stand-in,
 * approved and declined; then the response as the Get* functions read it.
 */
public class HttpNetworksTest extends PluginCase
{
	static final String OK = "4111111111111111", BAD = "4111111111111112", ID = "\\d{10}", AUTH = "[A-Z0-9]{6}";
	static final String LUHN = "Declined: card number fails the Luhn check";
	static final String OVER = "amount=1500.00", OVER_TEXT = "Declined: amount over the 1000.00 limit";

	/** A card sale with billing name and address; later pairs replace earlier ones of the same name. */
	static String[] sale(String card, String... more)
	{
		return concat(new String[] { "login=demo", "password=secret", "type=AUTH_CAPTURE", "amount=12.50",
			"exp_date=12/2027", "first_name=John", "last_name=Doe", "address=1 Main St", "city=Springfield", "state=IL",
			"zip=62701", "invoice_num=1001", "card_num=" + card }, more);
	}

	/** A cheque: the sale without a card, with the bank fields. */
	static String[] cheque(String... more)
	{
		return sale("", concat(new String[] { "method=ECHECK", "bank_aba_code=123456789", "bank_acct_num=987654",
			"bank_acct_type=Checking", "bank_name=First Bank", "check_number=101", "phone=5551234" }, more));
	}

	static String[] concat(String[] a, String... b)
	{
		String[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	/** Sends; asserts the code, then text, transaction id, approval code and AVS (patterns; null: not read). */
	void check(String network, String[] pairs, String code, String text, String id, String auth, String avs)
		throws Exception
	{
		String sent = send(network, pairs);
		String[] got = { call("GetResponseText", ""), call("GetTransactionId", ""), call("GetBankApprovalCode", ""),
			call("GetAvsCode", "") };
		assertEquals(network + " " + Arrays.toString(got), code, sent);
		String[] want = { text, id, auth, avs };
		for (int i = 0; i < want.length; i++) {
			assertTrue(network + " " + Arrays.toString(got), want[i] == null || got[i].matches(want[i]));
		}
	}

	@Test
	public void authnetCp() throws Exception
	{
		check("AUTHNETCP", sale(OK, "encryption_key=K1", "cvv2=123"), "1", "This transaction has been approved.", ID, AUTH, "Y");
		assertEquals("M", call("GetResponse", "CVV2"));
		check("AUTHNETCP", sale(BAD, "encryption_key=K1"), "2", LUHN, ID, "000000", "Y");
	}

	@Test
	public void bofa() throws Exception
	{
		check("BOFA", sale(OK), "1", "Transaction Complete", ID, AUTH, "Y");
		check("BOFA", sale(BAD), "2", LUHN, ID, "", "Y");
	}

	@Test
	public void goChargeIt() throws Exception
	{
		check("GOCHARGEIT", sale(OK), "1", "Approved", ID, AUTH, "Y");
		check("GOCHARGEIT", sale(BAD), "2", "Declined - " + LUHN, ID, LUHN, "Y");
	}

	@Test
	public void selectCheck() throws Exception
	{
		check("SELECTCHECK", cheque("merchant_id=M1", "location_id=L1"), "1", "Transaction approved", ID, AUTH, "N/A");
		check("SELECTCHECK", cheque("merchant_id=M1", "location_id=L1", OVER), "2", OVER_TEXT, "", "", "N/A");
	}

	@Test
	public void echo() throws Exception
	{
		check("ECHO", sale(OK), "1", "Approved", ID, AUTH, "Y");
		check("ECHO", cheque("payee=Shop Inc"), "1", "Approved", ID, AUTH, "Y");
		check("ECHO", sale(BAD), "2", "Transaction declined; Decline/Err code: 14", "", "", "");
		assertEquals("14", call("GetResponseSubcode", ""));
	}

	@Test
	public void ionGate() throws Exception
	{
		check("IONGATE", sale(OK), "1", "APPROVED " + AUTH, "", AUTH, "Y");
		check("IONGATE", sale(BAD), "2", LUHN, "", "", "");
		assertEquals("5", call("GetResponseSubcode", ""));
		// IONGATE takes AUTH_CAPTURE only
		check("IONGATE", sale(OK, "type=AUTH_ONLY"), "3", null, "", "", "");
	}

	@Test
	public void bluePay() throws Exception
	{
		check("BLUEPAY", sale(OK), "1", "Approved", ID, AUTH, "Y");
		check("BLUEPAY", sale(BAD), "2", "Declined", ID, "", "");
	}

	@Test
	public void achDirect() throws Exception
	{
		check("ACHDIRECT", sale(OK), "1", "APPROVED", ID, AUTH, "Y");
		check("ACHDIRECT", cheque(), "1", "APPROVED", ID, AUTH, "");
		check("ACHDIRECT", sale(BAD), "2", LUHN, ID, "", "Y");
	}

	@Test
	public void eMatters() throws Exception
	{
		check("EMATTERS", sale(OK), "1", "Honour with ID", ID, AUTH, "");
		check("EMATTERS", sale(BAD), "2", LUHN, ID, "0", "");
	}

	@Test
	public void efsNet() throws Exception
	{
		check("EFSNET", sale(OK, "encryption_key=K1"), "1", "APPROVED", ID, AUTH, "Y");
		check("EFSNET", sale(BAD, "encryption_key=K1"), "2", LUHN, ID, "", "Y");
	}

	@Test
	public void eProcessing() throws Exception
	{
		check("EPROCESSING", sale(OK), "1", "This transaction has been approved.", ID, AUTH, "Y");
		check("EPROCESSING", sale(BAD), "2", LUHN, ID, "000000", "Y");
	}

	@Test
	public void eProcessing2() throws Exception
	{
		check("EPROCESSING2", sale(OK), "1", AUTH, "", AUTH, "Y");
		check("EPROCESSING2", sale(BAD), "2", LUHN, "", LUHN, "Y");
	}

	@Test
	public void viaKlix() throws Exception
	{
		check("VIAKLIX", sale(OK, "merchant_id=M1"), "1", "APPROVED", ID, AUTH, "Y");
		check("VIAKLIX", sale(BAD, "merchant_id=M1"), "2", LUHN, ID, "", "Y");
	}

	@Test
	public void worldpay() throws Exception
	{
		check("WORLDPAY", sale(OK), "1", "authorised", ID, "", "22 \\(Postal Code Matched;Address Matched\\)");
		check("WORLDPAY", sale(BAD), "2", LUHN, ID, "", "");
	}

	@Test
	public void nelix() throws Exception
	{
		check("NELIX", sale(OK), "1", "Approved", ID, AUTH, "Y");
		check("NELIX", sale(BAD, "test_request=TRUE"), "2", LUHN, ID, "", "Y");
		check("NELIX", cheque("method=ACH", "dob=01021970"), "1", "Approved", ID, AUTH, null);
	}

	@Test
	public void skipjack() throws Exception
	{
		String[] contact = { "email=jd@example.com", "phone=5551234" };
		check("SKIPJACK", sale(OK, contact), "1", "Approved", ID, AUTH, "Y; Address and ZIP match");
		check("SKIPJACK", sale(BAD, contact), "2", "Error invalid credit card number - Invalid Credit Card", ID, "", "");
		check("SKIPJACK", sale(OK, concat(contact, OVER)), "2", OVER_TEXT, ID, "", "");
	}

	@Test
	public void mercuryPay() throws Exception
	{
		check("MERCURYPAY", sale(OK), "1", "AP \\[000000\\]", "REFNO:" + ID + ";ACQREF:.+", AUTH, "Y");
		check("MERCURYPAY", sale(BAD), "2", LUHN + " \\[000000\\]", "REFNO:" + ID + ";ACQREF:.+", "", "Y");
		// a capture needs no original transaction id
		check("MERCURYPAY", sale(OK, "type=CAPTURE_ONLY", "auth_code=ABC123"), "1", "AP \\[000000\\]", null, null, null);
		// refused before sending
		check("MERCURYPAY", sale(OK, "test_request=TRUE"), "3", "ERR:Test requests not supported.*", "", "", "");
	}
}
