package com.bellenix.dom.imp.events;

import java.util.HashSet;

import org.w3c.dom.Node;
import org.w3c.dom.events.EventListener;

/**
 * Immutable list of event listeners registered on a particular node for a particular event type.
 * Adding or removing a listener yields a new list; the original is left unchanged.
 *
 *
 */

public class EventListenerList {

   public static final String CVSVersion = "$Id: EventListenerList.java,v 1.1 2000/02/04 17:40:10 devuser Exp $";

   private static final boolean ADD = true;

   private static final boolean REMOVE = false;

   Node node;

   /**
    * This array is never changed after construction; every change builds a new array. A list being
    * dispatched is therefore unaffected when listeners are added or removed meanwhile.
    */
   EventListenerWrapper[] array;



   // Construction

   private EventListenerList(EventListenerList base, int deleteAtIndex) {
      this.node = base.node;
      // deleteAtIndex is always a valid index found by indexOf. Example: with 4 entries, deleting
      // index 1 copies entry 0, then entries 2..3 into positions 1..2.
      array = new EventListenerWrapper[base.array.length-1];
      System.arraycopy(base.array, 0, array, 0, deleteAtIndex);
      System.arraycopy(base.array, deleteAtIndex+1, array, deleteAtIndex, base.array.length-1-deleteAtIndex);
   }

   private EventListenerList(EventListenerList base, EventListener listener, boolean useCapture, com.bellenix.dom.events.EventGroup group) {
      this.node = base.node;
      array = new EventListenerWrapper[base.array.length+1];
      System.arraycopy(base.array, 0, array, 0, base.array.length);
      // New listeners go at the end, so they are notified in registration order.
      array[array.length-1] = new EventListenerWrapper(listener, useCapture, group);
   }

   /**
    * An empty event listener list.
    */
   public EventListenerList(Node node) {
      this.node = node;
      array = new EventListenerWrapper[0];
   }

   /**
    * A event listener list containing one listener.
    */
   public EventListenerList(Node node, EventListener listener, boolean useCapture, com.bellenix.dom.events.EventGroup group) {
      this.node = node;
      array = new EventListenerWrapper[1];
      array[0] = new EventListenerWrapper(listener, useCapture, group);
   }

   // Adding and Removing

   /**
    * Makes a copy of this list with the given listener added.
    * This list itself is not modified; if the listener is already present, this list is returned.
    */
   public EventListenerList add(EventListener listener, boolean useCapture, com.bellenix.dom.events.EventGroup group)
   {
      // Returning this when the listener is already present is how callers tell that nothing was
      // added.
      int index = indexOf(listener, useCapture, group);
      if (index < 0)
         return new EventListenerList(this, listener, useCapture, group);
      // Else already there
      return this;
   }

   // Queries

   public Node getNode() { return node; }

   /**
    * Determins if the event handler is in the list.
    * @return index number for EventListenerWrapper array, or -1 if not found
    */
   public int indexOf(EventListener listener, boolean useCapture, com.bellenix.dom.events.EventGroup group) {
      for( int i=0; i<array.length; i++ ) {
         EventListenerWrapper elw = array[i];
         // All three parts are compared by identity, so a group only matches the same EventGroup
         // instance.
         if (elw.useCapture == useCapture && elw.listener == listener && elw.group == group)
            return i;
      }
      return -1;
   }

   public int length() {
      return array.length;
   }

   /**
    * Notifies all listeners with the given capture setting whose group is not in stopGroups, then adds the groups of listeners that stopped propagation.
    * @param stopGroups set of EventGroups whose propagation has already been stopped, or null.
    */
   public HashSet notifyListeners(org.w3c.dom.events.Event evt, boolean useCapture, HashSet stopGroups) {
      HashSet newStopGroups = null;
      for( int i=0; i<array.length; i++ ) {
         EventListenerWrapper elw = array[i];
         // Listeners whose group has already stopped propagation are skipped; listeners of other
         // groups still run.
         if ((elw.useCapture == useCapture) && (stopGroups == null || !stopGroups.contains(elw.group)) ) {
            elw.listener.handleEvent(evt);
            // Assumes evt is the bellenix Event; any other implementation throws ClassCastException
            // here.
            if (((com.bellenix.dom.imp.events.Event) evt).getStopPropagation()) {
               if (newStopGroups == null) {
                  newStopGroups = new HashSet();
               }
               // The flag is cleared right away, and the stopping group is only merged into
               // stopGroups after the loop. Later listeners in this list, even of the same group,
               // are still called.
               newStopGroups.add(elw.group);
               ((com.bellenix.dom.imp.events.Event) evt).setStopPropagation(false);
            }
         }

      }

      if (newStopGroups != null) {
         // If the caller passed a set, that set is changed in place and returned.
         if (stopGroups == null) stopGroups = newStopGroups;
         else stopGroups.addAll(newStopGroups);
      }
      return stopGroups;
   }

   /**
    * Makes a copy of this list with the given listener removed.
    * This list itself is not modified; if the listener is not present, this list is returned.
    */
   public EventListenerList remove(EventListener listener, boolean useCapture, com.bellenix.dom.events.EventGroup group) {
      int index = indexOf(listener, useCapture, group);
      if (index >= 0)
         return new EventListenerList(this, index);

      // Else already gone
      return this;
   }



   // internal class

   class EventListenerWrapper {

      EventListener listener;

      boolean useCapture;

      com.bellenix.dom.events.EventGroup group;

      public EventListenerWrapper(EventListener listener, boolean useCapture, com.bellenix.dom.events.EventGroup group) {
         this.listener = listener;
         this.useCapture = useCapture;
         this.group = group;
      }

   }

}
