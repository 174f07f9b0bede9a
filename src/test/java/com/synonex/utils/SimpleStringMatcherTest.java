/*
 * Captures what SimpleStringMatcher.main prints and expects the same output as RegexUtils gives
 * for the same sub and split arguments.
 */
package com.synonex.utils;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SimpleStringMatcherTest
{
	/**
	 * Restores System.out in finally and drops \r before comparing.
	 */
	static String run(String... args)
	{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			SimpleStringMatcher.main(args);
		} finally {
			System.setOut(old);
		}
		return out.toString().replace("\r", "");
	}

	@Test
	public void mainSubstitutesAndSplits()
	{
		assertEquals("---------------\n-.b.-\n", run("sub", "a.b.A", "A", "-"));
		assertEquals("---------------\n[a, b, c]\n", run("split", "aXbxc", "x"));
	}
}
