package securepay.jxa.message;

import org.w3c.dom.Element;

/**
 * The Echo request: the message header only.
 */
public class EchoMessage
   extends FetchRequest
{
   public EchoMessage()
   {
      super( "Echo" );
   }

   protected void prepareBody( Element root )
   {
   }
}
