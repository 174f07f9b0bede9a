/*
 * Tests Currency lookup by code or name, and how amounts are formatted and checked to the
 * currency's number of decimals.
 */
package com.ralbenor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralbenor.client.errors.BadAmount;
import com.ralbenor.client.errors.NoSuchCurrency;

import java.math.BigDecimal;

import org.junit.Test;

public class CurrencyTest {

	@Test
	public void lookupIgnoresCaseAndRejectsUnknownCodes() throws Throwable {
		// Lookup trims the text, ignores case and accepts a name as well as a code.
		assertSame(Currency.GBP, Currency.getInstance(" gbp "));
		assertSame(Currency.USD, Currency.getInstance("united states"));
		try {
			Currency.getInstance("XYZ");
			fail();
		} catch (NoSuchCurrency e) {
			assertEquals("Unknown currency: XYZ", e.getMessage());
		}
	}

	@Test
	public void amountIsFormattedWithTheCurrencysDecimals() throws Throwable {
		// GBP pads 10.1 to 10.10, and JPY drops the fraction of 100.0. Three decimals on GBP fail
		// verifyAmount, while format throws BadAmount for zero.
		assertEquals("10.10", Currency.GBP.format(10.1));
		assertEquals("100", Currency.getInstance("JPY").format(new BigDecimal("100.0")));
		assertTrue(Currency.GBP.verifyAmount(new BigDecimal("10.001")).getMessage().startsWith("Must have at most 2 units"));
		try {
			Currency.GBP.format(0.0);
			fail();
		} catch (BadAmount e) {
			assertTrue(e.getMessage().startsWith("Must be positive"));
		}
	}
}
