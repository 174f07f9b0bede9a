/*
 * An exception type based on ProcessingException that carries an optional message and adds no
 * behaviour.
 */
package com.synonex.ecomm;

public class TextResponse extends ProcessingException
{
   public TextResponse()
   {
   
   }

   public TextResponse(String msg)
   {
      super(msg);
   }
}
