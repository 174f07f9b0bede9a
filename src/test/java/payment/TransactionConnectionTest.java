/*
 * Checks TransactionConnection both ways. toXml wraps a transaction in a request envelope that
 * carries the store id and API token. readReceipt parses a reply stream whose values
 * TransactionResponse2 exposes.
 */
package payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.payment.TransactionResponse2;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class TransactionConnectionTest {

    @Test
    public void requestEnvelopeHoldsStoreTokenAndTransaction() {
	// The expected text fixes the exact layout: an XML declaration, one element per line, and the
	// transaction's fields indented two spaces inside an element named by the request type.
	String sale=new TransactionConnection("store1","tok",
	    new SaleRequest("ord-1","1.00","4111111111111111","2712","7"),false).toXml();
	assertEquals("<?xml version=\"1.0\"?>\n<request>\n<store_id>store1</store_id>\n"
	    +"<api_token>tok</api_token>\n<purchase>\n  <order_id>ord-1</order_id>\n"
	    +"  <amount>1.00</amount>\n  <pan>4111111111111111</pan>\n"
	    +"  <expdate>2712</expdate>\n  <crypt_type>7</crypt_type>\n</purchase>\n"
	    +"</request>\n",sale);
	// A void becomes a purchasecorrection element holding the order id, the transaction number and
	// the crypt type.
	String correction=new TransactionConnection("s","t",
	    new VoidRequest("ord-1","24-0_7","7"),true).toXml();
	assertTrue(correction,correction.contains("<purchasecorrection>\n  <order_id>ord-1</order_id>\n"
	    +"  <txn_number>24-0_7</txn_number>\n  <crypt_type>7</crypt_type>\n</purchasecorrection>\n"));
    }

    @Test
    public void receiptFieldsAreReadFromTheFirstReceipt() throws Exception {
	String reply="<?xml version=\"1.0\"?><response><receipt><ReceiptId>ord-1</ReceiptId>"
	    +"<ResponseCode>027</ResponseCode><Complete>true</Complete><Message>APPROVED</Message>"
	    +"<TransID>24-0_7</TransID><BankTotals>null</BankTotals></receipt>"
	    +"<receipt><ResponseCode>999</ResponseCode></receipt></response>";
	// The second receipt's ResponseCode 999 must be ignored, and the BankTotals text "null" must
	// come back as a Java null.
	TransactionResponse2 r=new TransactionResponse2(TransactionConnection.readReceipt(
	    new ByteArrayInputStream(reply.getBytes())));
	assertEquals("027",r.getResponseCode());
	assertEquals("true",r.getComplete());
	assertEquals("APPROVED",r.getMessage());
	assertEquals("24-0_7",r.getTransId());
	assertEquals(null,r.getBankTotals());
    }
}
