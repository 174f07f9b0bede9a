package securepay.jxa.api;

import java.net.ConnectException;
import java.util.Date;

import org.w3c.dom.Document;

import securepay.jxa.message.EchoMessage;
import securepay.jxa.message.EchoStatus;
import securepay.jxa.message.FetchRequest;
import securepay.jxa.message.PaymentMessage;
import securepay.jxa.message.PaymentStatus;
import securepay.jxa.message.QueryMessage;
import securepay.jxa.message.QueryStatus;
import securepay.jxa.message.RequestBase;
import securepay.jxa.message.StatusHandler;
import securepay.jxa.transport.TimeoutException;

/**
 * The Service class is the parent class for the classes
 * <code>Echo</code>, <code>Payment</code> and <code>Query</code>. It provides
 * the common functionality required across these classes.
 */

public abstract class Service
   extends RequestBase
{
   /**
    * These fields are package-private so Payment and Query can cast transport to their own message
    * type. Both are set only by the constructor.
    */
   FetchRequest transport = null;
   StatusHandler status = null;
   /**
    * -1 means no timeout. The same value goes to prepare() and fetch().
    */
   private int processTimeout = -1;

   private static final String API_VERSION = "java-4.1.2";

   private static final long STATUS_NONE = 0;
   private static final long STATUS_UNKNOWN_ERROR = 505;
   private static final long STATUS_CONNECT_FAILED = 510;
   private static final long STATUS_TIMEOUT = 512;
   private static final long STATUS_EXCEPTION = 515;
   private static final long STATUS_NO_RESPONSE = 524;
   private static final long STATUS_SERVER_ERROR = 580;

   /**
    * The transport must exist before setApiVersion(). An unrecognised service name leaves it null,
    * and this line then throws NullPointerException.
    */
   Service( String serviceName )
   {
      createTransport( serviceName );
      createStatus( serviceName );
      transport.setApiVersion( API_VERSION );
   }

   /**
    * The URL is only stored here. It reaches the transport in process().
    */
   Service( String serviceName, String serverURL )
   {
      this( serviceName );
      this.setServerURL( serverURL );
   }

   /**
    * Sets the server URL for the XML Payment API service being used.
    *
    * @param serverURL The server URL for the XML Payment API
    *                  service being used.
    */

   public void setServerURL( String serverURL )
   {
      // The URL is copied to the transport on every process(), so a change takes effect on the
      // next request.
      this.serverURL = serverURL;
   }

   void createTransport( String serviceName )
   {
      if( serviceName.equalsIgnoreCase( "Echo" ) )
         this.transport = new EchoMessage();
      else if( serviceName.equalsIgnoreCase( "Payment" ) )
         this.transport = new PaymentMessage();
      else if( serviceName.equalsIgnoreCase( "Query" ) )
         this.transport = new QueryMessage();
   }

   void createStatus( String serviceName )
   {
      if( serviceName.equalsIgnoreCase( "Echo" ) )
         this.status = new EchoStatus();
      else if( serviceName.equalsIgnoreCase( "Payment" ) )
         this.status = new PaymentStatus();
      else if( serviceName.equalsIgnoreCase( "Query" ) )
         this.status = new QueryStatus();
   }

   /*
    * Sets the transaction timeout.
    *
    * @param timeout the time to wait for the transaction
    * process to complete.  A negative value indicates no
    * timeout is expected.
    *
    * No timeout period is implied if this method is not called.
    */

   public void setProcessTimeout( int timeout )
   {
      this.processTimeout = timeout;
   }

   /**
    * <p>The <code>process()</code> method performs a three phase
    * transaction: (1) Creates the XML data string (2) Makes a RoundTrip
    * to take the compiled data and send it as XML to the service the
    * <code>service</code> attribute is set to and receive a response
    * XML stream (3) Processes the response XML stream to set the
    * <code>status</code> data for the transaction</p>
    *
    */

   boolean process( String merchantPassword )
   {
      // This local shadows the status field. The handler is reached through this.status.
      boolean status = false;
      Document response = null;

      // The URL and merchant ID are copied on every call, so setters called after construction
      // still apply.
      transport.setServerURL( this.serverURL );
      transport.setMerchantId( this.merchantId );
      transport.prepare( merchantPassword, processTimeout );

      // TimeoutException and ConnectException are caught before Exception so they keep their own
      // codes, 512 and 510. Every path here returns false.
      try {
         response = transport.fetch( processTimeout );
      } catch( TimeoutException toe ) {
         this.status.setCode( STATUS_TIMEOUT );
         this.status.setDescription( "Transaction timed out by client" );
         return( status );
      } catch( ConnectException ce ) {
         this.status.setCode( STATUS_CONNECT_FAILED );
         this.status.setDescription( "Unable to connect to server" );
         return( status );
      } catch( Exception e ) {
         this.status.setCode( STATUS_EXCEPTION );
         this.status.setDescription( e.toString() );
         return( status );
      }

      // A null response gets code 524. A handler failure gets 515 with the exception text, and
      // true is returned only if handle() completes.
      if( response != null )
      {
         try {
            this.status.handle( response );
            status = true;
         } catch( Exception e ) {
            this.status.setCode( STATUS_EXCEPTION );
            this.status.setDescription( e.toString() );
         }
      }
      else
      {
         this.status.setCode( STATUS_NO_RESPONSE );
         this.status.setDescription( "Response not received" );
      }
      return( status );
   }

   /**
    * Returns the long base-10 status code for the transaction.
    * The code returned may not be one of the values below.
    *
    * STATUS_CONNECT_FAILED = 510 -> Unable to connect to server
    * STATUS_TIMEOUT = 512 -> Timed out by client
    * STATUS_EXCEPTION = 515 -> Exception during processing.  Refer to status description.
    * STATUS_NO_RESPONSE = 524 -> No response to transaction sent
    */

   public long getStatusCode()
   {
      return( status.getCode() );
   }

   /**
    * Human-readable textual description of the transaction status.
    */

   public String getStatusDesc()
   {
      return( status.getDescription() );
   }

   /**
    * Returns the message id of the message that has been prepared
    * or sent.
    *
    * @return This method returns the message id of the message
    */

   public String getMessageId()
   {
      return transport.getMessageId();
   }

   /**
    * Returns the message timestamp of the message that has been prepared
    * or sent.
    *
    * @return This method returns the message timestamp of the message,
    * as a <code>Date</code> object.
    */

   public Date getMessageTimestamp()
   {
      return transport.getMessageTimestamp();
   }

   /**
    * Returns the message timestamp of the message that has been prepared
    * or sent.
    *
    * @return This method returns the message timestamp of the message,
    * as a string.
    */

   public String getMessageTimestampAsString()
   {
      return transport.getMessageTimestampAsString();
   }

   /**
    * Returns the API version that has been prepared or sent.
    *
    * @return API version as a string
    */

   public String getApiVersion()
   {
      return transport.getApiVersion();
   }

   /**
    * <p>Sets the merchant id for the transaction being used.</p>
    *
    * @param merchantId
    */

   public void setMerchantId( String merchantId )
   {
      this.merchantId = merchantId;
   }
}
