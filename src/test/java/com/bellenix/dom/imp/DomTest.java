/*
 * Exercises the com.bellenix.dom.imp DOM through the standard org.w3c.dom interfaces. The tests
 * cover attribute and child order in the written form, deep cloning, mutation events, dispatch
 * results, substringData bounds and tree-walker filtering. Each test builds a fresh document whose
 * root is r through newDocument. Where the written text matters, the test compares the output of
 * write.
 */
package com.bellenix.dom.imp;

import static org.junit.Assert.*;

import java.io.StringWriter;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MutationEvent;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

public class DomTest
{
	static Document newDocument()
	{
		// Casts to the package's own DOMImplementation to reach createXMLDocument. As the expected
		// strings show, the written form of such a document begins with <!DOCTYPE r>.
		return ((com.bellenix.dom.DOMImplementation) DOMImplementation.Implementation).createXMLDocument("r", null, null, null);
	}

	static String write(Document d) throws Exception
	{
		StringWriter w = new StringWriter();
		((com.bellenix.dom.Document) d).writeXML(w, 0);
		return w.toString();
	}

	@Test
	public void attributesStayInNameOrderAndChildrenInTheirOrder() throws Exception
	{
		Document d = newDocument();
		Element r = d.getDocumentElement();
		// The attributes are set out of name order so the expected output can show they are
		// written sorted by name. Setting g c a f b e d comes out as a b c d e g.
		for (String n : new String[] {"g", "c", "a", "f", "b", "e", "d"}) {
			r.setAttribute(n, n + "1");
		}
		// Setting c again keeps one c attribute with the new value. Removing f drops it entirely,
		// so both getAttributeNode and getAttribute then return null.
		r.setAttribute("c", "c2");
		r.removeAttribute("f");
		assertNull(r.getAttributeNode("f"));
		assertNull(r.getAttribute("f"));
		String kids = "";
		for (int i = 0; i < 12; i++) {
			r.appendChild(d.createElement("k" + i));
			// The expected child text leaves out k5, because the child at index 5 is removed
			// below.
			kids += (i == 5) ? "" : "<k" + i + "/>";
		}
		r.removeChild(r.getChildNodes().item(5));
		Element m = d.createElement("m");
		// Inserting m before the first child puts it ahead of k0, and m's parent becomes r.
		r.insertBefore(m, r.getFirstChild());
		assertSame(r, m.getParentNode());
		assertEquals("<!DOCTYPE r>\n<r a=\"a1\" b=\"b1\" c=\"c2\" d=\"d1\" e=\"e1\" g=\"g1\"><m/>" + kids + "</r>\n", write(d));
	}

	@Test
	public void changingACloneLeavesTheOriginal()
	{
		Document d = newDocument();
		Element k = (Element) d.getDocumentElement().appendChild(d.createElement("k"));
		k.setAttribute("a", "1");
		Document copy = (Document) d.cloneNode(true);
		// isEqualNode compares structure and values. The deep copy matches until its own child's
		// attribute changes, and the original k keeps a=1.
		assertTrue(copy.getDocumentElement().isEqualNode(d.getDocumentElement()));
		((Element) copy.getDocumentElement().getFirstChild()).setAttribute("a", "2");
		assertEquals("1", k.getAttribute("a"));
		assertFalse(copy.getDocumentElement().isEqualNode(d.getDocumentElement()));
	}

	@Test
	public void mutationEventsReachTheListener()
	{
		Document d = newDocument();
		Element r = d.getDocumentElement();
		final StringBuffer seen = new StringBuffer();
		EventListener l = e -> {
			MutationEvent m = (MutationEvent) e;
			// Records each event as its type with the leading "DOM" cut off. Attribute changes add
			// the change kind, the name and old>new. Other events add target@related node.
			seen.append(e.getType().substring(3)).append(' ').append(e.getType().equals("DOMAttrModified")
				? m.getAttrChange() + m.getAttrName() + "=" + m.getPrevValue() + ">" + m.getNewValue()
				: ((Node) e.getTarget()).getNodeName() + "@" + m.getRelatedNode().getNodeName()).append(';');
		};
		EventTarget t = (EventTarget) r;
		t.addEventListener("DOMAttrModified", l, false);
		t.addEventListener("DOMNodeInserted", l, false);
		r.setAttribute("a", "1");
		r.setAttribute("a", "2");
		r.removeAttribute("a");
		r.appendChild(d.createElement("k"));
		t.removeEventListener("DOMAttrModified", l, false);
		r.setAttribute("b", "1");
		// Each attribute set on r also fires DOMNodeInserted, with the Attr a as target and r as
		// related node. The second set also inserts a text node into a. Kinds 2, 1 and 3 are the
		// DOM events standard's addition, modification and removal. Once the DOMAttrModified
		// listener is removed, setting b yields only NodeInserted.
		assertEquals("NodeInserted a@r;AttrModified 2a=null>1;NodeInserted #text@a;AttrModified 1a=1>2;"
			+ "AttrModified 3a=2>null;NodeInserted k@r;NodeInserted b@r;", seen.toString());
	}

	@Test
	public void dispatchTellsWhetherTheDefaultWasPrevented()
	{
		Document d = newDocument();
		EventTarget t = (EventTarget) d.getDocumentElement();
		Event e = ((DocumentEvent) d).createEvent("Event");
		e.initEvent("ping", true, true);
		// dispatchEvent returns true when no listener called preventDefault. The event is
		// cancelable, so the listener added next makes it return false.
		assertTrue(t.dispatchEvent(e));
		t.addEventListener("ping", Event::preventDefault, false);
		// A new event is created for the second dispatch rather than sending the first one again.
		e = ((DocumentEvent) d).createEvent("Event");
		e.initEvent("ping", true, true);
		assertFalse(t.dispatchEvent(e));
	}

	@Test
	public void substringDataTakesACount()
	{
		Text t = newDocument().createTextNode("abcdef");
		// The second argument is a count, not an end index. Offset 2 with count 1 gives c, and a
		// count past the end stops at the end, giving cdef.
		assertEquals("c", t.substringData(2, 1));
		assertEquals("cdef", t.substringData(2, 10));
	}

	@Test
	public void aTreeWalkerPassesOverARejectedSubtree()
	{
		Document d = newDocument();
		Element r = d.getDocumentElement();
		r.appendChild(d.createElement("a")).appendChild(d.createElement("b"));
		r.appendChild(d.createElement("c"));
		NodeFilter noA = n -> n.getNodeName().equals("a") ? NodeFilter.FILTER_REJECT : NodeFilter.FILTER_ACCEPT;
		// FILTER_REJECT skips a together with its child b, so c is r's only visible child.
		// Stepping back from c reaches r, forward again gives c, and after that nothing is left.
		TreeWalker w = ((DocumentTraversal) d).createTreeWalker(r, NodeFilter.SHOW_ELEMENT, noA, true);
		assertEquals("c", w.firstChild().getNodeName());
		assertEquals("r", w.previousNode().getNodeName());
		assertEquals("c", w.nextNode().getNodeName());
		assertNull(w.nextNode());
	}
}
