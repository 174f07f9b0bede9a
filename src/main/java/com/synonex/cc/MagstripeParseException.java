package com.synonex.cc;

/** 
 Parse exception generated during processing card mag stripe data.
*/

public class MagstripeParseException extends Exception
{
    
    /** 
     Create a MagstripeParseException with the given string as the message.
    */
    public MagstripeParseException (String s)
    {
        // Holds only the text. _parse() passes along a caught runtime error's message, which can
        // be null.
        super (s);
    }
}
