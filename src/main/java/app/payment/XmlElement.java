/*
 * Models a small XML tree and moves it between three forms: built in memory by subclasses, written
 * out as indented text, and parsed token by token from a stream. Each node is a named element with
 * a children vector, a text node, or an empty tag. Output recurses through writeIndented, and a
 * node with no parent gets an XML declaration first. Parsing grows a byte buffer from the input,
 * and readChild, readChildren and readElement recurse until the matching end tag. insert walks the
 * tree and issues one INSERT per visited element, into a table named after that element.
 */
package app.payment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class XmlElement {
    /**
     * Node kind codes stored in type; a type of -1 means no kind has been set.
     */
    static final int ELEMENT_TYPE=0;
    static final int TEXT_TYPE=1;
    static final int EMPTY_TYPE=2;
    /**
     * Number of bytes requested per read call while readToken waits for a complete token.
     */
    static final int BUFFER_SIZE=1024;
    private static PatternCompiler compiler=new Perl5Compiler();
    private static String PI_REGEX="\\s*<\\?\\s*[^\\s\\?]+\\s*.*?\\s*\\?>";
    /**
     * A tag name may not contain whitespace, '/' or '>', so a tag carrying attributes, such as "<a
     * b=1>", matches none of the three tag patterns.
     */
    private static String START_TAG_REGEX="\\s*<([^\\s/>]+)>";
    private static String END_TAG_REGEX="\\s*</([^\\s>]+)>";
    private static String EMPTY_TAG_REGEX="\\s*<([^\\s/>]+)/>";
    /**
     * Text only matches once the following '<' is already in the buffer, and group 1 leaves that
     * '<' out.
     */
    private static String TEXT_REGEX="(\\s*[^<]+\\s*)<";
    private static Pattern PI_PATTERN,START_TAG_PATTERN,END_TAG_PATTERN,
      TEXT_PATTERN,EMPTY_TAG_PATTERN;
    static {
	try {
	    PI_PATTERN=compiler.compile(PI_REGEX);
	    START_TAG_PATTERN=compiler.compile(START_TAG_REGEX);
	    END_TAG_PATTERN=compiler.compile(END_TAG_REGEX);
	    EMPTY_TAG_PATTERN=compiler.compile(EMPTY_TAG_REGEX);
	    TEXT_PATTERN=compiler.compile(TEXT_REGEX);
	} catch (MalformedPatternException e) {
	    System.err.println("Could not compile static expression: "
			       +e.getMessage());
	}
    }
    /**
     * These are static, so setIndent and setNewline change the output of every XmlElement.
     */
    private static String newline="\n";
    private static String indent="  ";
    protected String text=null; // for text elements
    protected String name=null; // for named elements
    /**
     * A null parent marks a root node, and writeIndented uses it to decide whether to emit the XML
     * declaration.
     */
    private XmlElement parent=null;
    protected Vector children=null;

    protected int type=-1;

    /**
     * Set only by the stream constructor; buffer holds bytes already read from input but not yet
     * consumed as tokens.
     */
    private InputStream input=null;
    private ByteArrayOutputStream buffer=null;

    
    XmlElement() {}

    /**
     * For TEXT_TYPE the name argument becomes the text. An unknown type prints a message and
     * leaves type at -1.
     */
    XmlElement(String name,int type) {
	switch (type) {
	case ELEMENT_TYPE:
	    initElement(name);
	    break;
	case TEXT_TYPE:
	    initText(name);
	    break;
	case EMPTY_TYPE:
	    initEmpty(name);
	    break;
	default:
	    System.err.println("Invalid XMLable type!");
	}
    }

    public XmlElement(InputStream in) {
	input=in;
	buffer=new ByteArrayOutputStream();
    }

    /**
     * Shares the same children vector rather than copying it, so adding to either node changes
     * both. The parent is not copied, so the copy writes as a root with its own declaration.
     */
    XmlElement(XmlElement el) {
	type=el.type;
	switch (type) {
	case ELEMENT_TYPE:
	    children=el.children;
	    // note: there is no break here, since we want to inherit the
	    // name.
	case EMPTY_TYPE:
	    name=el.name;
	    break;
	case TEXT_TYPE:
	    text=el.text;
	default:
	}	
    }
    protected void initElement(String name) {
	type=ELEMENT_TYPE;
	this.name=name;
	children=new Vector();
    }

    protected void initText(String value) {
	type=TEXT_TYPE;
	text=value;
    }

    protected void initEmpty(String name) {
	type=EMPTY_TYPE;
	this.name=name;
    }
    
    /**
     * matches requires the whole string to be one start tag, with only leading whitespace allowed.
     */
    protected boolean isStartTag(String str) {
	PatternMatcher matcher=new Perl5Matcher();
	return matcher.matches(str,START_TAG_PATTERN);
    }

    public int getType() {
	return type;
    }
	

    protected String extractTagName(String str) {
	PatternMatcher matcher=new Perl5Matcher();
	if (matcher.matches(str,START_TAG_PATTERN)
	    || matcher.matches(str,END_TAG_PATTERN)
	    || matcher.matches(str,EMPTY_TAG_PATTERN)) {
	    MatchResult result=matcher.getMatch();
	    return result.group(1);
	} else {
	    return null;
	}
    }

    public static String getIndent() {
	return indent;
    }

    public static String getNewline() {
	return newline;
    }
    

    public static void setIndent(String str) {
	indent=str;
    }

    public static void setNewline(String str) {
	newline=str;
    }

    public void write(OutputStream out) throws IOException {
	writeIndented(out,0);
    }

    /**
     * Indentation is the indent string repeated level times; for example level 2 with the default
     * gives four spaces.
     */
    public void writeIndented(OutputStream out,int level) throws IOException {
	if (parent==null) {
	    out.write((new StringBuffer("<?xml version=\"1.0\"?>")
			    .append(getNewline())).toString().getBytes());
	}
	StringBuffer indentBuffer=new StringBuffer();
	for (int i=0;i<level;i++) {
	    indentBuffer.append(getIndent());
	}
	String indentlevel=indentBuffer.toString();
	switch (type) {
	case ELEMENT_TYPE:
	    String newTag;
	    String newIndent;
	    // an element holding only text is written on a single line
	    if (children.size()==1 && getChild(0).getType()==TEXT_TYPE) {
		// With a single text child, the tag and text share one line, for example
		// "<amount1>10.00</amount1>".
		newTag="";
		newIndent="";
	    } else {
		// This break is a literal "\n", so setNewline does not affect the line ending after an
		// opening tag that has several children.
		newTag="\n";
		newIndent=indentlevel;
	    }
	    out.write((new String ((new StringBuffer(indentlevel)).
			    append("<").append(name).append(">")
			    .append(newTag)).toString()).getBytes());
	    for (int i=0;i<children.size();i++) {
		((XmlElement)children.get(i))
		    .writeIndented(out,level+1);
	    }
	    out.write(new String((new StringBuffer(newIndent)).append("</")
			    .append(name).append(">")
			    .append(getNewline())).getBytes());
	    break;
	case TEXT_TYPE:
	    // Text is written escaped, with no indent and no newline of its own.
	    out.write(escapeText(text).getBytes());
	    break;
	// For example, at level 1 an empty node named fax writes "  <fax/>" followed by the newline.
	case EMPTY_TYPE:
	    out.write(new String((new StringBuffer(indentlevel)).append("<")
			    .append(name).append("/>")
			    .append(getNewline())).getBytes());
	default:
	    break;
	}

    }

    /**
     * Replaces each &, < and > with its entity and leaves every other character unchanged; for
     * example "a<b & c" becomes "a&lt;b &amp; c". Because it works one character at a time, an
     * existing "&amp;" becomes "&amp;amp;".
     */
    private static String escapeText(String s) {
	StringBuffer sb=new StringBuffer();
	for (int i=0;i<s.length();i++) {
	    char c=s.charAt(i);
	    if (c=='&') {
		sb.append("&amp;");
	    } else if (c=='<') {
		sb.append("&lt;");
	    } else if (c=='>') {
		sb.append("&gt;");
	    } else {
		sb.append(c);
	    }
	}
	return sb.toString();
    }

    protected void setParent(XmlElement el) {
	parent=el;
    }

    /**
     * Needs a non-null children vector, which only initElement or the element copy constructor
     * provides. Setting the parent stops the child from writing its own declaration.
     */
    protected void addChild(XmlElement child) {
	child.setParent(this);
	children.addElement(child);
    }

    /**
     * The parent is cleared even when the child is not in the list; the return value reports
     * whether it was removed.
     */
    protected boolean removeChild(XmlElement child) {
	child.setParent(null);
	return children.remove(child);
    }

    protected void addChildren(XmlElement[] kids) {
	for (int i=0;i<kids.length;i++) {
	    addChild(kids[i]);
	}
    }

    /**
     * An index outside the children vector throws ArrayIndexOutOfBoundsException.
     */
    protected XmlElement getChild(int index) {
	return (XmlElement)children.get(index);
    }

    protected XmlElement[] getChildren() {
	XmlElement[] ret=new XmlElement[children.size()];
	return (XmlElement[])children.toArray(ret);
    }

    protected XmlElement getParent() {
	return parent;
    }

    /**
     * For example, ("amount1","10.00") gives an amount1 element whose only child is the text node
     * "10.00".
     */
    protected XmlElement createElementWithText(String name,String text) {
	XmlElement xmlText=new XmlElement(text,TEXT_TYPE);
	XmlElement ret=new XmlElement(name,ELEMENT_TYPE);
	ret.addChild(xmlText);
	return ret;
    }

    /**
     * Returns null when child 0 is an element or empty node rather than text.
     */
    protected String getFirstChildText() {
	return getChild(0).text;
    }

    protected void setFirstChildText(String value) {
	getChild(0).text=value;
    }
    
    protected String getName() {
	return name;
    }

    protected String readToken() throws XmlParseException {
	/*
	  Reads the next token from the input: a start, end or empty
	  element tag, a processing instruction, or text up to the next
	  '<'. More input is read until the buffer starts with a
	  recognizable token; that token is then removed from the front
	  of the buffer and returned. If the input ends first, an empty
	  string is returned.
	*/

	try {
	    // Tokens left in the buffer by earlier reads are tried before any new input is read.
	    String str=buffer.toString();
	    int num=0;
	    PatternMatcher matcher=new Perl5Matcher();
	    int tokenType=matchTokenType(str,matcher);
	    if (tokenType==-1) {
		int offset=0;
		byte[] buf=new byte[BUFFER_SIZE];
		// Each read appends up to BUFFER_SIZE bytes and the whole buffer is matched again, so a
		// tag split across two reads is found once its end arrives.
		num=input.read(buf,0,buf.length);
		while (num != -1) {
		    buffer.write(buf,0,num);
		    str=buffer.toString();
		    tokenType=matchTokenType(str,matcher);
		    if (tokenType == -1) {
			num=input.read(buf,0,buf.length);
		    } else {
			break;
		    }
		}
	    } 
	    MatchResult matches=matcher.getMatch();
	    String ret=null;
	    if (tokenType != -1) {
		if (tokenType==TEXT_TYPE) {
		    // matches.group(1) has the text minus the '<'
		    // since we use (...) in the pattern.
		    ret=matches.group(1);
		} else { // not text...
		    // a tag or processing instruction: return the whole
		    // match, including any leading whitespace.
		    ret=matches.toString(); 

		
		}
		// the buffer is trimmed by bytes, so count the bytes in ret
		num=ret.getBytes().length;
		// chop ret off front of buffer....
		byte[] newBuf=buffer.toByteArray();
		// Keeps only the bytes after the token; for example, buffer "<a>x<" with token "<a>"
		// leaves "x<".
		int len=newBuf.length;
		buffer.reset(); 
		buffer.write(newBuf,num,len-num);
	    }
	    return(ret==null?"":ret);
	} catch (IOException ioe) {
	    // I/O failures reach callers only as XmlParseException carrying the original message.
	    throw new XmlParseException(ioe.getMessage());
	}
    }

    /**
     * Order matters: start and end tags both count as ELEMENT_TYPE and are tried first, and
     * processing instructions are tried before text. For example, "12.50</amount1>" matches as
     * TEXT_TYPE with group 1 "12.50".
     */
    private int matchTokenType(String str,PatternMatcher matcher) {
	int ret=-1;
	if (matcher.matchesPrefix(str,START_TAG_PATTERN)
	    || matcher.matchesPrefix(str,END_TAG_PATTERN)) {
	    ret=ELEMENT_TYPE;
	} else if (matcher.matchesPrefix(str,EMPTY_TAG_PATTERN)) {
	    ret=EMPTY_TYPE;
	} else if (matcher.matchesPrefix(str,PI_PATTERN)) {
	    ret=1000; // processing instruction; callers skip it.
	} else if (matcher.matchesPrefix(str,TEXT_PATTERN)) {
	    ret=TEXT_TYPE;
	}
	return ret;
    }

    /**
     * readToken returns "" rather than null, so the loop stops at the first token that is not a
     * processing instruction, and returns it untrimmed, or "" at end of input.
     */
    protected String skipProcessingInstructions()
	throws XmlParseException {
	String str=readToken();
	PatternMatcher matcher=new Perl5Matcher();
	while (str != null && matcher.matches(str,PI_PATTERN)) {
	    // throw away...
	    str=readToken();
	}
	return str;
    }

    /**
     * Returns null at the matching end tag or at end of input. Other tokens are trimmed, so
     * surrounding whitespace is lost from text nodes.
     */
    protected XmlElement readChild(String tagName) throws XmlParseException {
	String child=readToken().trim();
	if (child.equals(new StringBuffer("</").append(tagName).append(">")
			.toString())) {
	    return null;
	} else if (child.length() == 0) {
	    return null;
	} else {
	    PatternMatcher matcher=new Perl5Matcher();
	    if (matcher.matches(child,START_TAG_PATTERN)) {
		// child starts with an element....
		tagName=matcher.getMatch().group(1);
		return readElement(tagName);
	    } else if (matcher.matches(child,EMPTY_TAG_PATTERN)) {
		tagName=matcher.getMatch().group(1);
		return createEmptyElement(tagName);
	    } else {
		return new XmlElement(child,TEXT_TYPE);
	    }
	}
    }

    /**
     * An element with no content, such as "<fax></fax>", gets one empty text child, so
     * getFirstChildText returns "" for it instead of failing.
     */
    protected XmlElement[] readChildren(String tagName) throws XmlParseException{
	Vector v=new Vector();
	XmlElement child=readChild(tagName);
	while (child != null) {
	    v.add(child);
	    child=readChild(tagName);
	}
	if (v.size() == 0) {
	    v.add(new XmlElement("",TEXT_TYPE));
	}

	return (XmlElement[])v.toArray(new XmlElement[v.size()]);
    }

    /**
     * Consumes tokens up to and including this element's end tag.
     */
    protected XmlElement readElement(String tagName) throws XmlParseException {
	XmlElement ret=new XmlElement(tagName,ELEMENT_TYPE);
	ret.addChildren(readChildren(tagName));
	return ret;
    }

    protected XmlElement createEmptyElement(String tagName) {
	return new XmlElement(tagName,EMPTY_TYPE);
    }

    /***************************************************************
     * The following methods are to provide database insert		
     * functions. 													
     **************************************************************/
    public boolean insert(Connection conn,Vector rows) throws SQLException {
	// rows.get(0) supplies extra column values and is updated afterwards; this element becomes one
	// row, then each nested element is inserted recursively with the same rows. The first insert
	// that affects zero rows returns false and skips the rest.
	XmlElement[] kids=insertRow(conn,getName(),rows,getChildren());
	if (kids == null) {
	    return false;
	} else {
	    for (int i=0;i<kids.length;i++) {
		if (!kids[i].insert(conn,rows)) {
		    return false;
		}
	    }
	}
	return true;
    }

    private XmlElement[] insertRow(Connection conn,
				   String tableName,
				   Vector rows,
				   XmlElement[] children) throws SQLException {
	// The row's entries go in first, so a child with the same name overrides that column value.
	Map row=(Map)rows.get(0);
	DatabaseMetaData meta=conn.getMetaData();

	StringBuffer sql=new StringBuffer((new StringBuffer("INSERT INTO ")).
				    append(quoteIdentifier(meta,tableName))
				    .append("\n").toString());
	Map values=new HashMap();
	Vector leftovers=new Vector();
	Iterator keys=row.keySet().iterator();
	String key=null;
	while (keys.hasNext()) {
	    key=(String)keys.next();
	    values.put(key,(String)row.get(key));
	}

	// text children become column values, the rest are kept as leftovers
	for (int i=0;i<children.length;i++) {
	    // An empty child gives an empty-string column, a text-only child gives its text, and any
	    // other child is kept to be inserted later as a row of its own table.
	    if (children[i].getType()==EMPTY_TYPE) {
		values.put(children[i].getName(),"");
	    } else if (children[i].getChild(0).getType()==TEXT_TYPE) {
		values.put(children[i].getName(),children[i].getFirstChildText());
	    } else {
		leftovers.add(children[i]);
	    }
	}

	// The column list and the placeholders both come from the same unchanged HashMap, whose keySet
	// and values iterate in matching order, so each ? lines up with its column.
	keys=values.keySet().iterator();
	sql.append(new StringBuffer("\t\t(")
		   .append(quoteIdentifier(meta,(String)keys.next())).toString());

	while (keys.hasNext()) {
	    key=(String)keys.next();
	    sql.append(new StringBuffer(",").append(quoteIdentifier(meta,key))
		       .toString());
	}
	sql.append(")\n\tVALUES\n\t(?");
	for (int i=1;i<values.values().size();i++) {
	    sql.append(",?");
	}
	sql.append(")");
	// Values are bound as parameters; only table and column names pass through quoteIdentifier.
	PreparedStatement stmt=conn.prepareStatement(sql.toString());
	int num2;
	try {
	    Iterator allValues=values.values().iterator();
	    int counter=0;
	    while (allValues.hasNext()) {
		stmt.setObject(counter+1,(String)allValues.next());
		counter++;
	    }
	    num2=stmt.executeUpdate();
	} finally {
	    stmt.close();
	}
	// A null result makes insert return false.
	if (num2 == 0) {
	    return null;
	}
	// now, update rows to reflect the data we inserted.
	if (rows.size() > 0) {
	    Map r=(Map)rows.get(0);
	    Iterator ks=r.keySet().iterator();
	    String k=null;
	    while (ks.hasNext()) {
		k=(String)ks.next();
		r.put(k,(String)values.get(k));
	    }
	}
	return (XmlElement[])leftovers.toArray(new XmlElement[leftovers.size()]);
    }

    /**
     * When the driver reports no quote string, only letters, digits and '_' are accepted;
     * otherwise the name is case-folded to match how the database stores identifiers, and embedded
     * quotes are doubled. For example, with quote " and upper-case storage, order_id becomes
     * "ORDER_ID".
     */
    private static String quoteIdentifier(DatabaseMetaData meta,String name)
	throws SQLException {
	String quote=meta.getIdentifierQuoteString();
	if (quote==null || quote.trim().length()==0) {
	    for (int i=0;i<name.length();i++) {
		char c=name.charAt(i);
		if (!Character.isLetterOrDigit(c) && c!='_') {
		    throw new SQLException("Invalid identifier: "+name);
		}
	    }
	    return name;
	}
	if (meta.storesUpperCaseIdentifiers()) {
	    name=name.toUpperCase(Locale.ENGLISH);
	} else if (meta.storesLowerCaseIdentifiers()) {
	    name=name.toLowerCase(Locale.ENGLISH);
	}
	return quote+name.replace(quote,quote+quote)+quote;
    }

    /**
     * The bytes are decoded with the platform default charset, and a root node's output includes
     * the XML declaration.
     */
    public String toString() {
	ByteArrayOutputStream bo=new ByteArrayOutputStream();
	try {
	    write(bo);
	} catch (IOException ioe) {
	    return null;
	}
	return bo.toString();
    }
}
