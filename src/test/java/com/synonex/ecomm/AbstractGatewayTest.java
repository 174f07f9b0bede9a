/*
 * Checks AbstractGateway's expiry and amount helpers through one concrete gateway.
 */
package com.synonex.ecomm;

import static org.junit.Assert.*;

import org.junit.Test;

/** Rules the gateways apply to the expiry date and the amount before they send. */
public class AbstractGatewayTest
{
	final AbstractGateway gateway = new BofAGateway();

	@Test
	public void expiryDateLayouts() throws Exception
	{
		// The five layouts differ in separator and year width, and all give month 12 and year
		// 2025. A two-digit year 25 becomes 2025.
		String[] layouts = { "1225", "122025", "12/25", "12/2025", "12-25" };
		for (String s : layouts)
		{
			assertEquals(s, "12", gateway.parseExpMonth(s));
			assertEquals(s, "2025", gateway.parseExpYear(s));
		}
		assertEquals("25", gateway.parseTwoDigitYear("12/2025"));
		try
		{
			// A year that isn't numeric throws ProcessingException with a message ending in the
			// format hint.
			gateway.parseExpYear("12/ab");
			fail();
		}
		catch (ProcessingException e)
		{
			assertTrue(e.getMessage(), e.getMessage().endsWith(AbstractGateway.EXPIRY_FORMAT_HINT));
		}
	}

	@Test
	public void amountHasTwoDecimalsAndNoSeparators()
	{
		// Grouping commas are dropped and the result is padded to two decimals. Text that isn't a
		// number comes back unchanged.
		assertEquals("1234.50", gateway.formatAmount("1,234.5"));
		assertEquals("7.00", gateway.formatAmount("7"));
		assertEquals("abc", gateway.formatAmount("abc"));
	}
}
