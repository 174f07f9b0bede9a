/*
 * Checks how the package's writer escapes text and attribute values, and that parsing the written
 * text gives back the original values.
 */
package com.bellenix.xml;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WriterTest
{
	static Document newDocument()
	{
		return ((com.bellenix.dom.DOMImplementation) com.bellenix.dom.imp.DOMImplementation.Implementation)
			.createXMLDocument("r", null, null, null);
	}

	static String write(Document d) throws Exception
	{
		StringWriter w = new StringWriter();
		((com.bellenix.dom.Document) d).writeXML(w, 0);
		return w.toString();
	}

	static Document build(String attribute, String text)
	{
		Document d = newDocument();
		d.getDocumentElement().setAttribute("v", attribute);
		d.getDocumentElement().appendChild(d.createTextNode(text));
		return d;
	}

	@Test
	public void textAndAttributesAreEscaped() throws Exception
	{
		// In attribute values, <, >, & and double quotes become entities, and newline, carriage
		// return and tab become character references, while the single quote stays as it is. In
		// text, only <, & and > are escaped.
		assertEquals("<!DOCTYPE r>\n<r v=\"a&lt;b&gt;&amp;&quot;c&quot;&#10;&#13;&#09;'\">x&lt;y&amp;z&gt;\"'</r>\n",
			write(build("a<b>&\"c\"\n\r\t'", "x<y&z>\"'")));
	}

	@Test
	public void writtenDocumentParsesBackToTheSameValues() throws Exception
	{
		// The written text is parsed into a fresh document. Its root's attribute and first text
		// child must come back unescaped.
		Document d = newDocument();
		((com.bellenix.dom.Document) d).parseXML(new StringReader(write(build("a<b>&\"c\"'", "x<y&z>\"'"))), 0);
		Element r = d.getDocumentElement();
		assertEquals("a<b>&\"c\"'", r.getAttribute("v"));
		assertEquals("x<y&z>\"'", r.getFirstChild().getNodeValue());
	}
}
