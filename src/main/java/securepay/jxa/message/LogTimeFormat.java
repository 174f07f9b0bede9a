package securepay.jxa.message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The gateway's time stamp, <code>YYYYDDMMHHNNSSKKK000sOOO</code>: local
 * year, day, month, hour, minute, second and millisecond, three zeros, then
 * the sign and minutes of the offset from GMT, e.g.
 * <code>20041803161306527000+660</code>.
 */
public class LogTimeFormat
{
   private final Date date;

   public LogTimeFormat( Date date )
   {
      this.date = date;
   }

   /**
    * Reads a stamp; a null or unreadable stamp gives no date.
    */
   public LogTimeFormat( String stamp )
   {
      Date d = null;
      try {
         SimpleDateFormat f = fields();
         f.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
         long local = f.parse( stamp.substring( 0, 17 ) ).getTime();
         int offset = Integer.parseInt( stamp.substring( 21, 24 ) );
         d = new Date( local - ( stamp.charAt( 20 ) == '-' ? -offset : offset ) * 60000L );
      } catch( ParseException | RuntimeException e ) {
         d = null;
      }
      this.date = d;
   }

   private static SimpleDateFormat fields()
   {
      SimpleDateFormat f = new SimpleDateFormat( "yyyyddMMHHmmssSSS" );
      f.setLenient( false );
      return( f );
   }

   /**
    * The stamp in local time, or null without a date.
    */
   public String toString()
   {
      if( date == null )
         return( null );
      int offset = TimeZone.getDefault().getOffset( date.getTime() ) / 60000;
      return( fields().format( date ) + "000" + ( offset < 0 ? "-" : "+" )
         + String.format( "%03d", Math.abs( offset ) ) );
   }

   public Date toDate()
   {
      return( date );
   }
}
