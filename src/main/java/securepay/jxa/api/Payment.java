package securepay.jxa.api;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import securepay.jxa.message.PaymentMessage;
import securepay.jxa.xml.XmlTree;

/**
 * The <code>Payment</code> class implements the interface for connecting
 * to the XML Payment API and performing payment transactions. When a
 * request is processed, the <code>Payment</code> class first compiles a
 * payment request XML data stream, which is then sent to a payment server
 * to be processed. After processing the payment server returns a response
 * XML data stream, which is parsed by the <code>Payment</code> class
 * methods to retrieve the status and transaction information.
 *
 * Builds transaction(s) using the <code>addTxn()</code> method.
 */

public final class Payment
extends Service
{
   // Response tree
   private XmlTree responseReader = null;
   private int counter = 0;
   // True once 'processed'
   private boolean processed = false;
   // Pending list of new txns (see addTxn())
   private Vector<Txn> pendingTxns = null;
   // Pending TxnKey map to index in pendingTxns
   private HashMap txnIndex = null;
   // Result Txn list
   private Vector resultTxns = null;

   // Constructor

   /**
    * Use the <code>Payment()</code> constructor to create a new copy of
    * the service and set the <code>service</code> attribute to "Payment".
    * The attribute serverURL is not set.
    */

   public Payment()
   {
      super( "Payment" );

      counter = 0;
      pendingTxns = new Vector<Txn>();
      txnIndex = new HashMap();
      resultTxns = new Vector<Txn>();
   }

   // Methods

   /**
    * For processed Payments this returns the number of returned transactions
    * otherwise the number of initiated transactions.
    */

   public int getCount()
   {
      // Before the first process() this counts the Txns created by addTxn(). Afterwards it counts
      // only the results parsed from the response.
      return( processed ? resultTxns.size() : pendingTxns.size() );
   }

   /**
    * The <code>process()</code> method performs a three phase transaction:
    * (1) Compiles the XML data string (2) Makes a RoundTrip to take the
    * compiled data and send it as XML to the service the
    * <code>service</code> attribute is set to and receive a response XML
    * data stream (3) Process the response XML data to set the
    * <code>status</code> data for the transaction
    *
    * @param merchantPassword
    *        The merchant's password.
    *
    * @return This method returns true if the transaction completed
    *         successfully and false otherwise.
    */

   public boolean process( String merchantPassword )
   {
      // Pending Txns go to the PaymentMessage in the order addTxn() created them. Fields set on a
      // Txn after addTxn() returns are in place by the time this loop runs.
      Enumeration txns = pendingTxns.elements();
      Txn put = null;

      while( txns.hasMoreElements() )
      {
         put = (Txn) txns.nextElement();
         ((PaymentMessage) transport).addTxn( put );
      }

      boolean status = super.process( merchantPassword );

      // Reset attributes to safely process another message batch
      pendingTxns = new Vector<Txn>();
      // The index is cleared together with pendingTxns, so the next batch may reuse a type and
      // purchase order number pair.
      txnIndex = new HashMap();
      resultTxns = new Vector<Txn>();

      // This runs even when status is false. With no response tree, resultTxns stays empty.
      loadTxns();
      // This is set last, so getCount(), getTxn(int) and toString() report results from here on.
      processed = true;

      return( status );
   }

   /***
    * Loads the result transactions from the response tree.
    *
    */

   private void loadTxns()
   {
      // This walks the Txn elements with IDs 1 to TxnList.count. A missing count gives no results.
      Txn result = null;

      responseReader = status.getResponseTree();

      if( responseReader != null )
      {
         String countValue = responseReader.getValue( "Payment/TxnList.count" );
         int count = 0;
         int n = -1;

         if( countValue != null )
            count = Integer.parseInt( countValue );

         for( int i = 1; i <= count; i += 1 )
         {
            // This positions the reader on the Txn whose ID is i. The getChildValue() calls below
            // read relative to it, so it must come first.
            responseReader.ensureElement( "Payment/TxnList/Txn.ID", true, String.valueOf( i ) );

            String sval = responseReader.getChildValue( "txnType" );

            try {
               // Integer.parseInt throws on null as well as on non-numeric text, so an absent
               // txnType also becomes -1.
               n = Integer.parseInt( sval );
            } catch( Exception e ) {
               n = -1;
            }

            int txnType = n;

            sval = responseReader.getChildValue( "txnSource" );

            try {
               n = Integer.parseInt( sval );
            } catch( Exception e ) {
               n = -1;
            }

            int txnSource = n;

            String amount = responseReader.getChildValue( "amount" );
            String currencyCode = responseReader.getChildValue( "currency" );
            String ponum = responseReader.getChildValue( "purchaseOrderNo" );
            String approved = responseReader.getChildValue( "approved" );
            String responseCode = responseReader.getChildValue( "responseCode" );
            String responseText = responseReader.getChildValue( "responseText" );
            String thinlinkResponseCode = responseReader.getChildValue( "thinlinkResponseCode" );
            String thinlinkResponseText = responseReader.getChildValue( "thinlinkResponseText" );
            String thinlinkEventStatusCode = responseReader.getChildValue( "thinlinkEventStatusCode" );
            String thinlinkEventStatusText = responseReader.getChildValue( "thinlinkEventStatusText" );
            String settlementDate = responseReader.getChildValue( "settlementDate" );
            String txnId = responseReader.getChildValue( "txnID" );
            String preauthId = responseReader.getChildValue( "preauthID" );
            String cardNumber = null;
            String expiryDate = null;
            String cardDesc = null;
            String bsbNumber = null;
            String accountNumber = null;
            String accountName = null;

            cardNumber = responseReader.getChildValue( "CreditCardInfo/pan" );
            expiryDate = responseReader.getChildValue( "CreditCardInfo/expiryDate" );

            sval = responseReader.getChildValue( "CreditCardInfo/cardType" );

            try {
               // Unlike txnType and txnSource, a missing or malformed cardType becomes 0, matching
               // the Txn default.
               n = sval != null ? Integer.parseInt( sval ) : 0;
            } catch( Exception e ) {
               n = 0;
            }

            int cardType = n;

            cardDesc = responseReader.getChildValue( "CreditCardInfo/cardDescription" );

            bsbNumber = responseReader.getChildValue( "DirectEntryInfo/bsbNumber" );
            accountNumber = responseReader.getChildValue( "DirectEntryInfo/accountNumber" );
            accountName = responseReader.getChildValue( "DirectEntryInfo/accountName" );

            // Results are new Txn objects built from the response, not the instances returned by
            // addTxn(). Read them with getTxn(int).
            result = new Txn( txnType, ponum );

            result.setTxnSource( txnSource );
            result.setAmount( amount );
            result.setCurrencyCode( currencyCode );
            result.setApproved( approved );
            result.setResponseCode( responseCode );
            result.setResponseText( responseText );
            result.setThinlinkResponseCode( thinlinkResponseCode );
            result.setThinlinkResponseText( thinlinkResponseText );
            result.setThinlinkEventStatusCode( thinlinkEventStatusCode );
            result.setThinlinkEventStatusText( thinlinkEventStatusText );
            result.setSettlementDate( settlementDate );
            result.setTxnId( txnId );
            result.setPreauthId( preauthId );
            result.setCardNumber( cardNumber );
            result.setExpiryDate( expiryDate );
            result.setCardType( cardType );
            result.setCardDesc( cardDesc );
            result.setBsbNumber( bsbNumber );
            result.setAccountNumber( accountNumber );
            result.setAccountName( accountName );

            resultTxns.add( result );
         }
      }
   }

   // Encapsulates a <txnType:purchaseOrderNo> key
   private class TxnKey
   {
      /**
       * TxnKey does not override equals or hashCode. Lookups therefore scan the key set with
       * matches() instead of using HashMap.get().
       */
      private int txnType = -1;
      private String purchaseOrderNo = null;

      public TxnKey( int txnType, String purchaseOrderNo )
      {
         this.txnType = txnType;
         this.purchaseOrderNo = purchaseOrderNo;
      }

      public boolean matches( TxnKey key )
      {
         boolean status = false;

         // The type must be equal and the purchase order number equal ignoring case, so "ab1" and
         // "AB1" collide.
         if( txnType == key.txnType
          && purchaseOrderNo.equalsIgnoreCase( key.purchaseOrderNo ) )
         {
            status = true;
         }
         return( status );
      }
   }

   /**
    * <code>addTxn()</code> should be called for any new transaction.
    *
    * If the transaction<code>type</code> and <code>purchaseOrderNo</code>
    * collide with any earlier calls but before process() is called this method
    * will return null.
    */

   public Txn addTxn( int type, String purchaseOrderNo )
   {
      // The duplicate check is a linear scan. A second txn of the same type with a null purchase
      // order number throws NullPointerException in matches().
      TxnKey key = new TxnKey( type, purchaseOrderNo );
      Txn t = null;

      for( Iterator it = txnIndex.keySet().iterator(); it.hasNext(); )
      {
         TxnKey ti = (TxnKey) it.next();

         if( key.matches( ti ) )
            return( null );
      }

      t = new Txn( type, purchaseOrderNo );

      // The value is the position the Txn is about to take. For example, the third txn added maps
      // to 2. getTxn(int, String) relies on pendingTxns only ever being appended to.
      txnIndex.put( key, new Integer( pendingTxns.size() ) );
      pendingTxns.add( t );

      return( t );
   }

   /**
    * <code>getTxn()</code> returns reference to the pending transaction
    * with the given type and purchase order number if it exists, null
    * otherwise.
    *
    * @return A <code>Txn</code> instance if the indexed transaction exists
    *         or null if not.
    */

   public Txn getTxn( int txnType, String purchaseOrderNo )
   {
      Txn t = null;
      int n = 0;
      boolean found = false;
      TxnKey key = new TxnKey( txnType, purchaseOrderNo );

      // Only the pending index is searched. After process() clears it, every lookup returns null.
      for( Iterator it = txnIndex.keySet().iterator(); it.hasNext(); )
      {
         TxnKey ti = (TxnKey) it.next();

         if( key.matches( ti ) )
         {
            try {
               // A missing or non-Integer index value is reported as not found.
               n = ((Integer) txnIndex.get( ti )).intValue();
               found = true;
            } catch( Exception e ) {
               return( null );
            }
         }
      }

      if( found == true )
         t = (Txn) pendingTxns.get( n );

      return( t );
   }

   /**
    * <code>getTxn()</code> returns the indexed transaction result.
    *
    * @return A <code>Txn</code> instance.
    */

   public Txn getTxn( int index )
   {
      Object result = null;

      // The index is zero-based. Out of range, Vector.elementAt throws
      // ArrayIndexOutOfBoundsException rather than returning null.
      if( !processed )
         result = pendingTxns.elementAt( index );
      else
         result = resultTxns.elementAt( index );

      return( result == null ? null : (Txn) result );
   }

   /**
    * The <code>getAdditionalInfo()</code> method is used to retrieve the
    * contents of tags that have been included as additional.
    * <ul>
    * <li>index - The transaction index to retrieve the element for. A value of
    *                -1 can be supplied to access top level additional
    *                information. With -1, the <code>TxnList.count</code> value
    *                can be supplied to retrieve the count of transactions.
    * <li>elementPath - The path to the additionalInfo data required, relative
    *                   to the Payment element or to the indexed transaction.
    * </ul>
    */

   public String getAdditionalInfo( int index, String elementPath )
   {
      // responseReader is set only by loadTxns(), so this returns null before the first process().
      if( responseReader == null )
         return( null );

      String value = null;

      try {
         // -1 reads relative to the Payment element. Any other index selects the Txn by its
         // 1-based ID, unlike the zero-based getTxn(int).
         if( index == -1 )
            value = responseReader.getValue( "Payment/" + elementPath );
         else
         {
            responseReader.ensureElement( "Payment/TxnList/Txn.ID", true, String.valueOf( index ) );
            value = responseReader.getChildValue( elementPath );
         }
      } catch( NullPointerException e ) {
         value = null;
      }

      return( value == null ? null : value );
   }

   /**
    * ASCII text representation of the <code>Payment</code> response.
    */

   public String toString()
   {
      return( "Payment = {"
         + "Status code = " + getStatusCode()
         + ", Status description = " + getStatusDesc()
         + ", Count = " + getCount()
         + ", Items = " + joinTxns()
         + "};" );
   }


   /**
    * Returns the concatenated textual representations of each of the
    * pending or result transactions.
    */

   private String joinTxns()
   {
      // This returns null rather than an empty string when the list is empty, so toString() shows
      // "Items = null".
      String result = null;

      if( !processed )
      {
         for( int i = 0; i < pendingTxns.size(); i += 1 )
         {
            Txn t = pendingTxns.get( i );
            if( result == null )
               result = t.toString();
            else
               result += ", " + t.toString();
         }
      }
      else
      {
         for( int i = 0; i < resultTxns.size(); i += 1 )
         {
            Txn t = (Txn) resultTxns.get( i );
            if( result == null )
               result = t.toString();
            else
               result += ", " + t.toString();
         }
      }
      return( result );
   }
}
