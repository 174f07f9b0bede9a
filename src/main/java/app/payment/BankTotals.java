package app.payment;

/**
 * The BankTotals element of a receipt.
 */
public class BankTotals extends XmlElement {
}
