/*
 * Builds the XML body of a payment request from transactions queued with addTxn. The transactions
 * wait in a vector until prepareBody writes them under Payment/TxnList, numbering each Txn from 1.
 * A card or account sub-element is added only when one of its fields is set. The queue is then
 * dropped, so the next body starts empty.
 */
package securepay.jxa.message;

import java.util.Vector;

import org.w3c.dom.Element;

import securepay.jxa.api.Txn;

/**
 * The Payment request. Its body is <code>Payment/TxnList</code> with one
 * <code>Txn</code> element (ID 1, 2, ...) per transaction added; only the
 * fields set on a transaction are written.
 */
public class PaymentMessage
   extends FetchRequest
{
   /**
    * Keeps transactions in the order they were added. It is replaced at the end of prepareBody
    * rather than cleared.
    */
   private Vector<Txn> txns = new Vector<Txn>();

   public PaymentMessage()
   {
      super( "Payment" );
   }

   public void addTxn( Txn txn )
   {
      txns.add( txn );
   }

   /**
    * Writes the transactions added so far and clears the list for the next
    * message.
    */
   protected void prepareBody( Element root )
   {
      Element list = append( append( root, "Payment", "" ), "TxnList", "" );
      // The count is the queue size at write time. Two queued transactions give count="2" and Txn
      // IDs 1 and 2.
      list.setAttribute( "count", String.valueOf( txns.size() ) );

      for( int i = 0; i < txns.size(); i += 1 )
      {
         Txn t = txns.get( i );
         Element e = append( list, "Txn", "" );
         e.setAttribute( "ID", String.valueOf( i + 1 ) );
         append( e, "txnType", String.valueOf( t.getTxnType() ) );
         append( e, "txnSource", String.valueOf( t.getTxnSource() ) );
         append( e, "amount", t.getAmount() );
         append( e, "currency", t.getCurrencyCode() );
         append( e, "purchaseOrderNo", t.getPonum() );
         append( e, "txnID", t.getTxnId() );
         append( e, "preauthID", t.getPreauthId() );

         // A card block is written when any one of its three fields is non-null. A transaction
         // with only account fields gets no card block.
         if( t.getCardNumber() != null || t.getCVV() != null || t.getExpiryDate() != null )
         {
            Element card = append( e, "CreditCardInfo", "" );
            append( card, "cardNumber", t.getCardNumber() );
            append( card, "cvv", t.getCVV() );
            append( card, "expiryDate", t.getExpiryDate() );
         }

         if( t.getBsbNumber() != null || t.getAccountNumber() != null || t.getAccountName() != null )
         {
            Element account = append( e, "DirectEntryInfo", "" );
            append( account, "bsbNumber", t.getBsbNumber() );
            append( account, "accountNumber", t.getAccountNumber() );
            append( account, "accountName", t.getAccountName() );
         }
      }
      // With a fresh vector, a second prepareBody call with nothing added in between writes
      // count="0" and no Txn elements.
      txns = new Vector<Txn>();
   }
}
