/*
 * Calls the plug-in's functions by name through the inherited call and send helpers and checks the
 * text answers they return. A transaction is opened with NewTransaction, filled with AddParameter,
 * sent with SendTransaction and then read through the GetResponse functions. The tests check what
 * happens when a step is skipped or given bad input. Card, magstripe and version functions are
 * checked on their answers alone. One test runs host.HostStandIn in a separate JVM to read a
 * properties file, and one stops standIn to force a failed send.
 */
package com.synonex.ecomm;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The plug-in's functions, called by name as the host calls them. */
public class AuthnetFMTest extends PluginCase
{

	@Test
	public void newTransactionOpensOnAKnownNetworkOnly() throws Exception
	{
		// An empty argument opens the default network. A named network is echoed as given but
		// stored upper-cased under X_PAYMENT_NETWORK.
		assertEquals("OK: AUTHNET Transaction Created", call("NewTransaction", ""));
		assertEquals("OK: skipjack Transaction Created", call("NewTransaction", "skipjack"));
		assertEquals("SKIPJACK", plugin.transactionParams.get("X_PAYMENT_NETWORK"));
		// An unknown network is refused with a message listing the known ones.
		String err = call("NewTransaction", "NOSUCHNET");
		assertTrue(err, err.startsWith("ERR: Invalid payment network specified"));
		assertTrue(err, err.contains("MERCURYPAY") && err.contains("E-SELECT-PLUS"));
	}

	@Test
	public void defaultGatewayFromThePropertiesReplacesTheNetworkAskedFor() throws Exception
	{
		// The default gateway is read from CCAuthorize.properties in the directory named by
		// JavaCompanion.dir. A separate JVM gets the setting without changing this one's.
		File prefs = Files.createTempDirectory("prefs").toFile();
		Files.writeString(new File(prefs, "CCAuthorize.properties").toPath(), "ccauthorize.default.gateway=ECHO\n");
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), "-DJavaCompanion.dir=" + prefs, "host.HostStandIn")
			.redirectErrorStream(true).start();
		// Each input line is one call. Closing stdin ends the input, and readAllBytes waits until
		// the process closes its output.
		p.getOutputStream().write("CCAU-NewTransaction AUTHNET\nCCAU-NewTransaction\n".getBytes());
		p.getOutputStream().close();
		String out = new String(p.getInputStream().readAllBytes());
		// The property replaces a network named explicitly, while a call with no network still
		// opens the built-in default.
		assertTrue(out, out.contains("OK: ECHO Transaction Created\nOK: AUTHNET Transaction Created\n"));
	}

	@Test
	public void addParameterNeedsATransactionAndPairs() throws Exception
	{
		// Adding a parameter is refused until NewTransaction has opened a transaction.
		assertEquals("ERR: CCAU-NewTransaction must be called first (no transaction open).",
			call("AddParameter", "amount=1.00"));
		call("NewTransaction", "AUTHNET");
		assertTrue(call("AddParameter", "").startsWith("ERR: No parameters specified"));
		// Pairs are split on | and their names and values trimmed. Names get an X_ prefix and are
		// upper-cased, and 12/2025 is stored as 122025. junk has no = and =x has no name, so
		// neither adds anything, leaving three entries in the map.
		assertEquals("OK: Parameter(s) Added", call("AddParameter", " amount = 12.50 |x_exp_date=12/2025|junk|=x"));
		assertEquals("12.50", plugin.transactionParams.get("X_AMOUNT"));
		assertEquals("122025", plugin.transactionParams.get("X_EXP_DATE"));
		assertEquals(3, plugin.transactionParams.size());
	}

	@Test
	public void sendTransactionErrorsBeforeSending() throws Exception
	{
		assertTrue(call("SendTransaction", "").startsWith("ERR: CCAU-NewTransaction must be called first"));
		call("NewTransaction", "AUTHNET");
		// A timeout that isn't a number is refused before sending, and the message quotes the bad
		// value.
		assertEquals("ERR: Invalid timeout value passed to SendTransaction: soon", call("SendTransaction", "soon"));
	}

	@Test
	public void responseFunctionsAnswerNoResponseBeforeASend() throws Exception
	{
		call("NewTransaction", "AUTHNET");
		for (String f : new String[] { "GetResponse", "GetResponseCode", "GetResponseSubcode",
				"GetResponseReasonCode", "GetResponseText", "GetAvsCode", "GetTransactionId",
				"GetBankApprovalCode", "GetCaptureReference", "GetParaDataBatchID",
				"GetParaDataISOCode", "GetParaDataCaptureReference" }) {
			// Before any send, each response getter answers noResponseMessage whatever its
			// argument.
			assertEquals(f, plugin.noResponseMessage, call(f, "x_response_code"));
		}
	}

	@Test
	public void cardFunctions() throws Exception
	{
		// CreditCardValidate answers 1 or 0 by the Luhn check, and changing the last digit makes
		// it fail.
		assertEquals("1", call("CreditCardValidate", "4111111111111111"));
		assertEquals("0", call("CreditCardValidate", "4111111111111112"));
		assertEquals("ERR: Missing parameter", call("CreditCardValidate", ""));
		assertEquals("Visa", call("CreditCardType", "4111111111111111"));
	}

	@Test
	public void magstripeFunctions() throws Exception
	{
		// Track 1 (%…?) is followed by track 2 (;…?). The name DOE/JOHN is last name then first,
		// and the expiry digits 2512 are year then month.
		String both = "%B4111111111111111^DOE/JOHN^2512101000000000000?;4111111111111111=2512101000000?";
		assertEquals("%B4111111111111111^DOE/JOHN^2512101000000000000?", call("MagstripeGetTrack1", both));
		assertEquals("true", call("MagstripeHasTrack2", both));
		assertEquals("12/2025", call("MagstripeGetExpirationDate", both));
		assertEquals("4111111111111111", call("MagstripeGetAccount", both));
		assertEquals("JOHN", call("MagstripeGetFirstName", both));
		assertEquals("DOE", call("MagstripeGetLastName", both));
		assertEquals("12", call("MagstripeGetExpirationMonth", both));
		assertEquals("2025", call("MagstripeGetExpirationYear", both));

		String track2 = ";4111111111111111=2512101000000?";
		assertEquals("false", call("MagstripeHasTrack1", track2));
		// With only track 2, track 1 comes back as an empty string rather than an error.
		assertEquals("", call("MagstripeGetTrack1", track2));
		assertEquals(track2, call("MagstripeGetTrack2", track2));

		// An empty swipe is refused.
		assertEquals("ERR: empty parameter", call("MagstripeGetAccount", ""));
	}

	@Test
	public void versions() throws Exception
	{
		// The long version is a name followed by the short version.
		assertEquals("CCAuthorize v3.5.3", call("LongVersion", ""));
		assertEquals("3.5.3", call("ShortVersion", ""));
	}

	/**
	 * Names are given without the x_ prefix, as AddParameter accepts them. Only the card number
	 * differs between the approved and declined sales.
	 */
	static String[] sale(String card)
	{
		return new String[] { "login=demo", "password=secret", "type=AUTH_CAPTURE", "amount=12.50",
			"exp_date=12/2027", "address=1 Main St", "zip=62701", "card_num=" + card };
	}

	@Test
	public void authnetSaleApprovedAndDeclined() throws Exception
	{
		// the card number is not printed to the console
		java.io.PrintStream console = System.out;
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		// Standard output is captured so the test can check that the card number is not echoed
		// while sending.
		System.setOut(new java.io.PrintStream(printed, true));
		try {
			// On the default network, send answers 1 for the card that passes the Luhn check. The
			// declined sale below answers 2.
			assertEquals("1", send("AUTHNET", sale("4111111111111111")));
		} finally {
			System.setOut(console);
		}
		assertFalse(printed.toString().contains("4111111111111111"));
		assertEquals("This transaction has been approved.", call("GetResponseText", ""));
		assertTrue(call("GetTransactionId", "").matches("\\d+"));
		// The approval code has six characters, and the AVS code comes back Y.
		assertEquals(6, call("GetBankApprovalCode", "").length());
		assertEquals("Y", call("GetAvsCode", ""));
		assertEquals("1", call("GetResponse", "x_response_code"));

		assertEquals("2", send("AUTHNET", sale("4111111111111112")));
		assertEquals("Declined: card number fails the Luhn check", call("GetResponseText", ""));
	}

	@Test
	public void failedSendsGiveAnErrorResponse() throws Exception
	{
		// PROTX is accepted, but the plug-in creates no gateway for it
		assertEquals("3", send("PROTX", "amount=1.00"));
		// A failed send answers 3 and puts an ERR: message in the response text.
		assertTrue(call("GetResponseText", "").startsWith("ERR: "));

		// Stopping the server makes the send fail with the same code 3. finally clears standIn and
		// starts it again so later tests have a server.
		standIn.stop();
		try {
			assertEquals("3", send("AUTHNET", sale("4111111111111111")));
		} finally {
			standIn = null;
			startStandIn();
		}
	}
}
