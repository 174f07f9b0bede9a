/*
 * Captures what RegexUtils.main prints for its sub and split commands, and calls substitute
 * directly with a count.
 */
package com.synonex.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class RegexUtilsTest
{
	/**
	 * Swaps System.out and restores it in finally, even if main throws. It strips \r so the
	 * expected strings match on either line ending.
	 */
	static String run(String... args)
	{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			RegexUtils.main(args);
		} finally {
			System.setOut(old);
		}
		return out.toString().replace("\r", "");
	}

	@Test
	public void subReplacesEveryLiteralMatchIgnoringCase()
	{
		// Output opens with a line of 15 dashes. A matches both a and A, while the dots stay. In
		// the second case ".*" is taken literally.
		assertEquals("---------------\n-.b.-\n", run("sub", "a.b.A", "A", "-"));
		assertEquals("---------------\nx-y\n", run("sub", "x.*y", ".*", "-"));
	}

	@Test
	public void splitCutsAtEveryLiteralMatch()
	{
		// The separator x is expected to cut at both X and x.
		assertEquals("---------------\n[a, b, c]\n", run("split", "aXbxc", "x"));
	}

	@Test
	public void substituteCountsFromTheLeft() throws Exception
	{
		// A count of 1 replaces only the leftmost match, so the final A stays.
		assertEquals("-.b.A", new RegexUtils().substitute("a.b.A", "A", "-", 1));
	}
}
