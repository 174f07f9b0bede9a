package securepay.jxa.api;

/**
 * The <code>Echo</code> class implements the interface for connecting to
 * the XML Payment API and testing connectivity.
 *
 **/

public final class Echo extends Service
{
   // Constructor

   /**
    * Use the <code>Echo()</code> constructor to create a new copy of the
    * service and set the <code>service</code> attribute to "Echo". The
    * attribute serverURL is not set.
    */

   public Echo()
   {
      // The name selects the EchoMessage transport and EchoStatus handler in Service, matched
      // without regard to case. Any other name leaves both unset.
      super( "Echo" );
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
      // Echo sends no payload of its own. The base round trip is the whole request, and its result
      // and status code are returned unchanged.
      return( super.process( merchantPassword ) );
   }

   /**
    * Detailed ASCII text representation of the <code>Echo</code> response.
    */

   public String toString()
   {
      return( "Echo = {"
         + "Status code = " + getStatusCode()
         + ", Status description = " + getStatusDesc()
         + "}" );
   }
}
