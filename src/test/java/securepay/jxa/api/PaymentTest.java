/*
 * Runs a Payment against a local HttpServer and checks the XML message it sends, field by field,
 * along with the reply it parses. The server records the request body and answers with a fixed
 * approved reply. A second test covers a refused connection and a slow server, and checks the
 * status code Payment reports for each.
 */
package securepay.jxa.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;

import securepay.jxa.message.LogTimeFormat;

public class PaymentTest {

   private static final String REPLY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SecurePayMessage>"
      + "<Status><statusCode>000</statusCode><statusDescription>Normal</statusDescription></Status>"
      + "<Payment><TxnList count=\"1\"><Txn ID=\"1\"><txnType>15</txnType><approved>Yes</approved>"
      + "<responseCode>00</responseCode><responseText>Approved</responseText><txnID>T42</txnID>"
      + "</Txn></TxnList></Payment></SecurePayMessage>";

   private HttpServer server;
   /**
    * Volatile because the handler writes it on the server's thread and the test reads it after
    * process returns.
    */
   private volatile byte[] request;

   @After
   public void stop()
   {
      if( server != null )
         server.stop( 0 );
   }

   private String serve( long delayMillis ) throws Exception
   {
      // Port 0 lets the system pick a free port. The URL built below reads that port back, and the
      // context "/" matches its path.
      server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
      server.createContext( "/", ex -> {
         request = ex.getRequestBody().readAllBytes();
         // The delay holds the reply back, so a client timeout shorter than the delay fires first.
         try { Thread.sleep( delayMillis ); } catch( InterruptedException e ) { }
         // REPLY is all ASCII, so its character count equals the UTF-8 byte count sent as the
         // length.
         ex.sendResponseHeaders( 200, REPLY.length() );
         ex.getResponseBody().write( REPLY.getBytes( StandardCharsets.UTF_8 ) );
         ex.close();
      } );
      server.start();
      return "http://127.0.0.1:" + server.getAddress().getPort() + "/test/directentry";
   }

   private static Payment debit( String url, int timeout )
   {
      Payment p = new Payment();
      p.setServerURL( url );
      p.setMerchantId( "ABC0001" );
      p.setProcessTimeout( timeout );
      Txn t = p.addTxn( 15, "INV1" );
      t.setTxnSource( 8 );
      t.setAmount( "1250" );
      t.setAccountName( "Jo Bloggs" );
      t.setAccountNumber( "123456" );
      t.setBsbNumber( "012012" );
      return p;
   }

   @Test
   public void debitIsSentInTheMessageLayoutAndItsReplyRead() throws Exception
   {
      Payment p = debit( serve( 0 ), 10 );
      assertTrue( p.process( "secret" ) );

      Document sent = DocumentBuilderFactory.newInstance().newDocumentBuilder()
         .parse( new ByteArrayInputStream( request ) );
      XPath x = XPathFactory.newInstance().newXPath();
      String stamp = x.evaluate( "/SecurePayMessage/MessageInfo/messageTimestamp", sent );
      // The stamp must be twenty digits, then a sign and three digits. LogTimeFormat must parse it
      // back to the same instant that Payment recorded.
      assertTrue( stamp, stamp.matches( "\\d{20}[+-]\\d{3}" ) );
      assertEquals( p.getMessageTimestamp(), new LogTimeFormat( stamp ).toDate() );
      // concat joins many XPath results with bars, so one assertion checks the timeout, API
      // version, merchant, password, request type and transaction count.
      assertEquals( "10|java-4.1.2|ABC0001|secret|Payment|1",
         x.evaluate( "concat(//MessageInfo/timeoutValue, '|', //apiVersion, '|', //MerchantInfo/merchantID, '|',"
            + " //MerchantInfo/password, '|', /SecurePayMessage/RequestType, '|', /SecurePayMessage/Payment/TxnList/@count)", sent ) );
      assertEquals( "15|8|1250|INV1|012012|123456|Jo Bloggs",
         x.evaluate( "concat(//Txn[@ID='1']/txnType, '|', //Txn/txnSource, '|', //Txn/amount, '|', //Txn/purchaseOrderNo,"
            + " '|', //Txn/DirectEntryInfo/bsbNumber, '|', //DirectEntryInfo/accountNumber, '|', //DirectEntryInfo/accountName)", sent ) );

      // The reply's statusCode "000" is read as the number 0.
      assertEquals( 0, p.getStatusCode() );
      Txn r = p.getTxn( 0 );
      assertTrue( r.getApproved() );
      assertEquals( "00", r.getResponseCode() );
      assertEquals( "T42", r.getTxnId() );
   }

   @Test
   public void refusedConnectionAndTimeoutGiveTheirStatusCodes() throws Exception
   {
      int closedPort;
      // Binding port 0 and closing the socket at once leaves a port number that nothing listens
      // on, so the connection is refused.
      try( ServerSocket s = new ServerSocket( 0 ) ) {
         closedPort = s.getLocalPort();
      }
      Payment refused = debit( "http://127.0.0.1:" + closedPort + "/", 10 );
      assertFalse( refused.process( "secret" ) );
      assertEquals( 510, refused.getStatusCode() );

      // The server waits 1500 ms while the process timeout is 1, so the reply arrives too late,
      // and getCount then reports 0.
      Payment late = debit( serve( 1500 ), 1 );
      assertFalse( late.process( "secret" ) );
      assertEquals( 512, late.getStatusCode() );
      assertEquals( 0, late.getCount() );
   }
}
