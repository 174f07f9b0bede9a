package securepay.jxa.message;

import org.w3c.dom.Document;

import securepay.jxa.xml.XmlTree;

/**
 * The status of a round trip: the code and description the server sent in
 * <code>Status</code>, or those the client set on a failure, and the
 * response tree the services read their results from.
 */
public class StatusHandler
{
   private long code = 0;
   private String description = null;
   private XmlTree responseTree = null;

   /**
    * Keeps the response tree and reads <code>Status/statusCode</code> and
    * <code>Status/statusDescription</code>; a missing or non-numeric code
    * throws.
    */
   public void handle( Document response )
      throws Exception
   {
      responseTree = new XmlTree( response );
      description = responseTree.getValue( "Status/statusDescription" );
      code = Long.parseLong( responseTree.getValue( "Status/statusCode" ).trim() );
   }

   public void setCode( long code )
   {
      this.code = code;
   }

   public long getCode()
   {
      return( code );
   }

   public void setDescription( String description )
   {
      this.description = description;
   }

   public String getDescription()
   {
      return( description );
   }

   public XmlTree getResponseTree()
   {
      return( responseTree );
   }
}
