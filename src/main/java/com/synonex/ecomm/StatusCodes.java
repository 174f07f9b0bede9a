/*
 * Collects shared string constants in one interface: twelve two-digit codes from 10 to 15 and 20
 * to 25, and three one-letter status values.
 */
package com.synonex.ecomm;

public interface StatusCodes {
    public static final String Status10 = "10";
    public static final String Status11 = "11";
    public static final String Status12 = "12";
    public static final String Status13 = "13";
    public static final String Status14 = "14";
    public static final String Status15 = "15";
    public static final String Status20 = "20";
    public static final String Status21 = "21";
    public static final String Status22 = "22";
    public static final String Status23 = "23";
    public static final String Status24 = "24";
    public static final String Status25 = "25";

    // Single character status values
    public static final String StatusAccepted = "A";
    public static final String StatusDeclined = "D";
    /**
     * The letter "E" is also what WorldpayGateway sends as authMode for AUTH_ONLY, and "A" is what
     * it sends for AUTH_CAPTURE.
     */
    public static final String StatusPreAuth = "E";

}
