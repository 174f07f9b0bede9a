package com.bellenix.dom.imp.events;

import com.bellenix.dom.imp.Document;

import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.events.EventListener;

/**
 * Maps (type, EventListenerList) pairs for a single node. This little helper class provides all the internals required to manage the EventListenerLists for a particular node.
 *
 *
 */

public class EventListenerHash {

   public static final String CVSVersion = "$Id: EventListenerHash.java,v 1.1 2000/02/04 17:40:09 devuser Exp $";

   /**
    * Maps each event type string to its EventListenerList. Lists are immutable, so an entry is
    * replaced rather than changed.
    */
   HashMap hash = new HashMap();

   Node node;


   // Construction

   /**
    * Constructs a new EventListenerHash for the given node, which must be a Document or have an owner document.
    */
   public EventListenerHash(Node node) throws DOMException {

      // Checking here means put and remove can always find a Document whose listener total they
      // update.
      if (!(node instanceof Document) && node.getOwnerDocument() == null) {
         throw new com.bellenix.dom.imp.DOMException(DOMException.INVALID_ACCESS_ERR, "Event listeners may not be attached to nodes which do not have an owner document or are not Document nodes themselves");
      }

      this.node = node;
   }



   // Queries



   /**
    * Tests whether a particular type, listener, and capture setting has been registered.
    */
   public boolean contains(String type, EventListener listener, boolean useCapture, com.bellenix.dom.events.EventGroup group) {
      EventListenerList ell = getEventListenerList(type);
      return ell != null && ell.indexOf(listener, useCapture, group) >= 0;
   }

   /**
    * Gets the EventListenerList associated with a given event type. As a rule, client code should not hang onto references returned through getEventListenerList. Otherwise it might later be out of date if the hashmap is updated with a new EventListenerList at that type.
    */
   public EventListenerList getEventListenerList(String type) {
      // Returns null for a type that has never had a listener added.
      return (EventListenerList) hash.get(type);
   }

   /**
    * Gets a reference to the {@link Node} to which this EventListenerHash is associated.
    */
   public Node getNode() {
      return node;
   }

   /**
    * Adds a new event listener to the hash list
    * @return true if the event listener was actually added, false otherwise
    */
   public boolean put(String type, EventListener listener, boolean useCapture, com.bellenix.dom.events.EventGroup group) {

      EventListenerList ell = (EventListenerList) hash.get(type);
      EventListenerList newell;

      if (ell == null) {
         newell = new EventListenerList(node, listener, useCapture, group);
      } else {
         newell = ell.add(listener, useCapture, group);
      }

      // A list is never changed in place, so a different instance means the listener really was
      // added. The same instance means it was already registered, and the count must not change.
      if (newell != ell) {
         hash.put(type, newell);
         Document owner;
         if (node instanceof Document)
            owner = (Document) node;
         else
            owner = (Document) node.getOwnerDocument();
         // Keeps the document-wide listener total in step with each real addition.
         owner.incTotalListenerCount();
         return true;
      }

      return false;
   }

   /**
    * Removes a listener from the hash
    * @return true if the event listener was removed, false otherwise
    */
   public boolean remove(String type, EventListener listener, boolean useCapture, com.bellenix.dom.events.EventGroup group) {
      EventListenerList ell = (EventListenerList) hash.get(type);
      if (ell == null)
         return false;

      EventListenerList newell = ell.remove(listener, useCapture, group);
      // Same identity test as in put: a new list means the listener was found and taken out.
      if (newell != ell) {
         if (newell.length() == 0)
            hash.remove(type);
         else
            hash.put(type, newell);
         Document owner;
         if (node instanceof Document)
            owner = (Document) node;
         else
            owner = (Document) node.getOwnerDocument();
         // Each real removal lowers the document-wide total by one.
         owner.decTotalListenerCount();
         return true;
      }

      return false;
   }

   /**
    * Returns the number of event types held in the hash.
    */
   public int size() {
      // Counts event types, not listeners.
      return hash.size();
   }

}
