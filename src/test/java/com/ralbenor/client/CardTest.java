/*
 * Tests Card: the HTML table its main prints, number checks against issuer, length and Luhn
 * checksum, and each issuer's rules on start date, issue number and expiry.
 */
package com.ralbenor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.Calendar;

import org.junit.Test;

public class CardTest {

	/**
	 * Only the number is set. The other fields stay unset, which the tests below rely on when they
	 * expect an unspecified field.
	 */
	private static Card card(String number) {
		Card card = new Card();
		card.setCardNumber(new BigInteger(number));
		return card;
	}

	@Test
	public void mainPrintsTheCardTypesAsAnHtmlTable() {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			Card.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// Collapsing every run of whitespace to one space lets the asserts match the table
		// whatever its line breaks and indentation.
		String html = bytes.toString().replaceAll("\\s+", " ");
		assertTrue(html.startsWith("<html> <head> <title> RalbeNor Supported Card Types </title>"));
		assertTrue(html.contains("<tr> <td> American Express </td> <td> 15 </td> <td> Neither </td> </tr>"));
		assertTrue(html.contains("<tr> <td> VISA </td> <td> 13 or 16 </td> <td> Neither </td> </tr>"));
		assertTrue(html.contains("<tr> <td> Switch </td> <td> 16 </td> <td> Start Date </td> </tr>"));
		// The same card type has two rows, one needing a start date and one needing a two-digit
		// issue number.
		assertTrue(html.contains("<tr> <td> Switch </td> <td> 16 </td> <td> 2 digit Issue Number </td> </tr>"));
		assertTrue(html.endsWith("</table> </body> </html> "));
	}

	@Test
	public void cardNumberNeedsAKnownIssuerTheRightLengthAndTheLuhnChecksum() {
		// verifyCardNumber returns null on success and an error otherwise. Changing the last digit
		// breaks the checksum, and dropping a digit leaves 15, which the 13-or-16 rule refuses.
		assertNull(card("4444333322221111").verifyCardNumber());
		assertEquals("VISA", card("4444333322221111").getIssuer().cardType());
		assertEquals("Mastercard", card("5473000000000007").getIssuer().cardType());
		assertTrue(card("4444333322221112").verifyCardNumber().getMessage().startsWith("Fails Luhn checksum"));
		assertTrue(card("444433332222111").verifyCardNumber().getMessage().startsWith("Needs 13 or 16 digits (has 15)"));
		Card unknown = card("9999994242424242");
		// A prefix no issuer claims gives no issuer and an error naming the whole number.
		assertNull(unknown.getIssuer());
		assertEquals("Unsupported card type: 9999994242424242", unknown.verifyCardNumber().getMessage());
	}

	@Test
	public void issuerDecidesOnStartDateAndIssueNumber() {
		Card switchCard = card("6333000000000005");
		Calendar expiry = Calendar.getInstance();
		expiry.add(Calendar.MONTH, 6);
		switchCard.setExpiryDate(expiry);
		// With an expiry six months ahead, this issuer still reports the start date as missing. A
		// start six months back then lets the whole card verify.
		assertEquals("Unspecified mandatory field", switchCard.verifyStartDate().getMessage());
		Calendar start = Calendar.getInstance();
		start.add(Calendar.MONTH, -6);
		switchCard.setStartDate(start);
		assertNull(switchCard.verify());

		Card visa = card("4242424242424242");
		visa.setIssueNumber(1);
		// An issuer that takes no issue number refuses one that is set. An expiry one month in the
		// past is no longer valid.
		assertTrue(visa.verifyIssueNumber().getMessage().startsWith("Specified prohibited field"));
		Calendar past = Calendar.getInstance();
		past.add(Calendar.MONTH, -1);
		visa.setExpiryDate(past);
		assertTrue(visa.verifyExpiryDate().getMessage().startsWith("No longer valid"));
	}
}
