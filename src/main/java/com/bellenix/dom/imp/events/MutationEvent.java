package com.bellenix.dom.imp.events;

import org.w3c.dom.Node;

/**
 * A mutation event. For DOMAttrModified the kind of change follows from the values: no previous
 * value is an addition, no new value a removal.
 */
public class MutationEvent extends Event implements com.bellenix.dom.events.MutationEvent {

   /**
    * For createEvent; initMutationEvent sets the fields.
    */
   public MutationEvent() {
   }

   public MutationEvent(String type, boolean bubbles, boolean cancelable, Node relatedNode, String prevValue, String newValue, String attrName) {
      initMutationEvent(type, bubbles, cancelable, relatedNode, prevValue, newValue, attrName,
         !"DOMAttrModified".equals(type) ? 0 : prevValue == null ? ADDITION : newValue == null ? REMOVAL : MODIFICATION);
   }

   public String getAttrName() {
      return attrName;
   }

   public short getAttrChange() {
      return attrChange;
   }

   public String getNewValue() {
      return newValue;
   }

   public String getPrevValue() {
      return prevValue;
   }

   public Node getRelatedNode() {
      return relatedNode;
   }

   public void initMutationEvent(String typeArg, boolean canBubbleArg, boolean cancelableArg, Node relatedNodeArg, String prevValueArg, String newValueArg, String attrNameArg, short attrChangeArg) {
      initEvent(typeArg, canBubbleArg, cancelableArg);
      relatedNode = relatedNodeArg;
      prevValue = prevValueArg;
      newValue = newValueArg;
      attrName = attrNameArg;
      attrChange = attrChangeArg;
   }

   //// Private Members

   private Node relatedNode;

   private String prevValue;

   private String newValue;

   private String attrName;

   private short attrChange;

}
