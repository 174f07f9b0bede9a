package com.synonex.magstripe;

/**
 Parse exception generated during processing card mag stripe data.
 */

public class StripeParseException extends Exception
{

    /**
     Create a StripeParseException with the given string as the message.
     */
    public StripeParseException (String s)
    {
        // Holds only the text. parse() passes along a caught runtime error's message, which can be
        // null.
        super (s);
    }
}
