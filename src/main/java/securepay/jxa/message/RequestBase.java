package securepay.jxa.message;

/**
 * The server URL and merchant id common to every request.
 */
public abstract class RequestBase
{
   protected String serverURL = null;
   protected String merchantId = null;

   public void setServerURL( String serverURL )
   {
      this.serverURL = serverURL;
   }

   public String getServerURL()
   {
      return( serverURL );
   }

   public void setMerchantId( String merchantId )
   {
      this.merchantId = merchantId;
   }

   public String getMerchantId()
   {
      return( merchantId );
   }
}
