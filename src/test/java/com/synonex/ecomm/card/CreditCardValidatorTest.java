/*
 * Exercises the static helpers of CreditCardValidator: the Luhn checksum and the card brand chosen
 * from the number's prefix.
 */
package com.synonex.ecomm.card;

import static org.junit.Assert.*;

import org.junit.Test;

public class CreditCardValidatorTest
{
	@Test
	public void luhnCheck()
	{
		// Doubling every second digit from the right gives 8 for the leading 4 and seven 2s, plus
		// eight undoubled 1s, so 8+14+8=30, a multiple of 10.
		assertTrue(CreditCardValidator.isLuhnValid("4111111111111111"));
		assertTrue(CreditCardValidator.isLuhnValid("79927398713"));
		// A last digit of 2 raises that sum to 31, so the check fails.
		assertFalse(CreditCardValidator.isLuhnValid("4111111111111112"));
	}

	@Test
	public void cardTypeByPrefix()
	{
		assertEquals("American Express", CreditCardValidator.identifyCardType("378282246310005"));
		assertEquals("Diner's Club", CreditCardValidator.identifyCardType("30569309025904"));
		assertEquals("Visa", CreditCardValidator.identifyCardType("4111111111111111"));
		// A 56 prefix is expected to give BankCard while 55 gives MasterCard.
		assertEquals("BankCard", CreditCardValidator.identifyCardType("5610591081018250"));
		assertEquals("MasterCard", CreditCardValidator.identifyCardType("5555555555554444"));
		assertEquals("Discover", CreditCardValidator.identifyCardType("6011111111111117"));
		assertEquals("Unknown", CreditCardValidator.identifyCardType("9111111111111111"));
		// A number that is too short is expected to give a string starting with "ERR: " rather
		// than an exception.
		assertTrue(CreditCardValidator.identifyCardType("411111").startsWith("ERR: "));
	}
}
