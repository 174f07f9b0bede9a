/*
 * Holds one transaction's data: the request fields a caller fills in, and the result fields that
 * Payment and Query copy out of a response tree through the setters. Payment.addTxn creates
 * pending instances from a type and purchase order number, and the loaders in Payment and Query
 * build new instances for each returned Txn element. Setters marked protected are reached from
 * those classes in the same package. Log time is kept as LogTimeFormat text and turned back into a
 * Date on each read. toString masks the card number, CVV and track 2 data.
 */
package securepay.jxa.api;

import java.util.Date;

import securepay.jxa.message.LogTimeFormat;

/**
 * <code>Txn</code> encapsulates data for each transaction posted to the
 * gateway.  Relevant getXxx methods should be used to extract results
 * for the posted transaction.
 *
 **/

public class Txn
{
   /*
    * Transaction data attributes : TxnList.Txn block
    */

   private int txnType = -1;        // txnType
   /**
    * Stays 0 unless set, while txnType starts at -1. Both loaders store -1 here when the
    * response's txnSource text is missing or not a number.
    */
   private int txnSource = 0;       // txnSource
   /**
    * Stored only in the text form LogTimeFormat produces, whichever setLogTime overload was used.
    * getLogTime builds a new Date from it on every call.
    */
   private String logTime = null;
   private String amount = null;
   private String currencyCode = null;
   private String ponum = null;     // purchaseOrderNo
   private String cardNumber = null;
   private String cvv = null;
   private String expiryDate = null;
   private String xid = null;       // XID
   private String cavv = null;      // CAVV
   private String sli = null;       // SLI
   private String track2Data = null;
   private String bsbNumber = null;
   private String accountNumber = null;
   private String accountName = null;
   /**
    * The loaders store 0 here when CreditCardInfo/cardType is absent or fails to parse, so 0 also
    * covers "no card type".
    */
   private int cardType = 0;
   private String cardDesc = null;

   /*
    * Results attributes: from responses
    */

   private String approved = null;             // "yes" when approved
   /**
    * Kept as the raw response text; only getApproved interprets it.
    */
   private String responseCode = null;
   private String responseText = null;
   private String thinlinkResponseCode = null;
   private String thinlinkResponseText = null;
   private String thinlinkEventStatusCode = null;
   private String thinlinkEventStatusText = null;
   private String settlementDate = null;
   private String txnId = null;
   private String preauthId = null;

   /**
    * Leaves every field at its declared default: txnType -1, txnSource 0, cardType 0, and all
    * strings null.
    */
   protected Txn()
   {
   }

   /**
    * Used by Payment.addTxn and by both loaders. For pending payments, this type and number are
    * also the key Payment stores to reject duplicates and to find the Txn again.
    */
   protected Txn( int txnType, String ponum )
   {
      this.txnType = txnType;
      this.ponum = ponum;
   }

   /**
    * Payment builds its lookup key from the values passed to addTxn. Changing the type here, or
    * the number through setPonum, after adding does not change what getTxn(type, purchaseOrderNo)
    * matches.
    */
   protected void setTxnType( int txnType )
   {
      this.txnType = txnType;
   }

   public int getTxnType()
   {
      return( txnType );
   }

   public void setTxnSource( int txnSource )
   {
      this.txnSource = txnSource;
   }

   public int getTxnSource()
   {
      return( txnSource );
   }

   protected void setLogTime( java.util.Date logTime )
   {
      // Passing the value through LogTimeFormat keeps Date and String input in the same stored
      // form.
      this.logTime = (new LogTimeFormat( logTime )).toString();
   }

   protected void setLogTime( String logTime )
   {
      this.logTime = (new LogTimeFormat( logTime )).toString();
   }

   /**
    * Returns null only when no log time has been set; otherwise it parses the stored text back
    * through LogTimeFormat.toDate.
    */
   public java.util.Date getLogTime()
   {
      if( this.logTime != null )
         return( (new LogTimeFormat( this.logTime )).toDate() );
      else
         return( null );
   }

   public String getLogTimeAsString()
   {
      return( this.logTime );
   }

   public void setAmount( String amount )
   {
      this.amount = amount;
   }

   public String getAmount()
   {
      return( amount );
   }

   public void setCurrencyCode( String currencyCode )
   {
      this.currencyCode = currencyCode;
   }

   public String getCurrencyCode()
   {
      return( currencyCode );
   }

   protected void setPonum( String ponum )
   {
      this.ponum = ponum;
   }

   public String getPonum()
   {
      return( ponum );
   }

   public void setCardNumber( String cardNumber )
   {
      this.cardNumber = cardNumber;
   }

   public String getCardNumber()
   {
      return( cardNumber );
   }

   public void setCVV( String cvv )
   {
      this.cvv = cvv;
   }

   public String getCVV()
   {
      return( cvv );
   }

   public void setExpiryDate( String expiryDate )
   {
      this.expiryDate = expiryDate;
   }

   public String getExpiryDate()
   {
      return( expiryDate );
   }

   public void setXID( String xid )
   {
      this.xid = xid;
   }

   public String getXID()
   {
      return( xid );
   }

   public void setCAVV( String cavv )
   {
      this.cavv = cavv;
   }

   public String getCAVV()
   {
      return( cavv );
   }

   public void setSLI( String sli )
   {
      this.sli = sli;
   }

   public String getSLI()
   {
      return( sli );
   }

   public void setTrack2Data( String track2Data )
   {
      this.track2Data = track2Data;
   }

   public String getTrack2Data()
   {
      return( track2Data );
   }

   public void setBsbNumber( String bsbNumber )
   {
      this.bsbNumber = bsbNumber;
   }

   public String getBsbNumber()
   {
      return( bsbNumber );
   }

   public void setAccountNumber( String accountNumber )
   {
      this.accountNumber = accountNumber;
   }

   public String getAccountNumber()
   {
      return( accountNumber );
   }

   public void setAccountName( String accountName )
   {
      this.accountName = accountName;
   }

   public String getAccountName()
   {
      return( accountName );
   }

   protected void setCardType( int cardType )
   {
      this.cardType = cardType;
   }

   public int getCardType()
   {
      return( cardType );
   }

   protected void setCardDesc( String cardDesc )
   {
      this.cardDesc = cardDesc;
   }

   public String getCardDesc()
   {
      return( cardDesc );
   }

   protected void setApproved( String approved )
   {
      this.approved = approved;
   }

   /**
    * Compares case-insensitively with "yes". So "YES" gives true, while "no", any other text, or a
    * missing approved element gives false.
    */
   public boolean getApproved()
   {
      if( this.approved != null )
         return( this.approved.equalsIgnoreCase( "yes" ) );
      else
         return( false );
   }

   protected void setResponseCode( String responseCode )
   {
      this.responseCode = responseCode;
   }

   public String getResponseCode()
   {
      return( responseCode );
   }

   protected void setResponseText( String responseText )
   {
      this.responseText = responseText;
   }

   public String getResponseText()
   {
      return( responseText );
   }

   protected void setThinlinkResponseCode( String thinlinkResponseCode )
   {
      this.thinlinkResponseCode = thinlinkResponseCode;
   }

   public String getThinlinkResponseCode()
   {
      return( thinlinkResponseCode );
   }

   protected void setThinlinkResponseText( String thinlinkResponseText )
   {
      this.thinlinkResponseText = thinlinkResponseText;
   }

   public String getThinlinkResponseText()
   {
      return( thinlinkResponseText );
   }

   protected void setThinlinkEventStatusCode( String thinlinkEventStatusCode )
   {
      this.thinlinkEventStatusCode = thinlinkEventStatusCode;
   }

   public String getThinlinkEventStatusCode()
   {
      return( thinlinkEventStatusCode );
   }

   protected void setThinlinkEventStatusText( String thinlinkEventStatusText )
   {
      this.thinlinkEventStatusText = thinlinkEventStatusText;
   }

   public String getThinlinkEventStatusText()
   {
      return( thinlinkEventStatusText );
   }

   protected void setSettlementDate( String settlementDate )
   {
      this.settlementDate = settlementDate;
   }

   public String getSettlementDate()
   {
      return( settlementDate );
   }

   public void setTxnId( String txnId )
   {
      this.txnId = txnId;
   }

   public String getTxnId()
   {
      return( txnId );
   }

   public void setPreauthId( String preauthId )
   {
      this.preauthId = preauthId;
   }

   public String getPreauthId()
   {
      return( preauthId );
   }

   /**
    * Replaces all but the last visible characters with '*', keeping the length. Example:
    * "4444333322221111" with visible 4 becomes twelve stars followed by "1111". A null value
    * returns null, which string concatenation prints as "null".
    */
   private static String mask( String value, int visible )
   {
      if( value == null )
         return( null );
      // A value no longer than the visible tail would otherwise be shown in full. Example: "123"
      // with visible 4 drops visible to 0 and becomes "***".
      if( value.length() <= visible )
         visible = 0;
      StringBuffer sb = new StringBuffer();
      // Appends length minus visible stars. An empty string appends none and yields "".
      for( int i = value.length() - visible; i > 0; i-- )
         sb.append( '*' );
      // With visible at 0, substring takes from the end, so nothing of the value is kept.
      return( sb.append( value.substring( value.length() - visible ) ).toString() );
   }

   /**
    * ASCII text representation of the <code>Txn</code>, with card number, CVV and track 2 data masked
    */

   public String toString()
   {
      // Only the card number keeps its last 4 characters; CVV and track 2 data are fully starred.
      // The expiry date, account number, XID, CAVV and the other fields are printed exactly as
      // stored, with null fields shown as "null". Log time appears as Date text from getLogTime,
      // not as the stored string. Payment and Query join these strings with ", " in their own
      // toString output.
      return( "Txn = {"
         + "Txn type = " + getTxnType()
         + ", Txn source = " + getTxnSource()
         + ", Log time = " + getLogTime()
         + ", Amount = " + getAmount()
         + ", Purchase order number = " + getPonum()
         + ", Card number = " + mask( getCardNumber(), 4 )
         + ", CVV = " + mask( getCVV(), 0 )
         + ", Expiry date = " + getExpiryDate()
         + ", XID = " + getXID()
         + ", CAVV = " + getCAVV()
         + ", SLI = " + getSLI()
         + ", Track 2 data: " + mask( getTrack2Data(), 0 )
         + ", Card type = " + getCardType()
         + ", Card description = " + getCardDesc()
         + ", BSB number = " + getBsbNumber()
         + ", Account number = " + getAccountNumber()
         + ", Account name = " + getAccountName()
         + ", Approved = " + getApproved()
         + ", Response code = " + getResponseCode()
         + ", Response text = " + getResponseText()
         + ", Thinlink response code = " + getThinlinkResponseCode()
         + ", Thinlink response text = " + getThinlinkResponseText()
         + ", Thinlink event status code = " + getThinlinkEventStatusCode()
         + ", Thinlink event status text = " + getThinlinkEventStatusText()
         + ", Settlement date = " + getSettlementDate()
         + ", Txn id = " + getTxnId()
         + ", Preauth id = " + getPreauthId()
         + "}" );
   }
}
