/*
 * Serializes W3C DOM trees to XML text and builds a difference document between two versions of a
 * tree. Writing starts at writeDocument or writeElement and recurses through one writer per node
 * type. The writers share one int of options: flag bits above the low 16, and the current
 * indentation depth in those low bits. Text goes out through escapeText, whose table is chosen by
 * the ESCAPE_ENTITY and ESCAPE_ATTRIBUTE bits that writeAttribute and writeEntity add. The diff
 * side pairs children through getChild candidates and their i.uid attributes, copies added
 * elements, marks removed ones with i.remove, and recurses into matched pairs.
 */
package com.bellenix.xml;

import com.bellenix.dom.Element;

import java.io.IOException;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Entity;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Notation;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class Writer {
	public static final String CVSVersion = "$Id: Writer.java,v 1.3 2000/02/16 17:45:36 devuser Exp $";
	// Class data
	private static final char[]		StandardEscapeChars = {'&', '<', '>'};
	private static final String[]	StandardEscapeReplacements = {"&amp;", "&lt;", "&gt;"};
	/**
	 * Newline, carriage return and tab become character references so they survive the
	 * attribute-value normalization an XML parser applies.
	 */
	private static final char[]		AttributeEscapeChars = {'&', '<', '>', '"', '\n', '\r', '\t'};
	private static final String[]	AttributeEscapeReplacements = {"&amp;", "&lt;", "&gt;", "&quot;", "&#10;", "&#13;", "&#09;"};
	/**
	 * Both quote kinds and '%' are escaped here, for text written inside an entity declaration's
	 * literal.
	 */
	private static final char[]		EntityEscapeChars = {'&', '<', '>', '"', '\'', '%'};
	private static final String[]	EntityEscapeReplacements = {"&amp;", "&lt;", "&gt;", "&quot;", "&apos;", "&#37;"};
	private static final char[]		EntityAttributeEscapeChars = {'&', '<', '>', '"', '\n', '\r', '\t', '\'', '%'};
	private static final String[]	EntityAttributeEscapeReplacements = {"&amp;", "&lt;", "&gt;", "&quot;", "&#10;", "&#13;", "&#09;", "&apos;", "&#37;"};
	/**
	 * The flags sit above INDENT_MASK, so one options int carries both the flags and an
	 * indentation depth of up to 0xFFFF.
	 */
	public static final int			EXPAND_ENTITY_REFERENCES = 0x00010000;
	public static final int			ELEMENT_POSITION_ATTRIBUTES = 0x00020000;
	public static final int			INDENT_ELEMENTS = 0x00040000;
	public static final int			ESCAPE_ENTITY = 0x00080000;
	public static final int			ESCAPE_ATTRIBUTE = 0x00100000;
	private static final int		INDENT_MASK = 0x0000FFFF;
	// Class data
	private static String Indentation = "\n\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";
	// Implementation
	public static String escapeText(final String s) {
		// 0x00180000 is ESCAPE_ENTITY | ESCAPE_ATTRIBUTE, so the default uses the largest table.
		return escapeText(s, 0x00180000);
		}
	/**
	 * Makes one pass per escape char over the previous pass's output. Example with the standard
	 * table: "a<b&c" becomes "a<b&amp;c" after the '&' pass and "a&lt;b&amp;c" after the '<' pass,
	 * and the '>' pass finds nothing; when no char occurs, the same string instance is returned.
	 */
	public static String escapeText(final String s, final int options) {
		final char[] EscapeChars;
		final String[] EscapeReplacements;
		if ((options & ESCAPE_ENTITY) != 0) {
			if ((options & ESCAPE_ATTRIBUTE) != 0) {
				EscapeChars = EntityAttributeEscapeChars;
				EscapeReplacements = EntityAttributeEscapeReplacements;
				}
			else {
				EscapeChars = EntityEscapeChars;
				EscapeReplacements = EntityEscapeReplacements;
				}
			}
		else if ((options & ESCAPE_ATTRIBUTE) != 0) {
			EscapeChars = AttributeEscapeChars;
			EscapeReplacements = AttributeEscapeReplacements;
			}
		else {
			EscapeChars = StandardEscapeChars;
			EscapeReplacements = StandardEscapeReplacements;
			}
		String fs = s;
		StringBuffer buffer = null;
		for (int i1 = 0, len = EscapeChars.length; i1 < len; i1++) {
			int icp = 0;
			final char escapeChar = EscapeChars[i1];
			for (int i2 = fs.indexOf(escapeChar);
				i2 >= 0;
				i2 = fs.indexOf(escapeChar, icp)) {
				final String replacement = EscapeReplacements[i1];
				if (buffer == null) {
					// The capacity fits one replacement; the StringBuffer grows if more
					// occurrences follow.
					buffer = new StringBuffer(fs.length() + replacement.length() - 1);
					}
				buffer.append(fs.substring(icp, i2));
				buffer.append(replacement);
				icp = i2 + 1;
				}
			// A null buffer means the char never occurred, so fs stays as it is for the next pass.
			if (buffer != null) {
				buffer.append(fs.substring(icp));
				fs = buffer.toString();
				buffer = null;
				}
			}
		return fs;
		}
	/**
	 * Fills difference with what turns original into updated: changed attribute values, removed
	 * attribute names in i.remove, trimmed markers for removed child elements, deep copies of
	 * added ones, recursive diffs for matched pairs and, in some cases, replacement text.
	 */
	public static void getDifferences(final Element original, final Element updated,
			final org.w3c.dom.Element difference) {
		Node ch1, ch2;
		// process attributes
		StringBuffer removal = null;
		String diff;
		// Each call passes the previous differing name to get the next one, and null ends the
		// walk.
		for (diff = original.getDifferentAttribute(null, updated);
			diff != null;
			diff = original.getDifferentAttribute(diff, updated)) {
			final String value = updated.getAttribute(diff);
			// A null value in updated marks a removal; the names are gathered into one
			// space-separated list for i.remove.
			if (value != null) {
				difference.setAttribute(diff, value);
				}
			else if (removal == null) {
				removal = new StringBuffer(diff);
				}
			else {
				removal.append(' ').append(diff);
				}
			}
		// process children
		boolean textChanged = false, foundElements = false;
		int	c1 = 0, c2 = 0;				// child list offsets
		// Skips the children that match at the start; a negative result means no child differs and
		// the loop is never entered.
		c1 = original.getDifferentChild(c1, updated, c2);
		if (c1 >= 0) {
			int pc;
			// c2 starts equal to c1 because the children before that offset matched one to one.
			c2 = c1;
			final NodeList origChildren = original.getChildNodes();
			final NodeList updChildren = updated.getChildNodes();
			do {
				// first extract and/or look for matching updated nodes for original
				ch1 = origChildren.item(c1);
				ch2 = updChildren.item(c2);
				Node tch1 = null, tch2 = null;
				if ((ch1 != null) && (ch2 != null)) {
					// For an element in original, takes candidates from updated.getChild in turn
					// until one has the same i.uid; when ch1 has no uid, the first candidate is
					// accepted.
					if (ch1.getNodeType() == Node.ELEMENT_NODE) {
						foundElements = true;
						final org.w3c.dom.Element e = (org.w3c.dom.Element) ch1;
						final String uid = e.getAttribute("i.uid");
						int i = 0;
						do {
							tch2 = updated.getChild((org.w3c.dom.Element) ch1, i++, true);
							final String tuid;
							if ((tch2 != null) && (uid != null)
									&& ((tch2.getNodeType() != Node.ELEMENT_NODE)
										|| ((tuid = ((org.w3c.dom.Element) tch2).
												getAttribute("i.uid")) == null)
										|| !uid.equals(tuid))) {
								continue;
								}
							break;
							} while (true);
						// A candidate that comes before ch2 in updated lies in the part already
						// handled, so it is dropped; the search cannot look back past the current
						// position.
						if ((tch2 != null) && (((com.bellenix.dom.Node) ch2).compareOrder(tch2) > 0)) {
							tch2 = null;
							}
						}
					// The same search in the other direction: a match in original for the updated
					// child.
					if (ch2.getNodeType() == Node.ELEMENT_NODE) {
						foundElements = true;
						final org.w3c.dom.Element e = (org.w3c.dom.Element) ch2;
						final String uid = e.getAttribute("i.uid");
						int i = 0;
						do		{
							tch1 = original.getChild((org.w3c.dom.Element) ch2, i++, true);
							final String tuid;
							if ((tch1 != null) && (uid != null)
									&& ((tch1.getNodeType() != Node.ELEMENT_NODE)
										|| ((tuid = ((org.w3c.dom.Element) tch1).
												getAttribute("i.uid")) == null)
										|| !uid.equals(tuid))) {
								continue;
								}
							break;
							} while (true);
						if ((tch1 != null) && (((com.bellenix.dom.Node) ch1).compareOrder(tch1) > 0)) {
							tch1 = null;
							}
						}
					}
				// now tch1/tch2 indicates whether we found matching updated nodes for original
				// note that we cannot search beyond a matching updated node
				if ((tch1 != null) || (tch2 != null)) {
					// The sum of both offsets shows afterwards whether either skip loop moved.
					final int advanced = c1 + c2;
					if (tch1 != null) {
						// Original children before the match are gone from updated. Elements among
						// them become trimmed copies marked i.remove=".element"; other kinds are
						// passed over without output.
						while (ch1 != tch1) {
							if (ch1.getNodeType() == Node.ELEMENT_NODE) {
								final org.w3c.dom.Element ch3 =
									trimAttributes(ch1, difference);
								ch3.setAttribute("i.remove", ".element");
								difference.appendChild(ch3);
								}
							c1++;
							ch1 = origChildren.item(c1);
							}
						}
					if (tch2 != null) {
						// Updated children before their match are new, so each element is
						// deep-copied into difference's document.
						while (ch2 != tch2) {
							if (ch2.getNodeType() == Node.ELEMENT_NODE) {
								difference.appendChild(difference.appendChild(((com.bellenix.dom.Node) ch2).
									cloneNode(true, difference.getOwnerDocument())));
								}
							c2++;
							ch2 = updChildren.item(c2);
							}
						}
					// Neither offset moved, so ch1 and ch2 are each other's match: the diff
					// recurses into a trimmed copy of ch1 and then steps past both.
					if (advanced == (c1 + c2)) {
						final org.w3c.dom.Element ch3 = trimAttributes(ch1, difference);
						getDifferences((Element) ch1, (Element) ch2, ch3);
						difference.appendChild(ch3);
						c1++;
						c2++;
						}
					}
				else {
					// With no match on either side, the pair counts as removed from original and
					// added to updated; text or CDATA only sets textChanged for the text pass
					// below.
					if (ch1 != null) {
						if (ch1.getNodeType() == Node.ELEMENT_NODE) {
							foundElements = true;
							final org.w3c.dom.Element ch3 = trimAttributes(ch1, difference);
							ch3.setAttribute("i.remove", ".element");
							difference.appendChild(ch3);
							}
						else if ((ch1.getNodeType() == Node.TEXT_NODE) ||
								(ch1.getNodeType() == Node.CDATA_SECTION_NODE)) {
							textChanged = true;
							}
						c1++;
						}
					if (ch2 != null) {
						if (ch2.getNodeType() == Node.ELEMENT_NODE) {
							foundElements = true;
							difference.appendChild(((com.bellenix.dom.Node) ch2).
								cloneNode(true, difference.getOwnerDocument()));
							}
						else if ((ch2.getNodeType() == Node.TEXT_NODE) ||
								(ch2.getNodeType() == Node.CDATA_SECTION_NODE)) {
							textChanged = true;
							}
						c2++;
						}
					}
				// skip ahead to the next differing pair of children
				if ((pc = original.getDifferentChild(c1, updated, c2)) < 0) {
					break;
					}
				c2 += (pc - c1);
				c1 = pc;
				} while (true);
			}
		// Text is rewritten as a whole only when some text changed, no element child was met on
		// either side, and original reports no child order.
		if (textChanged && !foundElements && !original.hasChildOrder()) {
			final StringBuffer text = new StringBuffer();
			// Concatenates the updated text and CDATA children in order and stops at the first
			// element.
			Node child = updated.getFirstChild();
			OUTER:
			while (child != null) {
				final short type = child.getNodeType();
				if ((type == Node.TEXT_NODE) || (type == Node.CDATA_SECTION_NODE)) {
					text.append(child.getNodeValue());
					}
				else if (type == Node.ELEMENT_NODE) {
					break OUTER;
					}
				child = child.getNextSibling();
				}
			// an element child leaves the text untouched
			if (child == null) {
				// Example: original text "ab" and updated "abc" give a text child "abc" and
				// ".text" added to i.remove; updated text that is empty adds only ".text".
				if (text.length() > 0) {
					difference.appendChild(difference.getOwnerDocument().
						createTextNode(text.toString()));
					}
				if (removal == null) {
					removal = new StringBuffer(".text");
					}
				else {
					removal.append(" .text");
					}
				}
			}
		// Set after the children are processed so that removed attribute names and ".text" share
		// one attribute.
		if (removal != null) {
			difference.setAttribute("i.remove", removal.toString());
			}
		}
	/**
	 * Returns null when both roots are missing or nothing differs at the top level, and throws
	 * IllegalArgumentException when only one root exists or the root names differ.
	 */
	public static Document getDifferences(final Document original, final Document updated) {
		final Document diff;
		final Element	originalRoot = (Element) original.getDocumentElement(),
						updatedRoot = (Element) updated.getDocumentElement();
		if ((originalRoot != null) || (updatedRoot != null)) {
			if ((originalRoot == null) || (updatedRoot == null) ||
					!originalRoot.getNodeName().equals(updatedRoot.getNodeName())) {
				throw new IllegalArgumentException(
					"Document type " + ((originalRoot == null) ? null : originalRoot.getNodeName()) +
					" may not be compared to " + ((updatedRoot == null) ? null : updatedRoot.getNodeName()));
				}
			// When neither the children from offset 0 nor the attributes report a difference,
			// there is no diff document.
			if ((originalRoot.getDifferentChild(0, updatedRoot, 0) >= 0) ||
					(originalRoot.getDifferentAttribute(null, updatedRoot) != null)) {
				// The deep copy keeps updated's doctype and other top-level nodes; its root is
				// then swapped for a shallow copy with no children, which the element diff fills.
				diff = (com.bellenix.dom.Document) updated.cloneNode(true);
				final org.w3c.dom.Element rootCopy = diff.getDocumentElement();
				diff.replaceChild(rootCopy.cloneNode(false), rootCopy);
				getDifferences(originalRoot, updatedRoot, diff.getDocumentElement());
				}
			else {
				diff = null;
				}
			}
		else {
			diff = null;
			}
		return diff;
		}
	/**
	 * Shallow-copies n into owner's document and keeps only the attributes whose names start with
	 * "i." or that the source element reports as key attributes, so a marker still identifies its
	 * element. n must be a project Element.
	 */
	private static org.w3c.dom.Element trimAttributes(final Node n, final Node owner) {
		final Element source = (Element) n;
		final org.w3c.dom.Element e = (org.w3c.dom.Element)
			((com.bellenix.dom.Node) n).cloneNode(false, owner.getOwnerDocument());
		final NamedNodeMap attributes = e.getAttributes();
		// Runs from the end because removing from the live map shifts later indices; going
		// backwards, the indices still to visit stay put, e.g. removing index 2 of three leaves 0
		// and 1 unchanged.
		int i = attributes.getLength();
		while (--i >= 0) {
			final Node attr = attributes.item(i);
			final String name = attr.getNodeName();
			if (name.startsWith("i.") || source.isKeyAttribute(name)) continue;
			e.removeAttributeNode((Attr) attr);
			}
		return e;
		}
	/**
	 * Writes name="value" with attribute escaping forced on; an attribute that was not specified
	 * writes nothing at all.
	 */
	public static void writeAttribute(final Attr attribute, final java.io.Writer writer,
			int options) throws IOException {
		options |= ESCAPE_ATTRIBUTE;
		if (!attribute.getSpecified()) {
			return;
			}
		writer.write(attribute.getName());
		writer.write("=\"");
		// Without expansion the children are written one by one, so entity references stay as
		// &name; and only text children are escaped.
		if ((options & EXPAND_ENTITY_REFERENCES) == 0) {
			final NodeList list = attribute.getChildNodes();
			for (int i = 0, len = list.getLength(); i < len; i++) {
				final Node child = list.item(i);
				switch (child.getNodeType()) {
					case Node.TEXT_NODE:
						writeText((Text) child, writer, options);
						break;
					case Node.ENTITY_REFERENCE_NODE:
						writeEntityReference((EntityReference) child, writer, options);
						break;
					default:
						throw new RuntimeException("Illegal node type in attribute: " + child +
							" (" + child.getNodeType() + ")");
					}
				}
			}
		else {
			// With expansion the flattened value is escaped as a whole.
			writer.write(escapeText(attribute.getValue(), options));
			}
		writer.write("\"");
		}
	public static void writeCDATASection(final CDATASection text, final java.io.Writer writer, final int options)
			throws IOException {
		writer.write("<![CDATA[");
		// The data is written as it is, without escaping.
		writer.write(text.getData());
		writer.write("]]>");
		}
	public static void writeComment(final Comment comment, final java.io.Writer writer, final int options)
			throws IOException {
		writer.write("<!--");
		writer.write(comment.getData());
		writer.write("-->");
		}
	public static void writeDocument(final Document doc, final java.io.Writer writer, final int options)
			throws IOException {
		// Each top-level child is followed by a line break; any kind other than doctype, comment,
		// processing instruction or element throws.
		final NodeList list = doc.getChildNodes();
		for (int i = 0, len = list.getLength(); i < len; i++) {
			final Node child = list.item(i);
			switch (child.getNodeType()) {
				case Node.DOCUMENT_TYPE_NODE:
					writeDocumentType((DocumentType) child, writer, options);
					break;
				case Node.COMMENT_NODE:
					writeComment((Comment) child, writer, options);
					break;
				case Node.PROCESSING_INSTRUCTION_NODE:
					writeProcessingInstruction((ProcessingInstruction) child, writer, options);
					break;
				case Node.ELEMENT_NODE:
					writeElement((org.w3c.dom.Element) child, writer, options);
					break;
				default:
					throw new RuntimeException("Illegal node type in document");
				}
			writer.write("\n");
			}
		}
	public static void writeDocumentType(final DocumentType doctype, final java.io.Writer writer,
			final int options) throws IOException {
		final com.bellenix.dom.DocumentType edoctype = (com.bellenix.dom.DocumentType) doctype;
		writer.write("<!DOCTYPE ");
		writer.write(doctype.getName());
		if (edoctype.getPublicId() != null) {
			// A public id without a system id still writes an empty quoted system literal.
			writer.write(" PUBLIC \"");
			writer.write(edoctype.getPublicId());
			writer.write("\" \"");
			if (edoctype.getSystemId() != null) {
				writer.write(edoctype.getSystemId());
				}
			writer.write("\"");
			}
		else if (edoctype.getSystemId() != null) {
			writer.write(" SYSTEM \"");
			writer.write(edoctype.getSystemId());
			writer.write("\"");
			}
		NamedNodeMap entities = null, notations = null;
		// In expand mode the declarations are left out because references are inlined as they are
		// written; the raw content is still written.
		if ((options & EXPAND_ENTITY_REFERENCES) == 0) {
			entities = doctype.getEntities();
			notations = doctype.getNotations();
			}
		if (((entities != null) && (entities.getLength() > 0)) ||
				((notations != null) && (notations.getLength() > 0)) ||
				((edoctype.getContent() != null) && (edoctype.getContent().length() > 0))) {
			// The brackets are written only when there is something to put inside them.
			writer.write(' ');
			writer.write('[');
			if (notations != null) {
				for (int i = 0, len = notations.getLength(); i < len; i++) {
					final Notation n = (Notation) notations.item(i);
					writer.write("\n<!NOTATION ");
					writer.write(n.getNodeName());
					if (n.getPublicId() != null) {
						writer.write(" PUBLIC \"");
						writer.write(n.getPublicId());
						writer.write("\" \"");
						if (n.getSystemId() != null) {
							writer.write(n.getSystemId());
							}
						writer.write("\"");
						}
					else if (n.getSystemId() != null) {
						writer.write(" SYSTEM \"");
						writer.write(n.getSystemId());
						writer.write("\"");
						}
					writer.write('>');
				}
			}
			if (entities != null) {
				for (int i = 0, len = entities.getLength(); i < len; i++) {
					final Entity n = (Entity) entities.item(i);
					writer.write("\n<!ENTITY ");
					writer.write(n.getNodeName());
					if (n.getPublicId() != null) {
						writer.write(" PUBLIC \"");
						writer.write(n.getPublicId());
						writer.write("\" \"");
						if (n.getSystemId() != null) {
							writer.write(n.getSystemId());
							}
						writer.write("\"");
						}
					else if (n.getSystemId() != null) {
						writer.write(" SYSTEM \"");
						writer.write(n.getSystemId());
						writer.write("\"");
						}
					else {
						// An internal entity's replacement text goes between single quotes through
						// writeEntity, whose entity escaping turns ' into &apos; so the text
						// cannot end the literal early.
						writer.write(" '");
						writeEntity(n, writer, options);
						writer.write("'");
						}
					if (n.getNotationName() != null) {
						writer.write(" NDATA ");
						writer.write(n.getNotationName());
						}
					writer.write('>');
				}
			}
			if (edoctype.getContent() != null) {
				// The stored content text is appended as it is, after the generated declarations.
				writer.write(edoctype.getContent());
				}
			writer.write(']');
			}
		writer.write('>');
		}
	/**
	 * Writes the start tag, attributes, children and end tag, or an empty-element tag; options
	 * flow unchanged to the children, so each nesting level inherits the depth and the flags.
	 */
	public static void writeElement(final org.w3c.dom.Element element, final java.io.Writer writer,
			int options) throws IOException {
		if ((options & INDENT_ELEMENTS) != 0) {
			// Each nested call adds one to the depth, e.g. starting at depth 0 this element is
			// preceded by "\n" and its children by "\n\t".
			options++;
			}
		int indent = options & INDENT_MASK;
		while (indent > Indentation.length()) {
			// Appends only the tabs (substring(1) drops the leading newline), which doubles the
			// tab count until the depth fits.
			Indentation = Indentation + Indentation.substring(1);
			}
		if (indent > 0) {
			writer.write(Indentation.substring(0, indent));
			}
		writer.write('<');
		writer.write(element.getTagName());
		// write attributes
		final NamedNodeMap alist = element.getAttributes();
		for (int i = 0, alen = alist.getLength(); i < alen; i++) {
			final Attr a = (Attr) alist.item(i);
			// i.pos is skipped only while ELEMENT_POSITION_ATTRIBUTES is set.
			if ((((options & ELEMENT_POSITION_ATTRIBUTES) == 0) ||
					!a.getNodeName().equals("i.pos"))) {
				writer.write(' ');
				writeAttribute(a, writer, options);
				}
			}
		if (element.hasChildNodes()) {
			// Needs the project Element for hasChildOrder. Ordered content gets a line break after
			// the start tag and after each non-text child, and whitespace-only text is dropped.
			final boolean ordered = ((Element) element).hasChildOrder();
			writer.write('>');
			if (ordered) {
				writer.write('\n');
				}
			final NodeList list = element.getChildNodes();
			for (int i = 0, len = list.getLength(); i < len; i++) {
				final Node child = list.item(i);
				switch (child.getNodeType()) {
					case Node.TEXT_NODE:
						// text is never followed by a line break
						if (!ordered || (((Text) child).getData().trim().length() != 0)) {
							writeText((Text) child, writer, options);
							}
						continue;
					case Node.CDATA_SECTION_NODE:
						writeCDATASection((CDATASection) child, writer, options);
						break;
					case Node.COMMENT_NODE:
						writeComment((Comment) child, writer, options);
						break;
					case Node.PROCESSING_INSTRUCTION_NODE:
						writeProcessingInstruction((ProcessingInstruction) child, writer, options);
						break;
					case Node.ELEMENT_NODE:
						writeElement((org.w3c.dom.Element) child, writer, options);
						break;
					case Node.ENTITY_REFERENCE_NODE:
						writeEntityReference((EntityReference) child, writer, options);
						break;
					default:
						throw new RuntimeException("Illegal node type in element");
					}
				if (ordered) {
					writer.write('\n');
					}
				}
			// The end tag is indented only under INDENT_ELEMENTS; at depth 0 nothing is written.
			if (indent > 0) {
				writer.write(Indentation.substring(0, indent));
				}
			writer.write("</");
			writer.write(element.getTagName());
			writer.write('>');
			}
		else {
			// A childless element takes the empty-element form.
			writer.write("/>");
			}
		}
	public static void writeEntity(final Entity entity, final java.io.Writer writer, int options)
			throws IOException {
		// ESCAPE_ENTITY reaches all descendants, including nested element text. This method serves
		// both the doctype's internal entity values and expanded references.
		options |= ESCAPE_ENTITY;
		final NodeList list = entity.getChildNodes();
		for (int i = 0, len = list.getLength(); i < len; i++) {
			final Node child = list.item(i);
			switch (child.getNodeType()) {
				case Node.TEXT_NODE:
					writeText((Text) child, writer, options);
					break;
				case Node.CDATA_SECTION_NODE:
					writeCDATASection((CDATASection) child, writer, options);
					break;
				case Node.COMMENT_NODE:
					writeComment((Comment) child, writer, options);
					break;
				case Node.PROCESSING_INSTRUCTION_NODE:
					writeProcessingInstruction((ProcessingInstruction) child, writer, options);
					break;
				case Node.ELEMENT_NODE:
					writeElement((org.w3c.dom.Element) child, writer, options);
					break;
				case Node.ENTITY_REFERENCE_NODE:
					writeEntityReference((EntityReference) child, writer, options);
					break;
				default:
					throw new RuntimeException("Illegal node type in entity");
				}
			}
		}
	public static void writeEntityReference(final EntityReference ref, final java.io.Writer writer,
			final int options) throws IOException {
		// In expand mode the reference is replaced by the entity's children; with no doctype or an
		// unknown name, nothing is written.
		if ((options & EXPAND_ENTITY_REFERENCES) != 0) {
			final com.bellenix.dom.DocumentType dt = (com.bellenix.dom.DocumentType)
				ref.getOwnerDocument().getDoctype();
			if (dt != null) {
				final Entity e = dt.getEntity(ref.getNodeName());
				if (e != null) {
					writeEntity(e, writer, options);
					}
				}
			}
		else {
			writer.write('&');
			writer.write(ref.getNodeName());
			writer.write(';');
			}
		}
	public static void writeProcessingInstruction(final ProcessingInstruction pi,
			final java.io.Writer writer, final int options) throws IOException {
		writer.write("<?");
		writer.write(pi.getTarget());
		final String data = pi.getData();
		// A space is added only when the data begins with a char above ' ', so data that already
		// starts with whitespace or a control char gets no second separator.
		if ((data != null) && (data.length() > 0) && (data.charAt(0) > ' ')) {
			writer.write(' ');
			}
		writer.write(data);
		writer.write("?>");
		}
	public static void writeText(final Text text, final java.io.Writer writer, final int options)
			throws IOException {
		// The table depends on the options: in plain element content only &, < and > are escaped.
		writer.write(escapeText(text.getData(), options));
		}
	}
