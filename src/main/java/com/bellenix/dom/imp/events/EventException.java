package com.bellenix.dom.imp.events;

/**
 * An exception specifically related to problems encountered with firing events.
 *
 */

public class EventException extends com.bellenix.dom.events.EventException {


   public static final String CVSVersion = "$Id: EventException.java,v 1.1 2000/02/04 17:40:09 devuser Exp $";


   /**
    * The code and message go to the base exception unchanged.
    */
   public EventException(short code, String message) {
      super(code, message);
   }


}
