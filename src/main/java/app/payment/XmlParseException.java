package app.payment;

/**
 * Raised when XML input cannot be read.
 */
public class XmlParseException extends Exception {
    public XmlParseException(String message) {
	super(message);
    }
}
