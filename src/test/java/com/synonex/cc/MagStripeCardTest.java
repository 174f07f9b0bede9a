/*
 * Runs MagStripeCard.main on a swipe with both tracks and checks that the debug printout shows the
 * parsed name, account number and expiry year.
 */
package com.synonex.cc;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MagStripeCardTest
{
	@Test
	public void mainPrintsTheParsedSwipeInDebugMode()
	{
		// The debug property is set before main and cleared in finally, so other tests see it
		// unset.
		System.setProperty("com.synonex.cc.magstripe.debug", "true");
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			MagStripeCard.main(new String[] { "%B4111111111111111^DOE/JOHN^2512101000000000000?;4111111111111111=2512101000000?" });
		} finally {
			System.setOut(old);
			System.clearProperty("com.synonex.cc.magstripe.debug");
		}
		String text = out.toString();
		assertTrue(text, text.contains("==> First Name: JOHN"));
		assertTrue(text, text.contains("==> Last Name: DOE"));
		assertTrue(text, text.contains("==> Primary Account Num (PAN): 4111111111111111"));
		// The expiry digits 2512 are year then month, so the year prints as 2025.
		assertTrue(text, text.contains("==> Expiration Year: 2025"));
	}
}
