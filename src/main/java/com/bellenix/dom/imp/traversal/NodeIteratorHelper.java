package com.bellenix.dom.imp.traversal;

import com.bellenix.dom.imp.DOMException;
import com.bellenix.dom.imp.events.EventGroup;

import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Implements the NodeIterator traversal.
 *
 * The position of the iterator is kept as a reference node (refNode) plus a
 * flag (positionAfterRefNode) telling whether the iterator sits just before or
 * just after that node. nextNode and previousNode move refNode to the node they
 * return.
 *
 * Removals below the root node are tracked by listening for DOMNodeRemoved in
 * the capture phase. If the removed subtree contains refNode, refNode is moved
 * to the node before or after the removed subtree, depending on the current
 * direction, and positionAfterRefNode is flipped if only the other side has a
 * node.
 */
class NodeIteratorHelper
   extends Traversal
   implements EventListener {


   /**
    * Creates a new NodeIterator set to begin iteration at the specified
    * rootNode. The NodeIterator works exclusively on the subtree for which
    * rootNode is the root.
    *
    * @param rootNode The rootNode of the iterator's subtree.
    * @param whatToShow Flags for node types to include.
    * @param filter NodeFilter to apply to candidate nodes.
    * @param expandEntityReferences If TRUE, do expansion.
    */
   public NodeIteratorHelper( Node rootNode,
                              int whatToShow,
                              NodeFilter filter,
                              boolean expandEntityReferences) {

      // Starting before the root means the first nextNode call considers the root itself.
      this.rootNode = rootNode;
      refNode = rootNode;
      positionAfterRefNode = false;
      this.whatToShow = whatToShow;
      this.filter = filter;
      this.expandEntityReferences = expandEntityReferences;

      // Register yourself for removal notifications.
      ((com.bellenix.dom.Node) rootNode).addEventListener(
         "DOMNodeRemoved",
         this,
         true,
         egroup
      );

   }


   /**
    * Detach this iterator from the document and release its references.
    * Afterwards nextNode and previousNode throw an exception.
    */
   public void detach() {

      if (rootNode == null)
         return;

      ((com.bellenix.dom.Node) rootNode).removeEventListener(
         "DOMNodeRemoved",
         this,
         true,
         egroup
      );

      // nextNode and previousNode use a null refNode to detect a detached iterator. The listener
      // is removed first because removal goes through rootNode.
      rootNode = null;
      refNode = null;
      filter = null;

   }

   /**
    * Get the expandEntityReferences flag.
    * @return True if Entity Reference nodes should be expanded.
    */
   public boolean getExpandEntityReferences() {
      return expandEntityReferences;
   }

   /**
    * @return The NodeFilter used by this iterator.
    */
   public NodeFilter getFilter() {
      return filter;
   }

   /**
    * Get the whatToShow flag used by this iterator.
    * @return The whatToShow flag.
    */
   public int getWhatToShow() {

      return whatToShow;

   }


   /**
    * Returns the next node in the document that satisfies the
    * whatToShow flags and whose NodeFilter is TRUE.
    *
    * @throws DOMException if the iterator has been detached
    */
   public Node nextNode() {

      // refNode is also null if handleRemoval found no node on either side of a removed subtree.
      // That case throws here too.
      if (refNode == null)
         throw new DOMException(
            org.w3c.dom.DOMException.INVALID_STATE_ERR,
            "nextNode() was called on a detached NodeIterator object");

      Node candidateNode;

      // Already past refNode, so look for the next accepted node after it.
      if (positionAfterRefNode)
         candidateNode = nextLogicalNode(refNode, rootNode);
      else {
         // Before refNode, so refNode itself is the first candidate. The position moves after it
         // either way.
         candidateNode = refNode;
         positionAfterRefNode = true;
         if (applyFilter(candidateNode) != NodeFilter.FILTER_ACCEPT)
            candidateNode = nextLogicalNode(candidateNode, rootNode);
      }

      // At the end of the subtree refNode stays where it is, so a following previousNode starts
      // from it.
      if (candidateNode != null)
         refNode = candidateNode;

      return candidateNode;

   }

   public Node previousNode() {

      if (refNode == null)
         throw new DOMException(
            org.w3c.dom.DOMException.INVALID_STATE_ERR,
            "previousNode() was called on a detached NodeIterator object");

      Node candidateNode;

      // Mirror of nextNode: already before refNode, so look for the previous accepted node.
      if (!positionAfterRefNode)
         candidateNode = previousLogicalNode(refNode, rootNode);
      else {
         candidateNode = refNode;
         positionAfterRefNode = false;
         if (applyFilter(candidateNode) != NodeFilter.FILTER_ACCEPT)
            candidateNode = previousLogicalNode(candidateNode, rootNode);
      }

      // At the start of the subtree refNode stays where it is.
      if (candidateNode != null)
         refNode = candidateNode;

      return candidateNode;

   }

   public void printState() {

      if (rootNode == null) {
         System.out.println("iterator is detached");
         return;
      }


      boolean logical;
      Node curNode;

      // Prints the subtree in document order. "*" shows whether the position is before or after
      // the bracketed refNode, and parentheses mark nodes the filter does not accept.
      for (curNode = rootNode; curNode != null; curNode = nextPhysicalNode(curNode, rootNode)) {

         logical = applyFilter(curNode) == NodeFilter.FILTER_ACCEPT;

         if (curNode != rootNode)
            System.out.print(" ");
         if (curNode == refNode) {

            if (!positionAfterRefNode)
               System.out.print("* ");

            System.out.print("[");

            if (!logical)
               System.out.print("(");

            System.out.print(curNode.getNodeName());

            if (!logical)
               System.out.print(")");

            System.out.print("]");

            if (positionAfterRefNode)
               System.out.print(" *");

         } else {

            if (!logical)
               System.out.print("(");

            System.out.print(curNode.getNodeName());

            if (!logical)
               System.out.print(")");

         }
      }

      System.out.println();
   }

   //// Private members

   private Node refNode;

   private boolean positionAfterRefNode;

   /**
    * A private group keeps this listener apart from application listeners, so a stopPropagation
    * call in another group does not stop it.
    */
   private final com.bellenix.dom.events.EventGroup egroup =
      new EventGroup("__internal_NodeIterator");

   /**
    * Climbs until some ancestor below rootNode has a next sibling and returns the first node after
    * the whole subtree. Example: removing C, the last child of B, where B is followed by D, gives
    * D.
    */
   private Node getNodeAfterTree(Node treeroot) {
      Node tempNode = treeroot;
      Node newRefNode = null;

      while (newRefNode == null && tempNode != rootNode) {
         newRefNode = tempNode.getNextSibling();
         if (newRefNode == null)
            tempNode = tempNode.getParentNode();
      }

      return newRefNode;
   }

   /**
    * The previous physical node is a preceding sibling's last descendant or the parent, so it
    * always lies outside the subtree.
    */
   private Node getNodeBeforeTree(Node treeroot) {
      return previousPhysicalNode(treeroot, rootNode);
   }

   public void handleEvent(Event evt) {
      handleRemoval((Node) evt.getTarget());
   }

   /**
    * Moves refNode out of the subtree rooted at topnode if it lies inside it.
    */
   private void handleRemoval(Node topnode) {

      // isAncestor counts a node as its own ancestor, so removing refNode itself also moves the
      // position.
      if (isAncestor(topnode, refNode)) {

         Node newRefNode = null;

         // The position is after refNode, so the node before the removed subtree is preferred,
         // letting nextNode continue past the gap. The position flips only if nothing comes
         // before.
         if (positionAfterRefNode) {

            newRefNode = getNodeBeforeTree(topnode);

            if (newRefNode == null) {

               newRefNode = getNodeAfterTree(topnode);
               positionAfterRefNode = false;

            }

         } else {

            // The position is before refNode, so the node after the subtree is preferred. The
            // position flips only if nothing comes after.
            newRefNode = getNodeAfterTree(topnode);

            if (newRefNode == null) {

               newRefNode = getNodeBeforeTree(topnode);
               positionAfterRefNode = true;

            }

         }

         refNode = newRefNode;


      }

   }

   /**
    * We are an ancestor of ourselves.
    */
   private boolean isAncestor(Node ancestor, Node descendant) {

      // Recurses once per level up the parent chain. Reaching null means the ancestor was not
      // found.
      if (descendant == ancestor)
         return true;


      if (descendant == null)
         return false;

      return isAncestor(ancestor, descendant.getParentNode());

   }

}
