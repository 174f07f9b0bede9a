package com.bellenix.xml;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Entity;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Notation;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * A simple XML/DTD parser using the W3 DOM apis.
 * <p>
 * The parser breaks input down into characters and correlates those characters into
 * XML nodes, checking the well-formedness of the input along the way.
 */
public class Parser {

    public static final String CVSVersion = "$Id: Parser.java,v 1.7 2000/02/16 20:51:31 devuser Exp $";

    /** Acceptable character escapes in XML */
    private static final String StandardEntities = " amp & lt < gt > quot \" apos '";

    /** Internal token for the end of the reader string */
    private static final int EndOfFile = 0xFFFF;

    /** Generator of random numbers for unique identifiers */ 
    private static final Random UidGenerator = new Random();

    /** Document being parsed */
    private Document myDocument;

    private com.bellenix.dom.EntitySource myEntitySource;

    private Reader myReader;

    private int myParseFlags;

    /** Offset into the reader streamd (number of characters read from the stream) */
    private int myReaderOffset;

    /** Current line position in the reader stream */
    private int myLineCount;

    /** Offset into stream of the current line position in the reader stream */
    private int myLineStart;

    /** Current character being parsed */
    private char myChar;

    /** Flag indicating that the last character found was a '\r' */
    private boolean myLastCR;

    /** Characters being restored back onto the reader stream */
    private int myUnreadCharCount;

    /** Array of character to read */
    private char[] myUnreadChars = new char[10];

    /** Counter for filling up the io buffer */
    private int myBufferCount;

    /** Temporary holding buffer for characters */
    private char[] myBuffer = new char[1024];

    /** Process document as a delta update */
    public static final int PROCESS_DELTA_UPDATES = 1;

    /** Append position information to xml elements */
    public static final int ELEMENT_POSITION_ATTRIBUTES = 2;

    /** Add database marks to xml to accelerate delta updates */
    public static final int FAKE_DATABASE_MARKS = 4;

    /** Any external entities encountered will throw an error */
    public static final int THROW_EXTERNAL_ENTITY_RESOLUTION_EXCEPTIONS = 8;

    /** Names */
    private static final char[] NameStartTable = {
        (char)0,
        ':', ';', 'A', '[', '_', '`', 'a', '{', '\u00C0', '\u00D7', '\u00D8', '\u00F7', '\u00F8', '\u0132', '\u0134',
        '\u013F', '\u0141', '\u0149', '\u014A', '\u017F', '\u0180', '\u01C4', '\u01CD', '\u01F1', '\u01F4', '\u01F6',
        '\u01FA', '\u0218', '\u0250', '\u02A9', '\u02BB', '\u02C2', '\u0386', '\u0387', '\u0388', '\u038B', '\u038C',
        '\u038D',    '\u038E', '\u03A2', '\u03A3', '\u03CF', '\u03D0', '\u03D7', '\u03DA', '\u03DB', '\u03DC', '\u03DD',
        '\u03DE', '\u03DF', '\u03E0', '\u03E1', '\u03E2', '\u03F4', '\u0401', '\u040D', '\u040E', '\u0450', '\u0451',
        '\u045D', '\u045E', '\u0482', '\u0490', '\u04C5', '\u04C7', '\u04C9', '\u04CB', '\u04CD', '\u04D0', '\u04EC',
        '\u04EE', '\u04F6', '\u04F8', '\u04FA', '\u0531', '\u0557', '\u0559', '\u055A', '\u0561', '\u0587', '\u05D0',
        '\u05EB', '\u05F0', '\u05F3', '\u0621', '\u063B', '\u0641', '\u064B', '\u0671', '\u06B8', '\u06BA', '\u06BF',
        '\u06C0', '\u06CF', '\u06D0', '\u06D4', '\u06D5', '\u06D6', '\u06E5', '\u06E7', '\u0905', '\u093A', '\u093D',
        '\u093E', '\u0958', '\u0962', '\u0985', '\u098D', '\u098F', '\u0991', '\u0993', '\u09A9', '\u09AA', '\u09B1',
        '\u09B2', '\u09B3', '\u09B6', '\u09BA', '\u09DC', '\u09DE', '\u09DF', '\u09E2', '\u09F0', '\u09F2', '\u0A05',
        '\u0A0B', '\u0A0F', '\u0A11', '\u0A13', '\u0A29', '\u0A2A', '\u0A31', '\u0A32', '\u0A34', '\u0A35', '\u0A37',
        '\u0A38', '\u0A3A', '\u0A59', '\u0A5D', '\u0A5E', '\u0A5F', '\u0A72', '\u0A75', '\u0A85', '\u0A8C', '\u0A8D',
        '\u0A8E', '\u0A8F', '\u0A92', '\u0A93', '\u0AA9', '\u0AAA', '\u0AB1', '\u0AB2', '\u0AB4', '\u0AB5', '\u0ABA',
        '\u0ABD', '\u0ABE', '\u0AE0', '\u0AE1', '\u0B05', '\u0B0D', '\u0B0F', '\u0B11', '\u0B13', '\u0B29', '\u0B2A',
        '\u0B31', '\u0B32', '\u0B34', '\u0B36', '\u0B3A', '\u0B3D', '\u0B3E', '\u0B5C', '\u0B5E', '\u0B5F', '\u0B62',
        '\u0B85', '\u0B8B', '\u0B8E', '\u0B91', '\u0B92', '\u0B96', '\u0B99', '\u0B9B', '\u0B9C', '\u0B9D', '\u0B9E',
        '\u0BA0', '\u0BA3', '\u0BA5', '\u0BA8', '\u0BAB', '\u0BAE', '\u0BB6', '\u0BB7', '\u0BBA', '\u0C05', '\u0C0D',
        '\u0C0E', '\u0C11', '\u0C12', '\u0C29', '\u0C2A', '\u0C34', '\u0C35', '\u0C3A', '\u0C60', '\u0C62', '\u0C85',
        '\u0C8D', '\u0C8E', '\u0C91', '\u0C92', '\u0CA9', '\u0CAA', '\u0CB4', '\u0CB5', '\u0CBA', '\u0CDE', '\u0CDF',
        '\u0CE0', '\u0CE2', '\u0D05', '\u0D0D', '\u0D0E', '\u0D11', '\u0D12', '\u0D29', '\u0D2A', '\u0D3A', '\u0D60',
        '\u0D62', '\u0E01', '\u0E2F', '\u0E30', '\u0E31', '\u0E32', '\u0E34', '\u0E40', '\u0E46', '\u0E81', '\u0E83',
        '\u0E84', '\u0E85', '\u0E87', '\u0E89', '\u0E8A', '\u0E8B', '\u0E8D', '\u0E8E', '\u0E94', '\u0E98', '\u0E99',
        '\u0EA0', '\u0EA1', '\u0EA4', '\u0EA5', '\u0EA6', '\u0EA7', '\u0EA8', '\u0EAA', '\u0EAC', '\u0EAD', '\u0EAF',
        '\u0EB0', '\u0EB1', '\u0EB2', '\u0EB4', '\u0EBD', '\u0EBE', '\u0EC0', '\u0EC5', '\u0F40', '\u0F48', '\u0F49',
        '\u0F6A', '\u10A0', '\u10C6', '\u10D0', '\u10F7', '\u1100', '\u1101', '\u1102', '\u1104', '\u1105', '\u1108',
        '\u1109', '\u110A', '\u110B', '\u110D', '\u110E', '\u1113', '\u113C', '\u113D', '\u113E', '\u113F', '\u1140',
        '\u1141', '\u114C', '\u114D', '\u114E', '\u114F', '\u1150', '\u1151', '\u1154', '\u1156', '\u1159', '\u115A',
        '\u115F', '\u1162', '\u1163', '\u1164', '\u1165', '\u1166', '\u1167', '\u1168', '\u1169', '\u116A', '\u116D',
        '\u116F', '\u1172', '\u1174', '\u1175', '\u1176', '\u119E', '\u119F', '\u11A8', '\u11A9', '\u11AB', '\u11AC',
        '\u11AE', '\u11B0', '\u11B7', '\u11B9', '\u11BA', '\u11BB', '\u11BC', '\u11C3', '\u11EB', '\u11EC', '\u11F0',
        '\u11F1', '\u11F9', '\u11FA', '\u1E00', '\u1E9C', '\u1EA0', '\u1EFA', '\u1F00', '\u1F16', '\u1F18', '\u1F1E',
        '\u1F20', '\u1F46', '\u1F48', '\u1F4E', '\u1F50', '\u1F58', '\u1F59', '\u1F5A', '\u1F5B', '\u1F5C', '\u1F5D',
        '\u1F5E', '\u1F5F', '\u1F7E', '\u1F80', '\u1FB5', '\u1FB6', '\u1FBD', '\u1FBE', '\u1FBF', '\u1FC2', '\u1FC5',
        '\u1FC6', '\u1FCD', '\u1FD0', '\u1FD4', '\u1FD6', '\u1FDC', '\u1FE0', '\u1FED', '\u1FF2', '\u1FF5', '\u1FF6',
        '\u1FFD', '\u2126', '\u2127', '\u212A', '\u212C', '\u212E', '\u212F', '\u2180', '\u2183', '\u3007', '\u3008',
        '\u3021', '\u302A', '\u3041', '\u3095', '\u30A1', '\u30FB', '\u3105', '\u312D', '\u4E00', '\u9FA6', '\uAC00',
        '\uD7A4'
    };
    /** Used as a pivot for the binary search algorithm */
    private static final int NameStartLow = lookupChar('\u00FF', NameStartTable, NameStartTable.length) + 1;

    /** Name characters */
    private static final char[] NameCharTable = {
        (char)0,
        '-', '/', '0', ';', 'A', '[', '_', '`', 'a', '{', '\u00B7', '\u00B8', '\u00C0', '\u00D7', '\u00D8', '\u00F7',
        '\u00F8', '\u0132', '\u0134', '\u013F', '\u0141', '\u0149', '\u014A', '\u017F', '\u0180', '\u01C4', '\u01CD',
        '\u01F1', '\u01F4', '\u01F6', '\u01FA', '\u0218', '\u0250', '\u02A9', '\u02BB', '\u02C2', '\u02D0', '\u02D2',
        '\u0300', '\u0346', '\u0360', '\u0362', '\u0386', '\u038B', '\u038C', '\u038D', '\u038E', '\u03A2', '\u03A3',
        '\u03CF', '\u03D0', '\u03D7', '\u03DA', '\u03DB', '\u03DC',    '\u03DD', '\u03DE', '\u03DF', '\u03E0', '\u03E1',
        '\u03E2', '\u03F4', '\u0401', '\u040D', '\u040E', '\u0450', '\u0451', '\u045D', '\u045E', '\u0482', '\u0483',
        '\u0487', '\u0490', '\u04C5', '\u04C7', '\u04C9', '\u04CB', '\u04CD', '\u04D0', '\u04EC', '\u04EE', '\u04F6',
        '\u04F8', '\u04FA', '\u0531', '\u0557', '\u0559', '\u055A', '\u0561', '\u0587', '\u0591', '\u05A2', '\u05A3',
        '\u05BA', '\u05BB', '\u05BE', '\u05BF', '\u05C0', '\u05C1', '\u05C3', '\u05C4', '\u05C5', '\u05D0', '\u05EB',
        '\u05F0', '\u05F3', '\u0621', '\u063B', '\u0640', '\u0653', '\u0660', '\u066A', '\u0670', '\u06B8', '\u06BA',
        '\u06BF', '\u06C0', '\u06CF', '\u06D0', '\u06D4', '\u06D5', '\u06E9', '\u06EA', '\u06EE', '\u06F0', '\u06FA',
        '\u0901', '\u0904', '\u0905', '\u093A', '\u093C', '\u094E', '\u0951', '\u0955', '\u0958', '\u0962', '\u0962',
        '\u0964', '\u0966', '\u0970', '\u0981', '\u0984', '\u0985', '\u098D', '\u098F', '\u0991', '\u0993', '\u09A9',
        '\u09AA', '\u09B1', '\u09B2', '\u09B3', '\u09B6', '\u09BA', '\u09BC', '\u09BD', '\u09BE', '\u09C0', '\u09C0',
        '\u09C5', '\u09C7', '\u09C9', '\u09CB', '\u09CE', '\u09D7', '\u09D8', '\u09DC', '\u09DE', '\u09DF', '\u09E2',
        '\u09E2', '\u09E4', '\u09E6', '\u09F2', '\u0A02', '\u0A03', '\u0A05', '\u0A0B', '\u0A0F', '\u0A11', '\u0A13',
        '\u0A29', '\u0A2A', '\u0A31', '\u0A32', '\u0A34', '\u0A35', '\u0A37', '\u0A38', '\u0A3A', '\u0A3C', '\u0A3D',
        '\u0A3E', '\u0A43', '\u0A47', '\u0A49', '\u0A4B', '\u0A4E', '\u0A59', '\u0A5D', '\u0A5E', '\u0A5F', '\u0A66',
        '\u0A75', '\u0A81', '\u0A84', '\u0A85', '\u0A8C', '\u0A8D', '\u0A8E', '\u0A8F', '\u0A92', '\u0A93', '\u0AA9',
        '\u0AAA', '\u0AB1', '\u0AB2', '\u0AB4', '\u0AB5', '\u0ABA', '\u0ABC', '\u0AC6', '\u0AC7', '\u0ACA', '\u0ACB',
        '\u0ACE', '\u0AE0', '\u0AE1', '\u0AE6', '\u0AF0', '\u0B01', '\u0B04', '\u0B05', '\u0B0D', '\u0B0F', '\u0B11',
        '\u0B13', '\u0B29', '\u0B2A', '\u0B31', '\u0B32', '\u0B34', '\u0B36', '\u0B3A', '\u0B3C', '\u0B3E', '\u0B3E',
        '\u0B44', '\u0B47', '\u0B49', '\u0B4B', '\u0B4E', '\u0B56', '\u0B58', '\u0B5C', '\u0B5E', '\u0B5F', '\u0B62',
        '\u0B66', '\u0B70', '\u0B82', '\u0B84', '\u0B85', '\u0B8B', '\u0B8E', '\u0B91', '\u0B92', '\u0B96', '\u0B99',
        '\u0B9B', '\u0B9C', '\u0B9D', '\u0B9E', '\u0BA0', '\u0BA3', '\u0BA5', '\u0BA8', '\u0BAB', '\u0BAE', '\u0BB6',
        '\u0BB7', '\u0BBA', '\u0BBE', '\u0BC3', '\u0BC6', '\u0BC9', '\u0BCA', '\u0BCE', '\u0BD7', '\u0BD8', '\u0BE7',
        '\u0BF0', '\u0C01', '\u0C04', '\u0C05', '\u0C0D', '\u0C0E', '\u0C11', '\u0C12', '\u0C29', '\u0C2A', '\u0C34',
        '\u0C35', '\u0C3A', '\u0C3E', '\u0C45', '\u0C46', '\u0C49', '\u0C4A', '\u0C4E', '\u0C55', '\u0C57', '\u0C60',
        '\u0C62', '\u0C66', '\u0C70', '\u0C82', '\u0C84', '\u0C85', '\u0C8D', '\u0C8E', '\u0C91', '\u0C92', '\u0CA9',
        '\u0CAA', '\u0CB4', '\u0CB5', '\u0CBA', '\u0CBE', '\u0CC5', '\u0CC6', '\u0CC9', '\u0CCA', '\u0CCE', '\u0CD5',
        '\u0CD7', '\u0CDE', '\u0CDF', '\u0CE0', '\u0CE2', '\u0CE6', '\u0CF0', '\u0D02', '\u0D04', '\u0D05', '\u0D0D',
        '\u0D0E', '\u0D11', '\u0D12', '\u0D29', '\u0D2A', '\u0D3A', '\u0D3E', '\u0D44', '\u0D46', '\u0D49', '\u0D4A',
        '\u0D4E', '\u0D57', '\u0D58', '\u0D60', '\u0D62', '\u0D66', '\u0D70', '\u0E01', '\u0E2F', '\u0E30', '\u0E3B',
        '\u0E40', '\u0E46', '\u0E46', '\u0E4F', '\u0E50', '\u0E5A', '\u0E81', '\u0E83', '\u0E84', '\u0E85', '\u0E87',
        '\u0E89', '\u0E8A', '\u0E8B', '\u0E8D', '\u0E8E', '\u0E94', '\u0E98', '\u0E99', '\u0EA0', '\u0EA1', '\u0EA4',
        '\u0EA5', '\u0EA6', '\u0EA7', '\u0EA8', '\u0EAA', '\u0EAC', '\u0EAD', '\u0EAF', '\u0EB0', '\u0EBA', '\u0EBB',
        '\u0EBE', '\u0EC0', '\u0EC5', '\u0EC6', '\u0EC7', '\u0EC8', '\u0ECE', '\u0ED0', '\u0EDA', '\u0F18', '\u0F1A',
        '\u0F20', '\u0F2A', '\u0F35', '\u0F36', '\u0F37', '\u0F38', '\u0F39', '\u0F3A', '\u0F3E', '\u0F48', '\u0F49',
        '\u0F6A', '\u0F71', '\u0F85', '\u0F86', '\u0F8C', '\u0F90', '\u0F96', '\u0F97', '\u0F98', '\u0F99', '\u0FAE',
        '\u0FB1', '\u0FB8', '\u0FB9', '\u0FBA', '\u10A0', '\u10C6', '\u10D0', '\u10F7', '\u1100', '\u1101', '\u1102',
        '\u1104', '\u1105', '\u1108', '\u1109', '\u110A', '\u110B', '\u110D', '\u110E', '\u1113', '\u113C', '\u113D',
        '\u113E', '\u113F', '\u1140', '\u1141', '\u114C', '\u114D', '\u114E', '\u114F', '\u1150', '\u1151', '\u1154',
        '\u1156', '\u1159', '\u115A', '\u115F', '\u1162', '\u1163', '\u1164', '\u1165', '\u1166', '\u1167', '\u1168',
        '\u1169', '\u116A', '\u116D', '\u116F', '\u1172', '\u1174', '\u1175', '\u1176', '\u119E', '\u119F', '\u11A8',
        '\u11A9', '\u11AB', '\u11AC', '\u11AE', '\u11B0', '\u11B7', '\u11B9', '\u11BA', '\u11BB', '\u11BC', '\u11C3',
        '\u11EB', '\u11EC', '\u11F0', '\u11F1', '\u11F9', '\u11FA', '\u1E00', '\u1E9C', '\u1EA0', '\u1EFA', '\u1F00',
        '\u1F16', '\u1F18', '\u1F1E', '\u1F20', '\u1F46', '\u1F48', '\u1F4E', '\u1F50', '\u1F58', '\u1F59', '\u1F5A',
        '\u1F5B', '\u1F5C', '\u1F5D', '\u1F5E', '\u1F5F', '\u1F7E', '\u1F80', '\u1FB5', '\u1FB6', '\u1FBD', '\u1FBE',
        '\u1FBF', '\u1FC2', '\u1FC5', '\u1FC6', '\u1FCD', '\u1FD0', '\u1FD4', '\u1FD6', '\u1FDC', '\u1FE0', '\u1FED',
        '\u1FF2', '\u1FF5', '\u1FF6', '\u1FFD', '\u20D0', '\u20DD','\u20E1', '\u20E2', '\u2126', '\u2127', '\u212A',
        '\u212C', '\u212E', '\u212F', '\u2180', '\u2183', '\u3005', '\u3006', '\u3007', '\u3008', '\u3021', '\u3030',
        '\u3031', '\u3036', '\u3041', '\u3095', '\u3099', '\u309B', '\u309D', '\u309F', '\u30A1', '\u30FB', '\u30FC',
        '\u30FF', '\u3105', '\u312D', '\u4E00', '\u9FA6', '\uAC00','\uD7A4'
    };
    /** Used as a pivot for the binary search algorithm */
    private static final int NameCharLow = lookupChar('\u00FF', NameCharTable, NameCharTable.length) + 1;

    /** Characters allowed in a PUBLIC identifier. */
    private static final char[] PubidTable = {
        (char)0,
        '\n', '\u000B', '\r', '\u000E', ' ', '"', '#', '&', '\'', '<', '=', '>', '?', '[', '_', '`', 'a', '{'
    };
    /** Used as a pivot for the binary search algorithm */
    private static final int PubidLow = lookupChar('\u00FF', PubidTable, PubidTable.length) + 1;


    /*
     * -------------------------------------------------------------------
     *  Private Helper Methods
     * -------------------------------------------------------------------
     */

    private Parser(Document document, com.bellenix.dom.EntitySource entitySource, int parseFlags) throws ParseException {
        this(document, entitySource.getReader(), parseFlags);
        myEntitySource = entitySource;
    }

    private Parser(Document document, Reader reader, int parseFlags) throws ParseException {
        myDocument = document;
        myReader = reader;
        myParseFlags = parseFlags;
        myReaderOffset = -1;
        myLastCR = false;
        myUnreadCharCount = 0;
        myLineCount = 1;
        myLineStart = 0;

        com.bellenix.dom.Document doc = (com.bellenix.dom.Document)document;
        getNextChar();
    }

    private Parser(Document document, URL url, int parseFlags) throws ParseException, IOException {
        this(document, new EntitySource(url), parseFlags);
    }

    /**
     * Appends a string to the document by either creating a new Text node or adding to an
     * existing one if possible.
     *
     * @param parent Parent node to holding text node.
     * @param text Text value.
     */
    private void appendText(Node parent, String text) {
        Node n = parent.getLastChild();
        if (n != null && n.getNodeType() == Node.TEXT_NODE) {
            ((Text) n).appendData(text);
        } else {
            parent.appendChild(myDocument.createTextNode(text));
        }
    }

    /**
     * Throws an error using the current parsing state of line/position.
     */
    private void error(String message) throws ParseException {
        error(message, myLineCount, myLineStart, myReaderOffset);
    }
    
    /**
     * Throws an error with state information.
     */
    private void error(String message, int lineCount, int lineStart, int offset) throws ParseException{
        throw new ParseException(message + ' ' + '(' + lineCount + '.' + (offset - lineStart) + ')', offset); 
    }

    /**
     * Expands out entity and entity reference nodes encountered.
     *
     * @parent Document type to expand entity references from.
     */
    private void expandERefs(DocumentType type) throws ParseException {
        NamedNodeMap entities = type.getEntities();

        float loadFactor = 0.75F;
        int capacity = (int)(entities.getLength() / loadFactor) + 1;
        HashSet expanded = new HashSet(capacity, loadFactor);
        Stack recursionTrail = new Stack();

        for (int i = 0; i < entities.getLength(); i++) {
            expandERefsHelper(entities.item(i), entities, expanded, recursionTrail);
        }
    }

    private void expandERefsHelper(Node node, NamedNodeMap entities, HashSet expanded,
        Stack recursionTrail) throws ParseException {
        if (node == null) {
            error("Unresolvable entity found");
        }
        String name = node.getNodeName();
        if (node.getNodeType() == Node.ENTITY_NODE) {
            if (expanded.contains(name)) {
                return;
            } else if (recursionTrail.contains(node)) {
                error("Circular entity reference found in DOCTYPE declaration");
            }
            recursionTrail.push(node);
        }
        if (node.getNodeType() == Node.ENTITY_REFERENCE_NODE) {
            if (!node.hasChildNodes()) {
                if (!expanded.contains(name)) {
                    expandERefsHelper(entities.getNamedItem(name), entities,
                        expanded, recursionTrail);
                }
                entities.getNamedItem(name);
                EntityReference newRef = (EntityReference) getEntityReference(name);
                try {
                    node.getParentNode().replaceChild(newRef, node);
                } catch (DOMException e) {
                    error("Could not replace entity reference: " + e);
                }
            }
        } else {
            NodeList children = node.getChildNodes();
            if (children != null) {
                for (int i = 0; i < children.getLength(); i++) {
                    expandERefsHelper(children.item(i), entities, expanded, recursionTrail);
                }
            }

            NamedNodeMap attributes = node.getAttributes();
            if (attributes != null) {
                for (int i = 0; i < attributes.getLength(); i++) {
                    expandERefsHelper(attributes.item(i), entities, expanded, recursionTrail);
                }
            }
        }
        if (node.getNodeType() == Node.ENTITY_NODE) {
            // Have now expanded all children for current entity.
            expanded.add(name);
            recursionTrail.pop();
        }
    }


    /**
     * Parses an XML character data section. G[18]:
     * <p><i>
     * CDSect ::= CDStart CData CDEnd<br>
     *  CData ::= (Char* - (Char* ']]>' Char*))<br>
     *  CDStart ::= '&lt;![CDATA['<br>
     *  CDEnd ::= ']]>'<br>
     * </i>
     *
     * This section does not degrade or filter any characters.
     */
    private CDATASection getCDATASection() throws ParseException {
        CDATASection cs = null;

        int offset = myReaderOffset;
        int lineStart = myLineStart;
        int lineCount = myLineCount;

        if (match("<![CDATA[")) {
            int bufStart = myBufferCount;
            char c = myChar;
            while (!match("]]>")) {
                if (c != EndOfFile) {
                    putBufferChar(c);
                    c = getNextChar();
                } else {
                    error("End of CDATA section not found", lineCount, lineStart, offset);
                }
            }
            bufStart = myBufferCount - bufStart;
            myBufferCount -= bufStart;
            cs = (CDATASection) myDocument.createCDATASection(new String(myBuffer, myBufferCount, bufStart));
        }
        return cs;
    }

    /**
     * Parses XML character data characters.  This method returns the XML character data
     * contained from the current <code>myChar</code> position.
     *
     */
    private String getCharData() throws ParseException {
        int bufStart = myBufferCount;
        char c = myChar;

        done: for (;;) {
            switch (c) {
            case '&':
            case '<':
            case EndOfFile:
                // Stop loop since current char can indicate markup.
                break done;
            default:
                if (!match("]]>")) {
                    putBufferChar(c);
                    c = getNextChar();
                } else {
                    error("Content contains illegal end of CDATA section", myLineCount, myLineStart, myReaderOffset - 3);
                }
            }
        }
        bufStart = myBufferCount - bufStart;
        myBufferCount -= bufStart;
        // Returns null when no character data was found.
        return bufStart != 0 ? new String(myBuffer, myBufferCount, bufStart) : null;
    }

    /**
     * Parses an XML Comment. G[15]:
     * <p><i>
     * Comment ::= '&lt;!--' ((Char / '-')* - (Char* '--' Char*)) '--&gt;'
     * </i>
     */
    private Comment getComment() throws ParseException {
        Comment c = null;

        int offset = myReaderOffset;
        int lineStart = myLineStart;
        int lineCount = myLineCount;

        if (match("<!--")) {
            int bufStart = myBufferCount;
            char ch = myChar;
            while (!match("--")) {
                if (ch != EndOfFile) {
                    putBufferChar(ch);
                    ch = getNextChar();
                } else {
                    error("End of comment not found", lineCount, lineStart, offset);
                }
            }
            if (!match('>')) {
                // Comments may not contain the '--' sequence.
                error("Comment contained illegal -- ");
            }
            bufStart = myBufferCount - bufStart;
            myBufferCount -= bufStart;
            c = myDocument.createComment(new String(myBuffer, myBufferCount, bufStart));
        }
        return c;
    }

    /**
     * G[43]:
     * <p><i>
     *     content ::=  CharData? ((element | Reference | CDSect | PI | Comment) CharData?)*
     * </i>
     *
     * This method manages the content within element portions of the document.
     *
     */
    private void getContent(Node parent) throws ParseException {
        Node r;

        for (;;) {
            if (myChar == '&') {
                parseReference(parent);
                continue;
            }
            if (myChar == '<') {
                r = getElement(parent);
                if (r == null) {
                    if ((r = getCDATASection()) == null) {
                        if ((r = getProcessingInstruction()) == null) {
                            r = getComment();
                        }
                    }
                }
                if (r != null) {
                    if (r.getParentNode() == null) {
                        parent.appendChild(r);
                    }
                    continue;
                }
            } else if (myChar != EndOfFile) {
                appendText(parent, getCharData());
                continue;
            }
            break;
        }
    }

    /**
     * Parses the Document type definition. G[28]:
     * <p><i>
     * doctypedecl ::= '&lt;!DOCTYPE' S Name (S ExternalID)? S? ('[' intSubset ']' S?)? '&gt;'
     * </i>
     *
     */
    private DocumentType getDocTypeDecl() throws ParseException {
        if (matchName("<!DOCTYPE")) {
            parseWhitespace();
            String name = getName();
            String pubid = null;
            String sysid = null;
            String content = "";

            if (name == null) {
                error("DOCTYPE must be followed by a name");
            }
            if (matchWhitespace()) {
                if (matchName("PUBLIC")) {
                   parseWhitespace();
                   pubid = parsePubidLiteral();
                   parseWhitespace();
                   sysid = parseLiteral();
                } else if (matchName("SYSTEM")) {
                    parseWhitespace();
                    sysid = parseLiteral();
                }
                // Trailing whitespace
                matchWhitespace();
            }

            // Process the internal subset.
            Hashtable entities = new Hashtable();
            Hashtable notations = new Hashtable();
            if (myChar == '[') {
                int bufStart = myBufferCount;
                int offset = myReaderOffset;
                int lineStart = myLineStart;
                int lineCount = myLineCount;
                char c = getNextChar();

                Hashtable parameters = new Hashtable();
                boolean ignore = false;

                int count = 0;
                check: for (;;) {
                    switch (c) {
                    case '"':
                    case '\'':
                        {
                            char start = c;
                            int literalOffset = myReaderOffset;
                            int literalLineStart = myLineStart;
                            int literalLineCount = myLineCount;
                            do {
                                putBufferChar(c);
                                c = getNextChar();
                                if (c == EndOfFile) {
                                    error("End of literal not found", literalLineCount, literalLineStart, literalOffset);
                                }
                            } while (c != start);
                        }
                        break;
                    case '%':
                        {
                            match('%');
                            String ename = getName();
                            if (ename == null || !match(';')) {
                                error("Invalid entity reference syntax.");
                            }
                            String value = (String)parameters.get(ename);
                            if (value != null) {
                                // Need a blank space between the PEReference and the following markup declaration.
                                putNextChar(' ');
                                // Push the parameter entity value back onto the input
                                for (int i = value.length() - 1; i >= 0; --i) {
                                    putNextChar(value.charAt(i));
                                }
                                c = ' ';
                                putNextChar(c);
                                value = null;
                            } else {
                                error("Invalid parameter entity reference.");
                            }
                        }
                        break;
                    case '<':
                        if (ignore) {
                            // No processing, break check and continue with input.
                            break;
                        } else if (matchName("<!ENTITY")) {
                            parseWhitespace();
                            boolean isParameter;
                            if (match('%')) {
                                isParameter = true;
                                matchWhitespace();
                            } else {
                                isParameter = false;
                            }
                            String ename = getName();
                            parseWhitespace();

                            String epubid = null;
                            String esysid = null;
                            String endata = null;
                            String value = null;
                            com.bellenix.dom.EntitySource eSource = null;

                            // Parse for external and inline entities
                            if (matchName("PUBLIC")) {
                                parseWhitespace();
                                epubid = parsePubidLiteral();
                                parseWhitespace();
                                esysid = parseLiteral();
                            } else if (matchName("SYSTEM")) {
                                parseWhitespace();
                                esysid = parseLiteral();
                            } else {
                                // Parse inline entity
                                value = parseLiteral();
                                for (int k = value.indexOf('%'); k >= 0;) {
                                    int j = value.indexOf(';', k + 1);
                                    if (j < 0) {
                                        error("Invalid parameter entity reference.");
                                    }
                                    String sub = (String)parameters.get(value.substring(k + 1, j));
                                    if (sub == null) {
                                        error("Invalid parameter entity reference.");
                                    }
                                    // Don't process nested parameter entity references immediately since they have
                                    // already been resolved in the case of nested parameter entities
                                    if (sub.indexOf('%') < 0) {
                                        value = new StringBuffer(value.substring(0, k)).append(sub).append(value.substring(j + 1)).toString();
                                        k += sub.length();
                                    } else {
                                        k = j + 1;
                                    }
                                    k = value.indexOf('%', k);
                                }
                            }

                            if (esysid != null && myEntitySource != null) {
                                try {
                                    eSource = myEntitySource.getChildEntity(epubid, esysid);
                                    if (isParameter) {
                                        // Parameter entities must be available for immediately processing
                                        StringBuffer valueBuffer = new StringBuffer();
                                        Reader r = eSource.getReader();
                                        try {
                                            int ch;
                                            while ((ch = r.read()) != -1) {
                                                valueBuffer.append((char)ch);
                                            }
                                        } finally {
                                            r.close();
                                        }
                                        value = valueBuffer.toString();
                                    }
                                } catch (Exception e) {
                                    if ((myParseFlags & THROW_EXTERNAL_ENTITY_RESOLUTION_EXCEPTIONS) != 0) {
                                        error("Error parsing external entity declaration: " + e.getMessage());
                                    }
                                }
                            }
                            matchWhitespace();
                            // NDATA only supported for external entities for general unparsed entities.
                            if (!isParameter && value == null && matchName("NDATA")) {
                                parseWhitespace();
                                endata = parseLiteral();
                                matchWhitespace();
                            }
                            if (!match('>')) {
                                error("Unrecognized syntax in entity declaration.");
                            }

                        // Entities whose value still contains parameter entity references are kept
                        // as unresolved declaration text.
                        boolean unresolved = (eSource == null || endata != null) && value != null && value.indexOf('%') >= 0;

                            if (!isParameter) {
                                if (entities.get(ename) == null) {
                                    Entity e = null;
                                    if (!unresolved) {
                                        e = ((com.bellenix.dom.Document)myDocument).createEntity(ename, epubid, esysid, endata);
                                        try {
                                            if (value != null) {
                                                parseGeneralEntity(e, new StringReader(value), myParseFlags);
                                            } else if (eSource != null) {
                                                try {
                                                    parseGeneralEntity(e, eSource, myParseFlags);
                                                } finally {
                                                    try {
                                                        eSource.getReader().close();
                                                    } catch (IOException ioe) {
                                                    }
                                                }
                                            } else {
                                                unresolved = true;
                                            }
                                        } catch (ParseException pe) {
                                            // There is insufficint information to parse the current entity
                                            // value so mark as unresolved.
                                            unresolved = true;
                                        }
                                        if (!unresolved) {
                                            entities.put(ename, e);
                                        }
                                    }
                                    if (unresolved) {
                                        entities.put(ename, Boolean.FALSE);
                                    }
                                } else {
                                    // Only the first declaration of an entity is used.
                                    unresolved = true;
                                }
                            }

                            if (!unresolved) {
                                // Advance buffer/stream to eat applicable whitespace
                                while (myBufferCount > bufStart) {
                                    c = myBuffer[myBufferCount - 1];
                                    if (c > ' ') {
                                        break;
                                    }
                                    myBufferCount--;
                                    if (c == '\n') {
                                        break;
                                    }
                                }
                                c = myChar;
                                while (c <= ' ') {
                                    if (c == '\n') {
                                        break;
                                    }
                                    c = getNextChar();
                                }
                            } else {
                                putBufferString("<!ENTITY ");
                                if (isParameter) {
                                    putBufferString("% ");
                                }
                                putBufferString(ename);
                                if (epubid != null) {
                                    putBufferString(" PUBLIC \"");
                                    putBufferString(epubid);
                                    putBufferString("\" \"");
                                    putBufferString(esysid);
                                    putBufferChar('"');
                                } else if (esysid != null) {
                                    putBufferString(" SYSTEM \"");
                                    putBufferString(esysid);
                                    putBufferChar('"');
                                }
                                if (endata != null) {
                                    putBufferString(" NDATA \"");
                                    putBufferString(endata);
                                    putBufferChar('"');
                                }
                                if (value != null) {
                                    for (int k = value.indexOf('"'); k >= 0;) {
                                        value = new StringBuffer(value.substring(0, k)).append("&quot;").append(value.substring(k + 1)).toString();
                                        k = value.indexOf('"', k + 6);
                                    }
                                    putBufferString(" \"");
                                    putBufferString(value);
                                    putBufferChar('"');
                                }
                                putBufferString(">\n");
                            }
                            if (isParameter && parameters.get(ename) == null) {
                                if (value == null) {
                                    value = new StringBuffer("%").append(ename).append(";").toString();
                                }
                                parameters.put(ename, value);
                            }
                            c = myChar;
                            continue check;
                        } else if (matchName("<!NOTATION")) {
                            parseWhitespace();
                            String ename = getName();
                            parseWhitespace();

                            String epubid = null;
                            String esysid = null;
                            String value = null;

                            if (matchName("PUBLIC")) {
                                // Parse system id also
                                parseWhitespace();
                                epubid = parsePubidLiteral();
                                parseWhitespace();
                                esysid = parseLiteral();
                            } else if (matchName("SYSTEM")) {
                                parseWhitespace();
                                esysid = parseLiteral();
                            } else {
                                error("NOTATION requires SYSTEM or PUBLIC identifier.");
                            }
                            matchWhitespace();
                            if (!match('>')) {
                                error("Unrecognized syntax in notation declaration.");
                            }

                            // Advance buffer/stream to eat applicable whitespace
                            boolean last = false;
                            c = myChar;
                            while (!last && c <= ' ') {
                                last = c == '\n';
                                c = getNextChar();
                            }

                            if (notations.get(ename) == null) {
                                Notation e = null;
                                e = ((com.bellenix.dom.Document)myDocument).createNotation(ename, epubid, esysid);
                                notations.put(ename, e);
                            }
                            c = myChar;
                            continue check;
                        } else if (match("<!--")) {
                            while (!match("--") && c != EndOfFile) {
                                c = getNextChar();
                            }
                            if (!match(">")) {
                                error("Comment must end with \"--\">.");
                            }

                            c = myChar;
                            continue check;
                        }
                        break;
                    case '[':
                        count++;
                        break;
                    case ']':
                        if (count-- == 0) {
                            getNextChar();
                            bufStart = myBufferCount - bufStart;
                            myBufferCount -= bufStart;
                            content = new String(myBuffer, myBufferCount, bufStart);
                            matchWhitespace();
                            break check;
                        }
                        break;
                    case EndOfFile:
                        error("End of internal subset not found", lineCount, lineStart, offset);
                    }
                    putBufferChar(c);
                    c = getNextChar();
                }
            }
            if (!match('>')) {
                error("Unrecognized characters in internal subset");
            }

            // An existing doctype must agree with the declaration being parsed.
            com.bellenix.dom.DocumentType type = (com.bellenix.dom.DocumentType) myDocument.getDoctype();
            if (type != null) {
                if (!type.getName().equals(name)) {
                    error("Document type is not correct");
                }
                String s = type.getPublicId();
                if (s != pubid && (s == null || pubid == null || !s.equals(pubid))) {
                    error("Publid ID is not correct");
                }
                s = type.getSystemId();
                if (s != sysid && (s == null || sysid == null || !s.equals(sysid))) {
                    error("System ID is not correct");
                }
                if (content != null) {
                    content = content.trim();
                    if (content.length() == 0) {
                        content = null;
                    }
                }
                s = type.getContent();
                if (s != null) {
                    s = s.trim();
                    if (s.length() == 0) {
                        s = null;
                    }
                }
                if (s != content && (s == null || content == null || !s.equals(content))) {
                    error("Internal subset is not correct");
                }
            } else {
                type = (com.bellenix.dom.DocumentType) ((com.bellenix.dom.Document)myDocument).createDocumentType(name, pubid, sysid, content);
            }

            Object next;
            for (Enumeration e = entities.elements(); e.hasMoreElements();) {
                next = e.nextElement();
                if (next instanceof Entity) {
                    type.setEntity((Entity)next);
                }
            }

            for (Enumeration e = notations.elements(); e.hasMoreElements();) {
                next = e.nextElement();
                if (next instanceof Notation) {
                    type.setNotation((Notation)next);
                }
            }

            return type;
        }
        return null;
    }

    /**
     * Parses an XML Element. G[39]:
     * <p><i>
     * element ::= EmptyElemTag | STag content ETag
     * </i>
     */
    private Element getElement(Node parent) throws ParseException {
        if (myChar == '<') {
            String name;
            int offset = myReaderOffset;
            int lineStart = myLineStart;
            int lineCount = myLineCount;

            boolean replaceText = false;

            getNextChar();
            name = getName();
            boolean hasKey = false;
            if (name != null) {
                Attr attribute;
                Element e = myDocument.createElement(name);

                while (matchWhitespace()) {
                    String attname = getName();
                    if (attname != null) {
                        if ((myParseFlags & FAKE_DATABASE_MARKS) != 0 && !hasKey && parent != null && parent.getNodeType() == Node.ELEMENT_NODE && ((com.bellenix.dom.Element) e).isKeyAttribute(attname, parent.getNodeName())) {
                            hasKey = true;
                        }
                        attribute = myDocument.createAttribute(attname);
                        matchWhitespace();
                        if (match('=')) {
                            matchWhitespace();
                        } else {
                            error("Attribute specification requires '='");
                        }
                        parseAttributeValue(attribute);
                        if (e.setAttributeNode(attribute) != null) {
                            error("Duplicate attribute specification");
                        }
                    }
                }

                if ((myParseFlags & FAKE_DATABASE_MARKS) != 0 && parent != null && parent.getNodeType() == Node.ELEMENT_NODE) {
                    // Every element is going to be possibly new and should be given a marker of 0 for when it is saved and
                    // reloaded at a later date.
                    e.setAttribute("i.date", "0");
                    if (!hasKey) {
                        e.setAttribute("i.uid", Long.toString(UidGenerator.nextLong()));
                    }
                }

                if (parent != null && (myParseFlags & PROCESS_DELTA_UPDATES) != 0) {
                    String remove = e.getAttribute("i.remove");
                    if (remove != null) {
                        e.removeAttribute("i.remove");
                    }
                    Element target;
                    if (parent.getNodeType() == Node.ELEMENT_NODE) {
                        String uid = null;
                        boolean before = false;
                        uid = e.getAttribute("i.uid");
                        target = (Element)((com.bellenix.dom.Element) parent).getChild(e, 0, true);

                        if (uid == null) {
                            uid = e.getAttribute("i.before");
                            if (uid != null) {
                                before = true;
                                e.removeAttribute("i.before");
                            }
                        }

                        if (uid != null) {
                            // Uid specified so locate element with same uid
                            while (target != null) {
                                String s = target.getAttribute("i.uid");
                                if (s != null && s.equals(uid)) {
                                    break;
                                }
                                Node n = target.getNextSibling();
                                if ((n == null) || (n.getNodeType() != Node.ELEMENT_NODE) || (n.getNodeName() != target.getNodeName())) {
                                    target = null;
                                } else {
                                    target = (Element)n;
                                }
                            }
                            if (before) {
                                if (target != null) {
                                    target.getParentNode().insertBefore(e, target);
                                }
                                target = null;      // Skip processing and continue with next element
                            }
                        }
                    } else if (parent.getNodeType() == Node.DOCUMENT_NODE) {
                        target = ((Document)parent).getDocumentElement();
                    } else {
                        target = null;
                    }

                    if (target != null) {
                        if (e.getAttribute("i.date") == null || target.getAttribute("i.date") == null) {
                            error("Duplicate element found with no database date specified");
                        }
                        replaceText = true;
                        if (remove != null) {
                            int j = -1;
                            do {
                                int start = j + 1;
                                j = remove.indexOf(' ', start);
                                String r;
                                if (j >= 0) {
                                    r = remove.substring(start, j);
                                } else {
                                    r = remove.substring(start);
                                }
                                if (r.startsWith(".")) {
                                    if (r.equals(".element")) {
                                        e.appendChild(target);
                                    } else if (r.equals(".text")) {
                                        Node n = target.getFirstChild();
                                        Node rem;
                                        while (n != null) {
                                            rem = null;
                                            if (n.getNodeType() == Node.TEXT_NODE) {
                                                rem = n;
                                            }
                                            n = n.getNextSibling();
                                            if (rem != null) {
                                                target.removeChild(rem);
                                            }
                                        }
                                    }
                                } else {
                                    target.removeAttribute(r);
                                }
                            } while (j >= 0);
                        }

                        NamedNodeMap attrs = e.getAttributes();
                        int len = attrs.getLength();
                        for (int j = 0; j < len; ++j) {
                            target.setAttributeNode((Attr)attrs.item(j).cloneNode(true));
                        }
                        e = target;
                    }
                }

                if ((myParseFlags & ELEMENT_POSITION_ATTRIBUTES) != 0) {
                    int count = myBufferCount;
                    putBufferIntString(lineCount);
                    putBufferChar('.');
                    putBufferIntString(offset - lineStart);
                    e.setAttribute("i.pos", new String(myBuffer, count, myBufferCount - count));
                    myBufferCount = count;
                }

                // Allow for empty tags.  No xml content encountered, so send back the newly created element.
                if (match("/>")) {
                    return e;
                }

                if (match('>')) {
                    if (!match("</")) { // Watch for existing end tag.
                        if (replaceText) {
                            // Get reference to first child node
                            Node n = e.getFirstChild();
                            Node rem;
                            while (n != null) {
                                rem = null;
                                if (n.getNodeType() == Node.TEXT_NODE) {
                                    rem = n;
                                }
                                n = n.getNextSibling();
                                if (rem != null) {
                                    e.removeChild(rem);
                                }
                            }
                        }
                        getContent(e);
                        if (!match("</")) {
                            error("Invalid element content");
                        }
                    }
                    if (matchName(name)) {
                        matchWhitespace();
                        if (!match('>')) {
                            error("Invalid characters in end tag");
                        }
                    } else {
                        error("Mismatched end tag");
                    }
                } else {
                    error("Invalid characters in element start tag");
                }
                return e;
            } else {
                // Put back the character for use in getContent
                putNextChar('<');
            }
        }
        return null;
    }

    private Object getEntityReference(String name) {
        int i = StandardEntities.indexOf(name);
        int j = i + name.length();
        if (i >= 0 && (StandardEntities.charAt(i - 1) == ' ') && (StandardEntities.charAt(j) == ' ')) {
            return StandardEntities.substring(j + 1, j + 2);
        } else {
            return ((com.bellenix.dom.Document)myDocument).createEntityReference(name);
        }
    }

    /**
     * G[27]
     * <p><i>
     * Misc ::= Comment | PI | Whitespace
     * </i>
     */
    private Node getMisc() throws ParseException {
        Node r = null;

        matchWhitespace();
        if (r == null) {
            if ((r = getProcessingInstruction()) == null) {
                r = getComment();
            }
        }
        return r;
    }

    /**
     * Parses a XML name. G[5]:
     * <p><i>
     * Name ::= (Letter | '_' | ':') (NameChar)*
     * </i>
     */
    private String getName() throws ParseException {
        if ((lookupChar(myChar, NameStartTable, NameStartLow) & 1) != 0) {
            int bufStart = myBufferCount;
            do {
                putBufferChar(myChar);
                getNextChar();
            } while ((lookupChar(myChar, NameCharTable, NameCharLow) & 1) != 0);
            bufStart = myBufferCount - bufStart;
            myBufferCount -= bufStart;
            return new String(myBuffer, myBufferCount, bufStart);
        }
        return null;
    }

    private char getNextChar() throws ParseException {
        int c;
        boolean nextCR = false;

        myReaderOffset++;
        if (myUnreadCharCount > 0) {
            return myChar = myUnreadChars[--myUnreadCharCount];
        }
        try {
            c = myReader.read();
        } catch (IOException e) {
            error("Could not read document: " + e.toString());
            return 0; 
        }

        if (c < 32) {
            switch (c) {
            case 9: // Tab
                break;
            case 10: // NewLine
                if (!myLastCR) {
                    break;
                }
                myLastCR = false;
                return getNextChar();
            case 13: // Carrage return
                c = 10;
                nextCR = true;
                break;
            case -1:
                c = EndOfFile;
                break;
            default:
                error("Invalid XML character");
                break;
            }
            if (c == 10) {
                myLineCount++;
                myLineStart = myReaderOffset;
            }
        } else if (c >= 0xFFFE) {
                error("Invalid XML character");
        }
        myLastCR = nextCR;
        return myChar = (char)c;
    }

    /**
     * Parses an XML Processing Instruction. G[16]:
     * <p><i>
     * PI ::= '&lt;?' PITarget (S (Char* - (Char* '?&gt;' Char*)))? '?&gt;'
     * </i>
     */

    private ProcessingInstruction getProcessingInstruction() throws ParseException {
        ProcessingInstruction pi = null;

        int offset = myReaderOffset;
        int lineStart = myLineStart;
        int lineCount = myLineCount;

        if (match("<?")) {
            String name = getName();
            if (name != null) {
                String value = "";
                if (name.equalsIgnoreCase("XML")) {
                    // Cannot use the 'xml' PI target name here.
                    error("Illegal use of xml target name", lineCount, lineStart, offset);
                }
                if (isWhitespace()) {
                    int bufStart = myBufferCount;
                    char c = myChar;
                    while (!match("?>")) {
                        if (c != EndOfFile) {
                            putBufferChar(c);
                            c = getNextChar();
                        } else {
                            error("End of processing instruction not found", lineCount, lineStart, offset);
                        }
                    }
                    bufStart = myBufferCount - bufStart;
                    myBufferCount -= bufStart;
                    value = new String(myBuffer, myBufferCount, bufStart);
                } else {
                    if (!match("?>")) {
                        error("Illegal characters in processing instruction");
                    }
                }
                pi = (ProcessingInstruction) myDocument.createProcessingInstruction(name, value);
            } else {
                error("Invalid target name of processing instruction", lineCount, lineStart, offset);
            }
        }
        return pi;
    }

    /**
     * Parses the prolog for a document. G[22]:
     * <p><i>
     * XMLDecl ::= '&lt;?xml' VersionInfo EncodingDecl? SDDecl? S? '?&gt;'
     */
    private ProcessingInstruction getXMLDecl() throws ParseException {
        int offset = myReaderOffset;
        int lineStart = myLineStart;
        int lineCount = myLineCount;
        String version = null;
        String encoding = null;
        String standalone = null;

        if (matchName("<?xml")) {
            parseWhitespace();
            if (matchName("version")) {
                matchWhitespace();
                if (!match('=')) {
                    error("Missing '='", lineCount, lineStart, offset);
                }
                matchWhitespace();
                version = parseLiteral();
            } else {
                error("Missing XML version");
            }
            // XMLDecl is complete if whitespace follows version section and document can be optionally encoded
            if (matchWhitespace()) {
                if (match("encoding")) {
                    matchWhitespace();
                    if (!match('=')) {
                        error("Missing '='", lineCount, lineStart, offset);
                    }
                    matchWhitespace();
                    encoding = parseLiteral();
                }
                if (matchWhitespace()) {
                    if (match("standalone")) {
                        matchWhitespace();
                        if (!match('=')) {
                            error("Missing '='", lineCount, lineStart, offset);
                        }
                        matchWhitespace();
                        standalone = parseLiteral();
                    }
                    matchWhitespace();
                }
            }
            if (!match("?>")) {
                error("XMLDecl must end with ?>");
            }
            return myDocument.createProcessingInstruction("xml", " version=\"" + version + "\"" + (encoding != null ? " encoding=\"" + encoding + "\"" : "") + (standalone != null ? " standalone=\"" + standalone + "\"" : ""));
        }
        return null;
    }

    /**
     * Returns <code>true</code> if the current parsing position is whitespace.
     */
    private boolean isWhitespace() {
        return (myChar <= ' ');
    }

    private static int lookupChar(char c, char[] table, int low) {
        int t = (c < 0x100) ? low : table.length; // 0-255 use small table.
        int p = 0;
        do {
            int h = t >> 1;
            int q = p + h;
            if (c < table[q]) {
                t = h;
            } else {
                p = q;
                t = t - h;
            }
        } while (t > 1);
        return p;
    }

    /**
     * Matches a single character <code>key</code> to the current document position.  If the
     * key matches, the xml document is advanced and the method returns true. Otherwise false
     * will be returned if no match is found.
     */
    private boolean match(char key) throws ParseException {
        if (myChar == key) {
            getNextChar();
            return true;
        }
        return false;
    }

    /**
     * Matches a string <code>key</code> to the current document position.  If the
     * key matches, the xml document is advanced and the method returns true. Otherwise false
     * will be returned if no match is found.
     */
    private boolean match(String key) throws ParseException {
        int len = key.length();
        char c = myChar;
        for (int i = 0; i < len; ++i) {
            if (c != key.charAt(i)) {
                while (i-- > 0) {
                    putNextChar(key.charAt(i));
                }
                return false;
            }
            c = getNextChar();
        }
        return true;
    }

    /**
    * Attempt to match key to text, ensuring that a valid xml character follows the value.
    */
    private boolean matchName(String key) throws ParseException {
        int len = key.length();
        int i = 0;
        char c = myChar;
        while (c == key.charAt(i)) {
            c = getNextChar();
            if (++i == len) {
                if ((lookupChar(myChar, NameCharTable, NameCharLow) & 1) == 0) {
                    return true;
                }
                break;
            }
        }
        while (i-- > 0) {
            putNextChar(key.charAt(i));
        }
        return false;
    }

    /**
     * White space is Not saved on match. This avoids having to backup the Reader.
     */
    private boolean matchWhitespace() throws ParseException {
        if (myChar <= ' ') {
            while (getNextChar() <= ' ');
            return true;
        }
        return false;
    }

    private String normalizeAttValue(String value) {
        value = value.replace('\n', ' ');
        value = value.replace('\r', ' ');
        value = value.replace('\t', ' ');
        value = value.replace('\r', ' ');
        return value;
    }

    /**
     * Parses a value of an attribute. G[10]:
     * <p><i>
     * AttValue ::= '"' ([^<&"] | Reference)* '"' | "'" ([^<&'] | Reference)* "'"
     * </i>
     */
    private void parseAttributeValue(Attr attribute) throws ParseException {
        char start = myChar;
        int offset = myReaderOffset;
        int lineStart = myLineStart;
        int lineCount = myLineCount;

        if (start == '"' || start == '\'') {
            int bufStart = myBufferCount;
            char c = getNextChar();
            if (c <= ' ') {
                c = ' ';
            }
            while (!match(start)) {
                if (c == '&') {
                    bufStart = myBufferCount - bufStart;
                    myBufferCount -= bufStart;
                    if (bufStart > 0) {
                        appendText(attribute, normalizeAttValue(new String(myBuffer, myBufferCount, bufStart)));
                    }
                    bufStart = myBufferCount;
                    parseReference(attribute);
                    c = myChar;
                } else if (c == EndOfFile) {
                    error("Non-terminated attribute value", lineCount, lineStart, offset);
                } else if (c == '<') {
                    error("Attribute value may not contain '<', use &lt;");
                } else {
                    putBufferChar(c);
                    c = getNextChar();
                }
            }
            bufStart = myBufferCount - bufStart;
            myBufferCount -= bufStart;
            if (bufStart > 0) {
                appendText(attribute, normalizeAttValue(new String(myBuffer, myBufferCount, bufStart)));
            }
        } else{
            error("Attribute value must begin with a quote character");
        }
    }

     /**
      * Parses a complete xml document. G[1]:
      * <p><i>
      * document ::= prolog element Misc*
      * </i>
      */
    private void parseDocument(Document document) throws ParseException {
        Node r;

        parseProlog(document);
        r = getElement(document);
        if (r != null) {
            if (r.getParentNode() == null) {
                Element de = document.getDocumentElement();
                if (de != null) {
                    document.replaceChild(r, de);
                } else {
                    document.appendChild(r);
                }
            }
            while ((r = getMisc()) != null) {
                if (r.getParentNode() == null) {
                    document.appendChild(r);
                }
            }
        }
        if (myChar != EndOfFile) {
            error("Unrecognized data in document: " + ((int)myChar));
        }
    }

    /**
     * Parses a document into the given DOM instance.
     */
    public static void parseDocument(Document document, com.bellenix.dom.EntitySource entitySource, int parseFlags) throws ParseException {
        Parser p = new Parser(document, entitySource, parseFlags);
        p.parseDocument(document);
    }

    /**
     * Parses a document into the given DOM instance.
     *
     * @param reader - A <code>java.io.Reader</code>
     */
    public static void parseDocument(Document document, Reader reader, int parseFlags) throws ParseException {
        Parser p = new Parser(document, reader, parseFlags);
        p.parseDocument(document);
    }

    /**
     * Parses an XML document.
     *
     * @param url - The source of the document to be parsed.
     */
    public static void parseDocument(Document document, URL url, int parseFlags) throws ParseException, IOException {
        Parser p = new Parser(document, url, parseFlags);
        try {
            p.parseDocument(document);
        } finally {
            p.myReader.close();
        }
    }

    private static Element parseElement(Parser p) throws ParseException {
        Element e = null;
        p.matchWhitespace();
        e = p.getElement(null);
        p.matchWhitespace();
        if (e == null) {
            p.error("No element syntax found in stream");
        }
        if (p.myChar != EndOfFile) {
            p.error("Extra characters found in stream after element");
        }
        return e;
    }

    /**
     * Parses an Element out of an input stream and returns it.
     *
     * @return A <code>org.w3c.dom.Element</code> 
     */
    public static Element parseElement(Document document, com.bellenix.dom.EntitySource entitySource, int parseFlags) throws ParseException {
        Parser p = new Parser(document, entitySource, parseFlags);
        return parseElement(p);
    }

    /**
     * Parses an Element out of an input stream and returns it.
     *
     * @return A <code>org.w3c.dom.Element</code> 
     */
    public static Element parseElement(Document document, Reader reader, int parseFlags) throws ParseException {
        Parser p = new Parser(document, reader, parseFlags);
        return parseElement(p);
    }

    /**
     * Parses an Element out of an input stream and returns it.
     *
     * @return A <code>org.w3c.dom.Element</code> 
     */
    public static Element parseElement(Document document, URL url, int parseFlags) throws ParseException, IOException {
        Parser p = new Parser(document, url, parseFlags);
        try {
            return parseElement(p);
        } finally {
            p.myReader.close();
        }
    }

    /**
     * A general entity is a piece of declared content in the DTD subset that can be
     * referenced as markup in the document body.
     */
    public static void parseGeneralEntity(Entity entity, com.bellenix.dom.EntitySource entitySource, int parseFlags) throws ParseException {
        Parser p = new Parser(entity.getOwnerDocument(), entitySource, parseFlags);
        parseGeneralEntity(entity, p);
    }

    /**
     * A general entity is a piece of declared content in the DTD subset that can be
     * referenced as markup in the document body.
     */
    private static void parseGeneralEntity(Entity entity, Parser p) throws ParseException {
        p.getContent(entity);
        if (p.myChar != EndOfFile) {
            p.error("Entity contained invalid structure");
        }
    }

    /**
     * A general entity is a piece of declared content in the DTD subset that can be
     * referenced as markup in the document body.
     */
    public static void parseGeneralEntity(Entity entity, Reader reader, int parseFlags) throws ParseException {
        Parser p = new Parser(entity.getOwnerDocument(), reader, parseFlags);
        parseGeneralEntity(entity, p);
    }

    /**
     * A general entity is a piece of declared content in the DTD subset that can be
     * referenced as markup in the document body.
     */
    public static void parseGeneralEntity(Entity entity, URL url, int parseFlags) throws ParseException, IOException {
        Parser p = new Parser(entity.getOwnerDocument(), url, parseFlags);
        try {
            parseGeneralEntity(entity, p);
        } finally {
            p.myReader.close();
        }
    }

    /**
     * Parses a sequence of characters.  When called a valid default for start is '"' or a single
     * quote character. G[11]:
     * <p><i>
     * SystemLiteral ::= ('"' [^"]* '"') | ("'" [^']* "'")<br>
     *  PubidLiteral ::= '"' PubidChar* '"' | "'" (PubidChar - "'")* "'"<br>
     * </i>
     */
    String parseLiteral() throws ParseException {
        int bufStart = myBufferCount;
        char start = myChar;
        int offset = myReaderOffset;
        int lineStart = myLineStart;
        int lineCount = myLineCount;

        if (start == '"' || start == '\'') {
            char c = getNextChar();
            while (!match(start)) {
                if (c == EndOfFile) {
                    error("Non-terminated literal", lineCount, lineStart, offset);
                }
                putBufferChar(c);
                c = getNextChar();
            }
        } else {
            error("Literal must begin with a quote character");
        }
        bufStart = myBufferCount - bufStart;
        myBufferCount -= bufStart;
        return new String(myBuffer, myBufferCount, bufStart);
    }

    private void parseProlog(Document parent) throws ParseException {
        Node r;

        // Optional XML declaration
        r =  getXMLDecl();
        if (r != null) {
            if (r.getParentNode() == null) {
                parent.appendChild(r);
            }
        }
        while ((r = getMisc()) != null) {
            if (r.getParentNode() == null) {
                parent.appendChild(r);
            }
        }
        r = getDocTypeDecl();
        if (r != null) {
            if (r.getParentNode() == null) {
                parent.appendChild(r);
            }
            // Expand out any entity and entity reference nodes encountered.
            expandERefs((DocumentType)r);
            while ((r = getMisc()) != null) {
                if (r.getParentNode() == null) {
                    parent.appendChild(r);
                }
            }
        }
    }

    private String parsePubidLiteral() throws ParseException {
        int bufStart = myBufferCount;
        char start = myChar;
        int offset = myReaderOffset;
        int lineStart = myLineStart;
        int lineCount = myLineCount;

        if (start == '"' || start == '\'') {
            char c = getNextChar();
            while(!match(start)) {
                if (c == EndOfFile) {
                    error("Non-terminated public id literal", lineCount, lineStart, offset);
                } else if ((lookupChar(c, PubidTable, PubidLow) & 1) == 0) {
                    error("Public ID contains illegal character " + ((int)c) + "--" + lookupChar(c, PubidTable, PubidLow) + "--" + PubidLow, lineCount, lineStart, offset);
                }
                putBufferChar(c);
                c = getNextChar();
            } 
        } else {
             error("Public id literal must begin with a quote character");
        }
        bufStart = myBufferCount - bufStart;
        myBufferCount -= bufStart;
        return new String(myBuffer, myBufferCount, bufStart);
    }

    /**
     * Parses an Entity or Character reference.  When this method is called, the current
     * character position parser position must be at the '&' character, otherwise nothing
     * happens.
     */
    private void parseReference(Node parent) throws ParseException {
        Object substitution;

        if (myChar == '&') {
            int c = getNextChar();
            if (myChar == '#') {
                c = 0;
                char cc = getNextChar();
                if (cc == 'x') {
                    cc = getNextChar();
                    do {
                        if (cc >= '0' && cc <= '9') {
                            c *= 16;
                            c += cc - '0';
                        } else if (cc >= 'A' && cc <= 'F') {
                            c *= 16;
                            c += cc - 'A' + 10;
                        } else if (cc >= 'a' && cc <= 'f') {
                            c *= 16;
                            c += cc - 'a' + 10;
                        } else {
                            break;
                        }
                        cc = getNextChar();
                    } while (c < 1000000);
                } else {
                    do {
                        if (cc >= '0' && cc <= '9') {
                            c *= 10;
                            c += cc - '0';
                            cc = getNextChar();
                        } else {
                            break;
                        }
                    } while (c < 1000000);
                }
                if (cc != ';' || (c >= 0xD800 && (c < 0xE000 || c >= 0xFFFE && (c < 0x10000 || c >= 0x110000))) || (c < 32) && c != '\t' && c != '\n' && c != '\r') {
                    error("Invalid XML character reference");
                    return;
                }
                if (c <= ' ') {
                    // Whitespace character references are not supported.
                    error("Whitespace reference not supported by current w3 DOM apis");
                    return;
                }
                substitution = new String(new int[] { c }, 0, 1);
            } else {
                String name = getName();
                if (name == null) {
                    error("Entity reference requires name");
                }
                substitution = getEntityReference(name);
            }
            if (!match(';')) {
                error("Unterminated reference");
                return;
            }
            if (substitution instanceof String) {
                appendText(parent, (String)substitution);
            } else {
                parent.appendChild((Node)substitution);
            }
        }
    }

    /**
     * Parses required whitespace, raising an error when none is found.
     *
     */
    private void parseWhitespace() throws ParseException {
        if (myChar <= ' ') {
            // Whitespace is ' ' and below normally (excluding escapes, CR, etc)
            while (getNextChar() <= ' ');
        } else {
            error("White space required");
        }
    }

    private void putBufferChar(char prevChar) {
        if (myBufferCount == myBuffer.length) {
            char[] n = new char[myBufferCount * 2]; 
            System.arraycopy(myBuffer, 0, n, 0, myBufferCount);
            myBuffer = n;
        }
        myBuffer[myBufferCount++] = prevChar;
    }

    /**
     * Adds a representation of an int to the buffer.
     */
    private void putBufferIntString(int value) {
        int c1 = myBufferCount;
        do {
            putBufferChar((char)('0' + (value % 10)));
            value /= 10;
        } while (value > 0);
        char tmp;
        int c2 = myBufferCount - 1;
        while (c1 < c2) {
            tmp = myBuffer[c1];
            myBuffer[c1++] = myBuffer[c2];
            myBuffer[c2--] = tmp;
        }
    }

    /**
     * Appends a String to the io buffer.
     */
    private void putBufferString(String value) {
        if (myBufferCount + value.length() > myBuffer.length) {
            char[] n = new char[myBufferCount * 2 + value.length()]; 
            System.arraycopy(myBuffer, 0, n, 0, myBufferCount);
            myBuffer = n;
        }
        int len = value.length();
        for (int i = 0; i < len; ++i) {
            myBuffer[myBufferCount++] = value.charAt(i);
        }
    }

    /**
     * Adds a character onto the character stream to be processed.
     */
    private void putNextChar(char prevChar) {
        if (myUnreadCharCount == myUnreadChars.length) {
            char[] n = new char[myUnreadCharCount * 2]; 
            System.arraycopy(myUnreadChars, 0, n, 0, myUnreadCharCount);
            myUnreadChars = n;
        }
        --myReaderOffset;
        myUnreadChars[myUnreadCharCount++] = myChar;
        myChar = prevChar;
    }

}
