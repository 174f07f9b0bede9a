package com.synonex.ecomm;

/**
 * Checked exception with an optional message.
 */

public class ProcessingException2 extends Exception {


    /**
     * Constructors
     */
    public ProcessingException2() {
        super();
    }

    /**
     * Carries a message; the no-argument form leaves it null.
     */
    public ProcessingException2(String message) {
        super(message);
    }


}
