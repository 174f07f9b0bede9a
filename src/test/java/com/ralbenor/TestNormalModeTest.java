package com.ralbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;

import com.synonex.ecomm.PluginCase;

/**
 * Runs the command-line program com.ralbenor.Test in normal mode against the gateway stand-in
 * (gateway.example:9070, the merchant key both sides use by default).
 */
public class TestNormalModeTest {

	@BeforeClass
	public static void standIn() throws Exception {
		PluginCase.startStandIn();
	}

	@org.junit.Test
	public void everyRequestIsAnsweredByTheServer() {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			Test.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String out = bytes.toString();
		for (String type : new String[] {"AUTH", "REFUND", "PRE", "FULFIL", "MANUAL_AUTH", "MANUAL_REFUND"})
			assertTrue(out, out.contains("Sending " + type + " request"));
		assertEquals(out, 6, out.split("isAuthorised = true", -1).length - 1);
	}
}
