/*
 * Captures standard output around PluginVersion.main and checks that, once trimmed, it is exactly
 * the version line.
 */
package com.payment;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PluginVersionTest
{
	@Test
	public void mainPrintsTheSdkVersion()
	{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			PluginVersion.main(new String[0]);
		} finally {
			// System.out is restored in finally so later output reaches the console even if main
			// throws.
			System.setOut(old);
		}
		assertEquals("Java Plug v2.0.1 (Sun or IBM JSSE, Port 443)", out.toString().trim());
	}
}
