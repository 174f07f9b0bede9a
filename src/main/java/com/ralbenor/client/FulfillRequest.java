package com.ralbenor.client;

import com.ralbenor.client.errors.BadAuthCode;
import com.ralbenor.client.errors.BadRalbeNorRef;
import com.ralbenor.client.errors.BadRequest;
import com.ralbenor.util.Misc;

/**
 * JavaBean representing a Fulfill Request.
 *
 * <h3>Mandatory Fields</h3>
 *
 * <ul> <li> {@link #setRalbeNorRef(Long) RalbeNor Transaction Reference.}
 * <li> {@link #setAuthCode(String) Fulfillment Authorisation Code.}
 * </ul>
 *
 * All mandatory fields must pass validation before the request is
 * used. To verify an entire request: <pre>
 *     Request r = new Request();
 *     // Set fields...
 *     BadRequest exc = r.verify();
 *     if (exc != null) {
 *         System.err.println("Request invalid!");
 *         System.err.println(exc);
 *     }</pre>
 */
public class FulfillRequest extends Request {

//>>> INSTANCE VARIABLES
    /**
     * @serial
     */
    private Long ralbeNorRef;
    /**
     * @serial
     */
    private String authCode;
    //<<< END INSTANCE VARIABLES

//>>> METHODS
    // Setters and getters.
    
    // GETTER: mandatory
    public final Long getRalbeNorRef() {
        // Every accessor and verify lock this object, so verify sees the reference and
        // authorisation code as one consistent pair.
        synchronized (this) {
            return this.ralbeNorRef;
        }
    }

    // SETTER: mandatory
    public final void setRalbeNorRef(long ralbeNorRef) {
        synchronized (this) {
            // Any long is stored here; its sign and length are checked only by verifyRalbeNorRef.
            this.ralbeNorRef = new Long(ralbeNorRef);
        }
    }

    // SETTER: mandatory
    public final void setRalbeNorRef(Long ralbeNorRef) {
        synchronized (this) {
            this.ralbeNorRef = ralbeNorRef;
        }
    }

    /**
     * MANDATORY.
     *
     * RalbeNor Transaction Reference.
     *
     *@return <code>null</code> if the RalbeNor Transaction
     * Reference is valid, or a <code>BadRalbeNorRef</code> instance
     * representing the exception otherwise.
     */
    public final BadRalbeNorRef verifyRalbeNorRef() {
        synchronized (this) {
            BadRalbeNorRef exc = null;
            if (this.ralbeNorRef == null) {
                exc = new BadRalbeNorRef("Unspecified mandatory field");
            } else if (this.ralbeNorRef.longValue() <= 0) {
                exc = new BadRalbeNorRef("Must be positive: " + ralbeNorRef);
            } else if (String.valueOf(this.ralbeNorRef).length() != 16) {
                // Reached when the decimal form is not exactly 16 characters. The value is known
                // to be positive here, so there is no sign, and valid values run from
                // 1000000000000000 to 9999999999999999. A reference with leading zeros cannot be
                // held in a Long, so it fails this check.
                exc = new BadRalbeNorRef("Must be 16 digits long: " + ralbeNorRef);
            }
            return exc;
        }
    }

    // GETTER: mandatory
    public final String getAuthCode() {
        synchronized (this) {
            return this.authCode;
        }
    }

    // SETTER: mandatory
    public final void setAuthCode(String authCode) {
        synchronized (this) {
            // Blank input is stored as null, so verifyAuthCode reports it as unspecified. Any
            // other value is stored without surrounding whitespace.
            this.authCode = Misc.emptyString(authCode) ? null : authCode.trim();
        }
    }

    /**
     * MANDATORY.
     *
     * Fulfillment Authorisation Code.
     *
     * @return <code>null</code> if the Fulfillment Authorisation Code is
     * valid, or a <code>BadAuthCode</code> instance
     * representing the exception otherwise.
     */
    public final BadAuthCode verifyAuthCode() {
        synchronized (this) {
            return this.authCode == null ? new BadAuthCode("Unspecified mandatory field") : null;
        }
    }

    /**
     * Verifies the entire request.
     *
     * This is a comprehensive exception that contains all exceptions
     * detected in the request.
     *
     * @return <code>null</code> if the request is valid, a
     * <code>BadRequest</code> instance representing the exception
     * otherwise.
     */
    public final BadRequest verify() {
        synchronized (this) {
            // Problems from Request.verify and from this class are gathered into one BadRequest. A
            // new one is created only when the parent reported nothing but a field here failed.
            // The nested verify calls lock this object again, which Java monitors allow.
            BadRequest exc = super.verify();
            BadRalbeNorRef exc1 = verifyRalbeNorRef();
            BadAuthCode exc2 = verifyAuthCode();
            if (exc1 != null || exc2 != null) {
                if (exc == null) {
                    exc = new BadRequest("Request fails verification");
                }
                exc.add(exc1);
                exc.add(exc2);
            }
            return exc;
        }
    }

}
