/*
 * Passthru reads its XML request from System.in, so the test swaps that stream for the request
 * bytes and collects stdout through ProgramsTest.run. It then checks the printed reply.
 */
package com.syvenia.xmlgw.sdk;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.synonex.ecomm.PluginCase;

/** Runs Passthru -test with a request on standard input against the gateway stand-in. */
public class PassthruTest
{
	@BeforeClass
	public static void standIn() throws Exception
	{
		PluginCase.startStandIn();
	}

	@Test
	public void testServerAnswersTheRequestRead()
	{
		// Quantity 2 times unit price 5.25USD gives the total of 10.50 that the reply is expected
		// to carry.
		String request = ProgramsTest.DOCTYPE + "<pp.request merchant=\"1001\" password=\"pw\"><pp.auth ordernumber=\"42\">"
			+ "<pp.creditcard expiration=\"12/27\" number=\"4111111111111111\"/>"
			+ "<pp.lineitem quantity=\"2\" sku=\"n/a\" unitprice=\"5.25USD\"/></pp.auth></pp.request>\n";
		// System.in is global, so it is put back in finally even if Passthru throws.
		InputStream old = System.in;
		System.setIn(new ByteArrayInputStream(request.getBytes()));
		String out;
		try {
			out = ProgramsTest.run(Passthru::main, "-test");
		} finally {
			System.setIn(old);
		}
		// Passing out as the message shows the whole printed text when the assertion fails.
		assertTrue(out, out.startsWith("Result: \n<?xml version=\"1.0\"?><pp.response"));
		assertTrue(out, out.contains("total=\"10.50\"") && out.contains("ordernumber=\"42\"") && out.contains("authstatus=\"AUTH\""));
	}
}
