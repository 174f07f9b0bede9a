/*
 * Builds Response objects straight from reply text, one well formed and one malformed. It checks
 * the parsed auth responses and the error text.
 */
package com.syvenia.xmlgw.sdk;

import static org.junit.Assert.*;

import org.junit.Test;

public class ResponseTest
{
	@Test
	public void replyIsParsedIntoAuthResponsesAndErrorText()
	{
		// The error text is expected to be the element's own text: &amp; decoded, the comment
		// dropped and the pieces joined, giving "Bad & late".
		Response r = new Response("<?xml version=\"1.0\"?><pp.response>"
			+ "<pp.authresponse authstatus=\"AUTH\" authcode=\"123456\" avs=\"Y\" transactionid=\"T1\"/>"
			+ "Bad &amp; <!-- note -->late</pp.response>");
		AuthResponse[] auths = r.getAuthResponse();
		assertEquals(1, auths.length);
		assertEquals("AUTH", auths[0].getAuthStatus());
		assertEquals("123456", auths[0].getAuthCode());
		assertEquals("T1", auths[0].getTransactionID());
		assertEquals("Bad & late", r.getError());
	}

	@Test
	public void malformedReplyGivesTheParseError()
	{
		// The unclosed pp.authresponse is expected to leave no auth responses and put the parser's
		// message in the error text, rather than throw from the constructor.
		Response r = new Response("<pp.response><pp.authresponse></pp.response>");
		assertEquals(0, r.getAuthResponse().length);
		assertTrue(r.getError(), r.getError().startsWith("Mismatched end tag"));
	}
}
