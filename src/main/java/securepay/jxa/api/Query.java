package securepay.jxa.api;

import java.util.Date;
import java.util.Vector;

import securepay.jxa.message.QueryMessage;
import securepay.jxa.xml.XmlTree;

/**
 * The <code>Query</code> class implements the interface for connecting
 * to the XML Payment API and retrieving transaction
 * status and information. When a request is processed, the
 * <code>Query</code> class first compiles a query request XML data
 * stream comprising all the criteria that have been specified, and then
 * sending this data to an XML API server to be processed. After
 * processing the XML API server returns a response XML data stream, which
 * is parsed by the <code>Query</code> class to retrieve the status and
 * transaction information.
 *
 */

public final class Query
   extends Service
{
   // Vector of result Txn objects
   private Vector txns = null;

   // Constructor

   /**
    * Use the <code>Query()</code> constructor to create a new copy of the
    * service and set the <code>service</code> attribute to "Query". The
    * attribute serverURL is not set.
    */

   public Query()
   {
      super( "Query" );
      // This starts empty, so getCount() is 0 and joinTxns() returns null until process() runs.
      txns = new Vector();
   }

   // Methods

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
      // Filters set through the setters below are already held by the QueryMessage and are sent
      // with this round trip.
      boolean status = super.process( merchantPassword );

      // Reset attributes to safely process another message batch
      txns = new Vector();

      // Results are parsed even when status is false. Without a response tree the list stays
      // empty.
      loadTxns();

      return( status );
   }

   /**
    * Load the results of each transaction.
    */

   private void loadTxns()
   {
      // This walks the Txn elements with IDs 1 to TxnList.count under the Query element. It reads
      // logTime, which Payment does not, and no DirectEntryInfo fields.
      Txn txn = null;
      XmlTree responseReader = status.getResponseTree();

      if( responseReader != null )
      {
         // A missing count gives zero results. The loop below never runs.
         String countValue = responseReader.getValue( "Query/TxnList.count" );
         int count = 0;
         int n = -1;

         if( countValue != null )
            count = Integer.parseInt( countValue );

         for( int i = 1; i <= count; i += 1 )
         {
            // This positions the reader on the Txn whose ID is i. The getChildValue() calls below
            // read relative to it, so it must come first.
            responseReader.ensureElement( "Query/TxnList/Txn.ID", true, String.valueOf( i ) );

            String sval = responseReader.getChildValue( "txnType" );

            try {
               // Integer.parseInt throws on null too, so an absent txnType or txnSource becomes
               // -1.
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

            // The raw text is handed to Txn.setLogTime(String), which stores it in LogTimeFormat's
            // string form.
            String logTime = responseReader.getChildValue( "logTime" );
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

            cardNumber = responseReader.getChildValue( "CreditCardInfo/pan" );
            expiryDate = responseReader.getChildValue( "CreditCardInfo/expiryDate" );

            sval = responseReader.getChildValue( "CreditCardInfo/cardType" );

            try {
               // A missing or malformed cardType becomes 0, matching the Txn default rather than
               // the -1 used above.
               n = sval != null ? Integer.parseInt( sval ) : 0;
            } catch( Exception e ) {
               n = 0;
            }

            int cardType = n;

            cardDesc = responseReader.getChildValue( "CreditCardInfo/cardDescription" );

            // txnType and the purchase order number go through the constructor because their
            // setters are protected.
            txn = new Txn( txnType, ponum );

            txn.setTxnSource( txnSource );
            txn.setLogTime( logTime );
            txn.setAmount( amount );
            txn.setCurrencyCode( currencyCode );
            txn.setApproved( approved );
            txn.setResponseCode( responseCode );
            txn.setResponseText( responseText );
            txn.setThinlinkResponseCode( thinlinkResponseCode );
            txn.setThinlinkResponseText( thinlinkResponseText );
            txn.setThinlinkEventStatusCode( thinlinkEventStatusCode );
            txn.setThinlinkEventStatusText( thinlinkEventStatusText );
            txn.setSettlementDate( settlementDate );
            txn.setTxnId( txnId );
            txn.setPreauthId( preauthId );
            txn.setCardNumber( cardNumber );
            txn.setExpiryDate( expiryDate );
            txn.setCardType( cardType );
            txn.setCardDesc( cardDesc );

            txns.add( txn );
         }
      }
   }

   /**
    * Sets the purchase order number filter of the <code>Query</code> request.
    */

   public void setPonum( String ponum )
   {
      ((QueryMessage) transport).setPonum( ponum );
   }

   /**
    * Sets the transaction type filter of the <code>Query</code> request.
    */

   public void setTxnType( String txnType )
   {
      ((QueryMessage) transport).setTxnType( txnType );
   }

   /**
    * Sets the transaction source filter of the <code>Query</code> request.
    */

   public void setTxnSource( String txnSource )
   {
      ((QueryMessage) transport).setTxnSource( txnSource );
   }

   /**
    * Sets the start date filter for the transaction log time of the
    * <code>Query</code> request.
    */

   public void setStartDate( java.util.Date startDate )
   {
      ((QueryMessage) transport).setStartDate( startDate );
   }

   /**
    * Sets the end date filter for the transaction log time of the
    * <code>Query</code> request.
    */

   public void setEndDate( java.util.Date endDate )
   {
      ((QueryMessage) transport).setEndDate( endDate );
   }

   /**
    * Sets the minimum amount filter of the <code>Query</code> request.
    */

   public void setMinAmount( String minAmount )
   {
      ((QueryMessage) transport).setMinAmount( minAmount );
   }

   /**
    * Sets the maximum amount filter of the <code>Query</code> request.
    */

   public void setMaxAmount( String maxAmount )
   {
      ((QueryMessage) transport).setMaxAmount( maxAmount );
   }

   /**
    * Sets the currency filter of the <code>Query</code> request.
    */

   public void setCurrencyCode( String currencyCode )
   {
      ((QueryMessage) transport).setCurrencyCode( currencyCode );
   }

   /**
    * Sets the transaction id filter of the <code>Query</code> request.
    */

   public void setTxnID( String txnID )
   {
      ((QueryMessage) transport).setTxnID( txnID );
   }

   /**
    * Sets the settlement date filter of the <code>Query</code> request.
    */

   public void setSettlementDate( String settlementDate )
   {
      ((QueryMessage) transport).setSettlementDate( settlementDate );
   }

   /**
    * Sets the card number filter of the <code>Query</code> request.
    */

   public void setCardNumber( String cardNumber )
   {
      ((QueryMessage) transport).setCardNumber( cardNumber );
   }

   /**
    * Sets the card expiry date filter of the <code>Query</code> request.
    */

   public void setExpiryDate( String expiryDate )
   {
      ((QueryMessage) transport).setExpiryDate( expiryDate );
   }

   /**
    * Sets the card type filter of the <code>Query</code> request.
    */

   public void setCardType( String cardType )
   {
      ((QueryMessage) transport).setCardType( cardType );
   }

   /**
    * Sets the transaction response code filter of the <code>Query</code>
    * request.
    */

   public void setResponseCode( String responseCode )
   {
      ((QueryMessage) transport).setResponseCode( responseCode );
   }

   /**
    * Sets the starting point of the transaction responses that
    * will be returned in the result.
    */

   public void setStartRecord( int startRecord )
   {
      ((QueryMessage) transport).setStartRecord( startRecord );
   }

   /**
    * <p>Sets the number of transaction responses to be returned in the
    * query result.</p>
    */

   public void setRecordLimit( int recordLimit )
   {
      ((QueryMessage) transport).setRecordLimit( recordLimit );
   }

   /**
    * <p>Returns the total number of transaction responses in the query result.</p>
    */

   public int getCount()
   {
      // This reflects only the most recent process(). It is 0 before the first call.
      return( txns.size() );
   }

   /**
    * <p>Retrieves the indexed transaction in the query result
    * as an instance of <code>Txn</code></p>
    */

   public Txn getTxn( int index )
   {
      // The index is zero-based. Out of range, Vector.elementAt throws
      // ArrayIndexOutOfBoundsException rather than returning null.
      Object result = txns.elementAt( index );

      return (result == null ? null : (Txn) result );
   }

   /**
    * <p>Detailed ASCII text representation of the <code>Query</code> response.</p>
    */

   public String toString()
   {
      return( "Query = {"
         + "Status code = " + getStatusCode()
         + ", Status description = " + getStatusDesc()
         + ", Count = " + getCount()
         + ", Items = " + joinTxns()
         + "};" );
   }


   /**
    * <p>Returns the concatenated textual representations of each of the result
    * transactions.</p>
    */

   private String joinTxns()
   {
      // This returns null, not an empty string, when there are no results.
      String result = null;

      for( int i=0; i < txns.size(); i += 1 )
      {
         Txn t = (Txn) txns.get( i );
         if( result == null )
            result = t.toString();
         else
            result += ", " + t.toString();
      }
      return( result );
   }
}
