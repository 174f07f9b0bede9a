package securepay.jxa.message;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import securepay.jxa.transport.FetchThread;
import securepay.jxa.transport.TimeoutException;
import securepay.jxa.xml.XmlTree;

/**
 * A request message and its round trip. <code>prepare()</code> builds the
 * <code>SecurePayMessage</code> tree: <code>MessageInfo</code>,
 * <code>MerchantInfo</code>, <code>RequestType</code> and the body of the
 * service; <code>fetch()</code> posts it to the server URL and returns the
 * response document.
 */
public abstract class FetchRequest
   extends RequestBase
{
   private final String requestType;
   private String apiVersion = null;
   private String messageId = null;
   private Date messageTimestamp = null;
   private XmlTree tree = null;

   protected FetchRequest( String requestType )
   {
      this.requestType = requestType;
   }

   public void setApiVersion( String apiVersion )
   {
      this.apiVersion = apiVersion;
   }

   public String getApiVersion()
   {
      return( apiVersion );
   }

   /**
    * Builds the message with a new message id and timestamp. A negative
    * timeout sends no <code>timeoutValue</code>.
    */
   public void prepare( String password, int timeout )
   {
      messageId = UUID.randomUUID().toString().replace( "-", "" ).substring( 0, 30 );
      messageTimestamp = new Date();
      tree = new XmlTree( "SecurePayMessage" );

      Element info = append( tree.getDocument().getDocumentElement(), "MessageInfo", "" );
      append( info, "messageID", messageId );
      append( info, "messageTimestamp", getMessageTimestampAsString() );
      if( timeout >= 0 )
         append( info, "timeoutValue", String.valueOf( timeout ) );
      append( info, "apiVersion", apiVersion );

      Element merchant = append( tree.getDocument().getDocumentElement(), "MerchantInfo", "" );
      append( merchant, "merchantID", merchantId );
      append( merchant, "password", password );

      append( tree.getDocument().getDocumentElement(), "RequestType", requestType );
      prepareBody( tree.getDocument().getDocumentElement() );
   }

   /**
    * Adds the service body under the message root.
    */
   protected abstract void prepareBody( Element root );

   /**
    * Adds element <code>name</code> holding <code>value</code> to
    * <code>parent</code>; nothing when the value is null. An empty value
    * makes an element without text, to hold children.
    */
   protected static Element append( Element parent, String name, String value )
   {
      if( value == null )
         return( null );
      Element e = parent.getOwnerDocument().createElement( name );
      if( value.length() > 0 )
         e.appendChild( parent.getOwnerDocument().createTextNode( value ) );
      parent.appendChild( e );
      return( e );
   }

   /**
    * Sends the prepared message and waits up to <code>timeout</code> seconds
    * for the response (no limit when negative).
    */
   public Document fetch( int timeout )
      throws TimeoutException, IOException
   {
      FetchThread thread = new FetchThread( this );
      // the caller stops waiting on a timeout, so the thread must not keep the program running
      thread.setDaemon( true );
      thread.startAsync();
      try {
         if( timeout < 0 )
            thread.join();
         else
            thread.join( timeout * 1000L );
      } catch( InterruptedException e ) {
         Thread.currentThread().interrupt();
      }

      if( thread.isAlive() )
      {
         thread.cancel();
         throw new TimeoutException( "No response within " + timeout + " seconds" );
      }

      Exception error = thread.getError();
      if( error instanceof IOException )
         throw (IOException) error;
      if( error != null )
         throw new IOException( error.toString(), error );

      return( thread.getResult() );
   }

   public String getUrl()
   {
      return( serverURL );
   }

   public XmlTree getTree()
   {
      return( tree );
   }

   public String getMessageId()
   {
      return( messageId );
   }

   public Date getMessageTimestamp()
   {
      return( messageTimestamp );
   }

   public String getMessageTimestampAsString()
   {
      return( messageTimestamp == null ? null : new LogTimeFormat( messageTimestamp ).toString() );
   }
}
