package securepay.jxa.message;

/**
 * The status of a Echo round trip.
 */
public class EchoStatus
   extends StatusHandler
{
}
