package com.synonex.ecomm;

/**
 * Exception raised for Paradata processing errors.
 */

public class ParadataException2 extends ProcessingException {


    /**
     * Constructors
     */
    public ParadataException2() {
        // Extends ProcessingException, so handlers for that type also catch this one.
        super();
    }

    public ParadataException2(String message) {
        super(message);
    }

    /** human-readable description of this plugin */
    public String toString() {
       return "ParadataException";
    }

}
