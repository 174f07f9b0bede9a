package securepay.jxa.message;

/**
 * The status of a Query round trip.
 */
public class QueryStatus
   extends StatusHandler
{
}
