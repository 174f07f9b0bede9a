package com.bellenix.dom.imp.events;

import org.w3c.dom.Node;
import org.w3c.dom.events.EventTarget;

/**
 * An bellenix-specific event object.
 */

public class Event implements com.bellenix.dom.events.Event {


   public static final String CVSVersion = "$Id: Event.java,v 1.1 2000/02/04 17:40:08 devuser Exp $";

   /**
    * default constructor
    */
   public Event() {
   }


   /**
    * Constructs an event object with the specified type and the specified characteristics
    *
    */
   public Event(String type, boolean bubbles, boolean cancelable) {
      // Uses the same path as initEvent, so a later initEvent call overwrites the values set here.
      initEvent(type, bubbles, cancelable);
   }

   /**
    * Used to indicate whether or not an event is a bubbling event.
    *
    */
   public boolean getBubbles() {
      return bubbles;
   }

   /**
    * Used to indicate whether or not an event is a cancelable event.
    */
   public boolean getCancelable() {
      return cancelable;
   }

   /**
    * Used to indicate the Node whose EventListeners the event is currently being dispatched to, or null when dispatch is not in progress.
    */
   public Node getCurrentNode () {
      return currentNode;
   }

   /**
    * The Node whose EventListeners the event is currently being dispatched to, as an EventTarget.
    */
   public EventTarget getCurrentTarget() {
      return (EventTarget) currentNode;
   }

   /**
    * Used to indicate which phase of event propagation is currently being traversed.
    */
   public short getEventPhase() {
      return eventPhase;
   }

   /**
    * Returns a bit indicating whether or not {@link #preventDefault} has been called
    */
   public boolean getPreventDefault() {
      return preventDefault;
   }

   /**
    * Returns a bit indicating whether or not {@link #stopPropagation} has been called.
    */
   public boolean getStopPropagation() {
      return stopPropagation;
   }

   /**
    * Used to indicate the {@link EventTarget} to whom the event was originally dispatched.
    *
    */
   public EventTarget getTarget() {
      return target;
   }

   /**
    * The time the event was created, in milliseconds since the epoch.
    */
   public long getTimeStamp() {
      return timeStamp;
   }

   /**
    * The name of this event.
    *
    */
   public String getType() {
      return type;
   }

   /**
    * Initializes the type, bubbling and cancelable characteristics of this event.
    *
    */
   public void initEvent(String eventTypeArg, boolean canBubbleArg, boolean cancelableArg) {
      // Only these three fields are set. Target, currentNode, eventPhase and the stop and prevent
      // flags keep whatever values they already had.
      type = eventTypeArg;
      bubbles = canBubbleArg;
      cancelable = cancelableArg;
   }


   /**
    * Marks the default action as prevented, but only if the event is cancelable.
    */
   public void preventDefault() {
      // On a non-cancelable event this call does nothing, and getPreventDefault stays false.
      if (cancelable)
         preventDefault = true;
   }


   public void setCurrentNode(Node currentNode) {
      this.currentNode = currentNode;
   }

   public void setEventPhase(short phase) {
      this.eventPhase = phase;
   }

   /**
    * EventListenerList.notifyListeners sets this back to false once it has recorded the group of a
    * listener that stopped propagation. The flag therefore only shows what the most recent
    * listener did.
    */
   public void setStopPropagation(boolean stopPropagation) {
      this.stopPropagation = stopPropagation;
   }

   public void setTarget(EventTarget target) {
      this.target = target;
   }

   /**
    * Unlike preventDefault, this takes effect whether or not the event is cancelable.
    */
   public void stopPropagation() {
      stopPropagation = true;
   }



   //// Private Members

   private String type;

   private boolean bubbles;

   private boolean cancelable;

   private EventTarget target;

   private Node currentNode;

   /**
    * Nothing in this class ever sets preventDefault back to false.
    */
   private boolean stopPropagation = false;

   private boolean preventDefault = false;

   private short eventPhase;

   private final long timeStamp = System.currentTimeMillis();

}
