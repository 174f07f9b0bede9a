package com.bellenix.dom.imp.traversal;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * The NodeIterator allows for simple traversal, forwards and backwards, of the nodes of a subtree.
 *
 *
 */
public class NodeIterator
   implements com.bellenix.dom.traversal.NodeIterator {

   public static final String CVSVersion = "$Id: NodeIterator.java,v 1.1 2000/02/07 14:38:20 devuser Exp $";


   public NodeIterator( Node rootNode,
                        int whatToShow,
                        NodeFilter filter,
                        boolean expandEntityReferences) {

      // All state lives in the helper, which registers its DOMNodeRemoved listener on rootNode as
      // it is built.
      helper =
         new NodeIteratorHelper(rootNode, whatToShow, filter, expandEntityReferences);
   }




   /**
    * Detach this iterator
    */
   public void detach() { helper.detach(); }

   /**
    * Detaches the iterator when it is garbage collected.
    */
   protected void finalize() { detach(); }

   /**
    * Get the expandEntityReferences flag.
    * @return True if Entity Reference nodes should be expanded.
    */
   public boolean getExpandEntityReferences() {
      return helper.getExpandEntityReferences();
   }

   /**
    * @return The NodeFilter used by this NodeIterator.
    */
   public NodeFilter getFilter() {
      return helper.getFilter();
   }

   /**
    * @return The root node of the iterator's subtree.
    */
   public Node getRoot() {
      return helper.rootNode;
   }

   /**
    * @return set of bits representing nodetypes to show
    */
   public int getWhatToShow() {
      return helper.getWhatToShow();
   }

   /**
    * Returns the next node in the document that satisfies the
    * whatToShow flags and whose NodeFilter is true.
    *
    */
   public Node nextNode() {
      // Throws DOMException once the iterator has been detached, the same as previousNode.
      return helper.nextNode();
   }

   /**
    * Returns the previous node in the document that satisfies the whatToShow
    * flags and whose NodeFilter is TRUE, or null if there are no more nodes.
    * @throws DOMException if the iterator has been detached
    */
   public Node previousNode() {
      return helper.previousNode();
   }

   /**
    * For debugging purposes only.  The state may change by the time this method returns.
    */
   public void printState() {
      // Writes to standard output. The tree can change while the output is being printed.
      helper.printState();
   }

   //// Private Members

   private NodeIteratorHelper helper;

}
