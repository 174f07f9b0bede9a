package securepay.jxa.transport;

/**
 * Thrown when a request does not complete within its timeout.
 */
public class TimeoutException extends Exception
{
   public TimeoutException( String message )
   {
      super( message );
   }
}
