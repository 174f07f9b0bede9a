package com.synonex.ecomm;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The networks whose gateway goes through vendor SDK code, each sent through the plug-in to the
 * gateway stand-in: approved, then declined.
 */
public class SdkNetworksTest extends PluginCase
{
	/**
	 * The preferences files these networks read: certs/ holding the stand-in's certificate
	 * (VERISIGN), and the client certificate and key of the LINKPOINT and PSIGATE stores as
	 * &lt;store&gt;.pem, which the gateways convert to DER on first use.
	 */
	@BeforeClass
	public static void prefsFiles() throws Exception
	{
		File prefs = new File(System.getProperty("JavaCompanion.dir"));
		File standin = new File(System.getProperty("jdk.net.hosts.file")).getParentFile();
		new File(prefs, "certs").mkdirs();
		Files.copy(new File(standin, "standin.crt").toPath(), new File(prefs, "certs/standin.crt").toPath(),
			StandardCopyOption.REPLACE_EXISTING);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(standin, "standin.p12"))) {
			ks.load(in, "changeit".toCharArray());
		}
		Base64.Encoder b64 = Base64.getMimeEncoder();
		String pem = "-----BEGIN PRIVATE KEY-----\n" + b64.encodeToString(ks.getKey("standin", "changeit".toCharArray()).getEncoded())
			+ "\n-----END PRIVATE KEY-----\n-----BEGIN CERTIFICATE-----\n"
			+ b64.encodeToString(ks.getCertificate("standin").getEncoded()) + "\n-----END CERTIFICATE-----\n";
		for (String store : new String[] { "lp1909", "psi1909" }) {
			new File(prefs, store + "key.der").delete();
			new File(prefs, store + "cert.der").delete();
			Files.writeString(new File(prefs, store + ".pem").toPath(), pem);
		}
	}

	/** A sale of 12.50 (the amount may be replaced by a later pair) on card, with the extra pairs. */
	String sale(String network, String card, String... more) throws Exception
	{
		call("NewTransaction", network);
		call("AddParameter", "type=AUTH_CAPTURE|amount=12.50|exp_date=12/2027|invoice_num=100042|first_name=Ann|last_name=Lee"
			+ "|address=1 Main St|zip=62701|card_num=" + card);
		call("AddParameter", String.join("|", more));
		return call("SendTransaction", "20");
	}

	@Test
	public void eSelect() throws Exception
	{
		assertEquals("1", sale("E-SELECT-PLUS", "4111111111111111", "login=store1", "paradata_account_token=tok"));
		assertEquals("Approved", call("GetResponseText", ""));
		assertEquals("27", call("GetResponseReasonCode", ""));
		assertEquals(6, call("GetBankApprovalCode", "").length());
		String id = call("GetTransactionId", "");
		assertTrue(id, id.matches("\\d+-0_7"));
		assertTrue(call("GetCaptureReference", "").startsWith("66"));

		assertEquals("1", sale("E-SELECT", "", "login=store1", "merchant_id=tok", "type=VOID", "trans_id=" + id, "test_request=TRUE"));
		// a refund carries no expiry date
		call("NewTransaction", "E-SELECT");
		call("AddParameter", "type=CREDIT|amount=12.50|invoice_num=100043|login=store1|merchant_id=tok|trans_id=" + id);
		assertEquals("1", call("SendTransaction", "20"));
		// markup characters in a field are escaped in the request
		assertEquals("1", sale("E-SELECT", "4111111111111111", "login=store1", "merchant_id=tok", "invoice_num=R&D-7"));
		assertEquals("2", sale("E-SELECT", "4111111111111111", "login=store1", "merchant_id=tok", "amount=1000.01"));
		assertEquals("51", call("GetResponseReasonCode", ""));
		assertEquals("Declined: amount over the 1000.00 limit", call("GetResponseText", ""));
	}

	@Test
	public void verisign() throws Exception
	{
		assertEquals("1", sale("VERISIGN", "4111111111111111", "login=vendor1", "password=pw", "description=a & b = c", "cvv2=123"));
		assertEquals("Approved", call("GetResponseText", ""));
		assertEquals("YY", call("GetAvsCode", ""));
		assertEquals("Y", call("GetResponse", "cvv2"));
		assertTrue(call("GetTransactionId", "").matches("V\\d+"));

		assertEquals("2", sale("VERISIGN", "4111111111111112", "login=vendor1", "password=pw", "test_request=TRUE"));
		assertEquals("12", call("GetResponseSubcode", ""));
		assertEquals("Declined: card number fails the Luhn check", call("GetResponseText", ""));
		// a swiped track 2, which holds '=', goes out as one SWIPE[n] field
		assertEquals("1", sale("VERISIGN", "", "login=vendor1", "password=pw", "swipe=;4111111111111111=2512101000000?"));
	}

	@Test
	public void paradata() throws Exception
	{
		assertEquals("1", sale("PARADATA", "4111111111111111", "paradata_account_token=tok"));
		assertEquals("Approved", call("GetResponseText", ""));
		assertTrue(call("GetParaDataBatchID", "").matches("\\d{8}"));
		assertEquals("00", call("GetParaDataISOCode", ""));
		String ref = call("GetParaDataCaptureReference", "");
		assertEquals(ref, call("GetTransactionId", ""));
		assertEquals("Y", call("GetAvsCode", ""));
		assertEquals("P", call("GetResponse", "cvv"));

		assertEquals("2", sale("PARADATA", "4111111111111112", "paradata_account_token=tok"));
		assertEquals("100", call("GetResponseReasonCode", ""));
		assertEquals("14", call("GetParaDataISOCode", ""));
	}

	@Test
	public void linkPointAndPsiGate() throws Exception
	{
		assertEquals("1", sale("LINKPOINT", "4111111111111111", "login=lp1909", "test_request=TRUE"));
		assertEquals("Transaction approved", call("GetResponseText", ""));
		assertEquals("100042", call("GetTransactionId", ""));
		assertEquals("Y", call("GetAvsCode", ""));
		assertEquals(6, call("GetBankApprovalCode", "").length());
		assertTrue(new File(System.getProperty("JavaCompanion.dir"), "lp1909key.der").exists());
		assertEquals("2", sale("LINKPOINT", "4111111111111112", "login=lp1909"));
		assertEquals("Declined: card number fails the Luhn check", call("GetResponseText", ""));

		assertEquals("1", sale("PSIGATE", "4111111111111111", "login=psi1909"));
		assertTrue(call("GetTransactionId", "").matches("\\d+"));
		assertEquals("2", sale("PSIGATE", "4111111111111111", "login=psi1909", "amount=2000"));
		assertEquals("Declined: amount over the 1000.00 limit", call("GetResponseText", ""));
	}

	@Test
	public void directOneCardAndDirectEntry() throws Exception
	{
		assertEquals("1", sale("DIRECTONE", "4111111111111111", "login=vendor", "password=pw", "test_request=TRUE"));
		assertEquals("Approved", call("GetResponseText", ""));
		assertEquals(6, call("GetBankApprovalCode", "").length());
		assertTrue(call("GetTransactionId", "").matches("\\d+"));
		assertEquals("2", sale("DIRECTONE", "4111111111111112", "login=vendor", "password=pw"));
		assertEquals("14", call("GetResponseSubcode", ""));

		String[] debit = { "login=ABC0001", "password=pw", "method=ECHECK", "bank_aba_code=123456", "bank_acct_num=987654321" };
		assertEquals("1", sale("DIRECTONE", "", debit));
		assertEquals("approved", call("GetBankApprovalCode", ""));
		assertTrue(call("GetResponse", "SettlementDate").matches("\\d{8}"));
		assertEquals("2", sale("DIRECTONE", "", String.join("|", debit), "amount=1000.10", "test_request=TRUE"));
		assertEquals("declined", call("GetBankApprovalCode", ""));
		assertEquals("5", call("GetResponseSubcode", ""));
	}

	@Test
	public void surePay() throws Exception
	{
		assertEquals("1", sale("SUREPAY", "4111111111111111", "login=1001", "password=pw", "cvv2=123", "test_request=TRUE"));
		assertEquals("Authorized [CVV2: M]", call("GetResponseText", ""));
		assertEquals("Y", call("GetAvsCode", ""));
		assertTrue(call("GetTransactionId", "").matches("TX\\d+"));
		assertEquals("2", sale("SUREPAY", "4111111111111112", "login=1001", "password=pw"));
		assertEquals("Declined: card number fails the Luhn check", call("GetResponseText", ""));
	}

	@Test
	public void ralbeNor() throws Exception
	{
		String[] merchant = { "login=21859999", "password=changeme", "encryption_key=key of 21859999", "currency=GBP" };
		System.setProperty("standin.ralbenor.key", "key of 21859999");
		try {
			assertEquals("1", sale("RALBENOR", "4111111111111111", merchant));
			assertEquals("Authorised", call("GetResponseText", ""));
			assertTrue(call("GetTransactionId", "").matches("\\d{16}"));
			assertEquals("2", sale("RALBENOR", "4111111111111111", String.join("|", merchant), "amount=1000.50", "test_request=TRUE"));
			assertEquals("Declined: amount over the 1000.00 limit", call("GetResponseText", ""));

			assertEquals("3", sale("RALBENOR", "4111111111111111", String.join("|", merchant), "encryption_key=another key"));
			assertTrue(call("GetResponseText", ""), call("GetResponseText", "").contains("does not decrypt"));
		} finally {
			System.clearProperty("standin.ralbenor.key");
		}
	}
}
