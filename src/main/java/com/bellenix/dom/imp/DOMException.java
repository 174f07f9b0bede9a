/*
 * Thin subclass of the standard DOMException that passes its code and message straight to the
 * parent, so this package throws its own type.
 */
package com.bellenix.dom.imp;

public
class DOMException extends org.w3c.dom.DOMException
{
/////////////////////////////
/////////////////////////////
/////////////////////////////
  public static final
  String CVSVersion = "$Id: DOMException.java,v 1.2 2000/02/04 18:13:58 devuser Exp $";
/////////////////////////////
/////////////////////////////
/////////////////////////////

  public DOMException(short code, String message)
  {
    super(code, message);
  }
}
