/*
 * Builds the XML body of a query request from criteria set one at a time through the setters. Each
 * setter stores a name and a text value in a linked map. prepareBody then writes one child of
 * Query per criterion, in the order each was first set. Setting the same criterion again replaces
 * its value but keeps its place. Date criteria are turned into gateway time stamps before they are
 * stored.
 */
package securepay.jxa.message;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The Query request. Its body is <code>Query</code> holding one element
 * per criterion set, in the order they were first set; dates are written
 * in the log time format.
 */
public class QueryMessage
   extends FetchRequest
{
   /**
    * Putting an existing key again into a LinkedHashMap does not change its insertion order. This
    * keeps the element order stable.
    */
   private final LinkedHashMap<String, String> criteria = new LinkedHashMap<String, String>();

   public QueryMessage()
   {
      super( "Query" );
   }

   protected void prepareBody( Element root )
   {
      // The Query element is written even when no criterion has been set, giving an empty Query.
      Element query = append( root, "Query", "" );
      for( Iterator<Map.Entry<String, String>> it = criteria.entrySet().iterator(); it.hasNext(); )
      {
         Map.Entry<String, String> c = it.next();
         append( query, c.getKey(), c.getValue() );
      }
   }

   /**
    * A null value still creates an entry, so that criterion is still passed to append in
    * prepareBody.
    */
   private void set( String name, String value )
   {
      criteria.put( name, value );
   }

   /**
    * The stamp is rendered in the JVM's default time zone with that zone's offset appended, so its
    * text depends on where the client runs. A null date stores null.
    */
   private void set( String name, Date value )
   {
      set( name, value == null ? null : new LogTimeFormat( value ).toString() );
   }

   public void setPonum( String ponum )
   {
      set( "purchaseOrderNo", ponum );
   }

   public void setTxnType( String txnType )
   {
      set( "txnType", txnType );
   }

   public void setTxnSource( String txnSource )
   {
      set( "txnSource", txnSource );
   }

   public void setStartDate( Date startDate )
   {
      set( "startDate", startDate );
   }

   public void setEndDate( Date endDate )
   {
      set( "endDate", endDate );
   }

   public void setMinAmount( String minAmount )
   {
      set( "minAmount", minAmount );
   }

   public void setMaxAmount( String maxAmount )
   {
      set( "maxAmount", maxAmount );
   }

   public void setCurrencyCode( String currencyCode )
   {
      set( "currency", currencyCode );
   }

   public void setTxnID( String txnID )
   {
      set( "txnID", txnID );
   }

   public void setSettlementDate( String settlementDate )
   {
      set( "settlementDate", settlementDate );
   }

   public void setCardNumber( String cardNumber )
   {
      set( "cardNumber", cardNumber );
   }

   public void setExpiryDate( String expiryDate )
   {
      set( "expiryDate", expiryDate );
   }

   public void setCardType( String cardType )
   {
      set( "cardType", cardType );
   }

   public void setResponseCode( String responseCode )
   {
      set( "responseCode", responseCode );
   }

   /**
    * Paging criteria are stored as decimal text, so 0 becomes "0". Unlike the string setters, they
    * cannot be set to null.
    */
   public void setStartRecord( int startRecord )
   {
      set( "startRecord", String.valueOf( startRecord ) );
   }

   public void setRecordLimit( int recordLimit )
   {
      set( "recordLimit", String.valueOf( recordLimit ) );
   }
}
