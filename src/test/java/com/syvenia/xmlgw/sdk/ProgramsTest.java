/*
 * Runs sample programs through their static main methods with stdout captured, and compares the
 * exact XML they print. The DOCTYPE constant and the run helper are also used by PassthruTest.
 */
package com.syvenia.xmlgw.sdk;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ProgramsTest
{
	/**
	 * The DOCTYPE line that every printed request is expected to start with, ending in its own
	 * newline.
	 */
	static final String DOCTYPE = "<!DOCTYPE pp.request PUBLIC \"-//BELLENIX//DTD SYVENIA 1.0//EN\" \"http://www.gateway.example/dtd/gateway.dtd\">\n";

	/**
	 * Lets references to static main methods be passed in; because run declares no checked
	 * exceptions, a main that declares one would not fit.
	 */
	interface Main { void run(String[] args); }

	/**
	 * Replaces System.out for the call and restores it in finally, then drops \r so the comparison
	 * holds on either line ending.
	 */
	static String run(Main main, String... args)
	{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			main.run(args);
		} finally {
			System.setOut(old);
		}
		return out.toString().replace("\r", "");
	}

	@Test
	public void intRequestPrintsTheInternalRequest()
	{
		// The attributes are expected in alphabetical order, and the trailing "\n\n" leaves a
		// blank line after the request.
		assertEquals(DOCTYPE + "<pp.request internal=\"elmer\" merchant=\"1001\" password=\"fudd\">"
			+ "<pp.removetransaction transactionid=\"CC_TU12F34D98\"/></pp.request>\n\n",
			run(IntRequest::main, "remove"));
	}

	@Test
	public void fraudOptionPrintsTheSevenOptions()
	{
		// Called with no arguments. The output is prefixed with "Request: ", and within each
		// element the attributes are in alphabetical order.
		assertEquals("Request: " + DOCTYPE + "<pp.request>"
			+ "<pp.fraudoption enabled=\"true\" type=\"email\" weight=\"64\"/>"
			+ "<pp.fraudoption closetime=\"1700\" enabled=\"false\" opentime=\"0800\" type=\"hours\" weight=\"32\"/>"
			+ "<pp.fraudoption enabled=\"true\" type=\"frequency\" weight=\"12\"/>"
			+ "<pp.fraudoption enabled=\"false\" type=\"address\" weight=\"24\"/>"
			+ "<pp.fraudoption enabled=\"true\" shippingcostpercent=\"100\" type=\"shipcost\" weight=\"48\"/>"
			+ "<pp.fraudoption countries=\"CA US NO\" enabled=\"false\" type=\"country\" weight=\"76\"/>"
			+ "<pp.fraudoption enabled=\"true\" highamount=\"2000\" type=\"threshold\" weight=\"85\"/>"
			+ "</pp.request>\n\n",
			run(FraudOption::main));
	}
}
