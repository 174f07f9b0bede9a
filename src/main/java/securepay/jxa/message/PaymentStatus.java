package securepay.jxa.message;

/**
 * The status of a Payment round trip.
 */
public class PaymentStatus
   extends StatusHandler
{
}
