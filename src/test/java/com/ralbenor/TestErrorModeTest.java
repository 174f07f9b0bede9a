/*
 * Captures what com.ralbenor.Test prints in -error mode and checks which refusals it reports.
 */
package com.ralbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Runs the command-line program com.ralbenor.Test in -error mode: every request is refused by the
 * Agent's own checks, with no server behind the port.
 */
public class TestErrorModeTest {

	/**
	 * A split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
	 * number of occurrences. For example, "aXbX" split on X gives three pieces, so the count is
	 * two. quote makes the match literal.
	 */
	private static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@org.junit.Test
	public void errorModeIsAnsweredByTheAgentsLocalChecks() {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			// Nothing answers on this port, so any connection attempt would show up as a network
			// error, which the last assertion rules out.
			Test.main(new String[] {"-error", "-host", "127.0.0.1", "-port", "1"});
		} finally {
			System.setOut(old);
		}
		String out = bytes.toString();
		// Three requests fail overall verification. The other messages name the check that failed.
		assertEquals(3, count(out, "BadRequest: Request fails verification"));
		assertTrue(out.contains("BadExpiryDate: No longer valid"));
		assertTrue(out.contains("BadCard: Unspecified mandatory field"));
		assertTrue(out.contains("BadAgent: Agent fails verification"));
		assertTrue(out.contains("BadEncryptionKey: Unspecified mandatory field"));
		assertFalse(out.contains("Network error"));
	}
}
