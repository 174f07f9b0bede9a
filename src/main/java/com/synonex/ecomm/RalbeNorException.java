/*
 * PaymentException subtype adding no state, with empty and message constructors.
 */
package com.synonex.ecomm;

public class RalbeNorException extends PaymentException {

    public RalbeNorException() {
        super();
    }

    public RalbeNorException(String string) {
        super(string);
    }

}
