package com.bellenix.dom.imp.traversal;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Shared traversal helpers. Subclasses set rootNode, whatToShow, filter and expandEntityReferences
 * before calling any of them.
 */
public abstract class Traversal {

   public static final String CVSVersion = "$Id: Traversal.java,v 1.1 2000/02/07 14:38:20 devuser Exp $";

   //// Protected members

   protected Node rootNode;

   protected int whatToShow;

   protected NodeFilter filter;

   protected boolean expandEntityReferences;


   //// Protected methods

   /**
    * Apply the filter according to the nodetypes enabled for viewing, any
    * NodeFilter set, and entity reference expansion.
    */
   protected short applyFilter(Node node) {

      // When entity references are not expanded, everything below them is rejected.
      if (!expandEntityReferences)
         for (Node p = node.getParentNode(); p != null; p = p.getParentNode())
            if (p.getNodeType() == Node.ENTITY_REFERENCE_NODE)
               return NodeFilter.FILTER_REJECT;

      // Bit (nodeType - 1) of whatToShow selects each type. Example: elements (type 1) use bit 0
      // and text (type 3) uses bit 2, so 0x5 shows both.
      if (((whatToShow >> (node.getNodeType() - 1)) & 1) > 0) {
         if (filter == null)
            return NodeFilter.FILTER_ACCEPT;
         else
            return filter.acceptNode(node);
      }

      // SKIP rather than REJECT: a node hidden by type still lets its children be visited.
      return NodeFilter.FILTER_SKIP;


   }

   /**
    * Get the logical parent of the given node. This is either the
    * closest ancestor which is accepted by the filter, or the root node
    * if no such ancestor exists below it. Returns null for the root node itself.
    */
   private Node getLogicalParent(Node node) {

      if (node == rootNode)
         return null;

      Node parent = node.getParentNode();

      // Stops at rootNode even if the root is not accepted, so the root is the logical parent of
      // last resort.
      while (parent != null && parent != rootNode
         &&
         applyFilter(parent) != org.w3c.dom.traversal.NodeFilter.FILTER_ACCEPT)

         parent = parent.getParentNode();

      return parent;
   }

   /**
    * For a TreeWalker, true when an ancestor of node below root is rejected: there FILTER_REJECT
    * hides the whole subtree, while a NodeIterator treats it as FILTER_SKIP.
    */
   private boolean underRejectedNode(Node node, Node root) {
      if (this instanceof TreeWalker && node != root)
         for (Node p = node.getParentNode(); p != null && p != root; p = p.getParentNode())
            if (applyFilter(p) == NodeFilter.FILTER_REJECT)
               return true;
      return false;
   }

   /**
    * Starting at node, finds the next node in document order below root
    * which is accepted by the filter. Returns null if none exists.
    */
   protected Node nextLogicalNode(Node node, Node root) {
      Node candidateNode = nextPhysicalNode(node, root);
      while (candidateNode != null && (applyFilter(candidateNode) != NodeFilter.FILTER_ACCEPT
         || underRejectedNode(candidateNode, root)))
         candidateNode = nextPhysicalNode(candidateNode, root);

      return candidateNode;
   }

   /**
    * Starting at node, finds the next node in document order (according
    * to child:: and following::) below root. Returns null if none exists.
    * Never screens for anything.
    */
   protected Node nextPhysicalNode(Node node, Node root) {

      if (node.hasChildNodes())
         return node.getFirstChild();

      if (node == root)
         return null;

      Node sibling = node.getNextSibling();

      if (sibling != null)
         return sibling;

      Node parent = node.getParentNode();

      // Climbing stops at root, so siblings of the root's ancestors are never returned.
      while (parent != null && parent != root) {
         sibling = parent.getNextSibling();
         if (sibling != null)
            return sibling;
         parent = parent.getParentNode();
      }
      return null;
   }

   /**
    * Returns the next accepted node that has the same logical parent as node,
    * searching only below that logical parent. Returns null for the root node.
    */
   protected Node nextSibling(Node node) {

      if (node == rootNode)
         return null;

      Node logicalparent = getLogicalParent(node);

      // Searches only below the logical parent. Candidates with a different logical parent, such
      // as descendants of an accepted sibling, are passed over.
      Node sibling = nextLogicalNode(node, logicalparent);
      while (sibling != null && getLogicalParent(sibling) != logicalparent)
         sibling = nextLogicalNode(sibling, logicalparent);

      return sibling;
   }

   /**
    * Starting at node, finds the previous node in document order down to root
    * which is accepted by the filter. Returns null if none exists.
    */
   protected Node previousLogicalNode(Node node, Node root) {
      Node candidateNode = previousPhysicalNode(node, root);
      while (candidateNode != null && (applyFilter(candidateNode) != NodeFilter.FILTER_ACCEPT
         || underRejectedNode(candidateNode, root)))
         candidateNode = previousPhysicalNode(candidateNode, root);

      return candidateNode;
   }

   /**
    * Returns the previous node in document order: the deepest last descendant
    * of the previous sibling, or else the parent. Returns null at root.
    */
   protected Node previousPhysicalNode(Node node, Node root) {

      if (node == root)
         return null;

      Node prevNode = node.getPreviousSibling();

      if (prevNode != null) {
         // The deepest last descendant of the previous sibling is the node just before this one in
         // document order.
         while (prevNode.hasChildNodes())
            prevNode = prevNode.getLastChild();
         return prevNode;
      }

      Node parent = node.getParentNode();

      return parent;

   }

   /**
    * Returns the previous accepted node that has the same logical parent as node,
    * searching only below that logical parent. Returns null for the root node.
    */
   protected Node previousSibling(Node node) {

      if (node == rootNode)
         return null;

      Node logicalparent = getLogicalParent(node);

      Node sibling = previousLogicalNode(node, logicalparent);
      // Mirror of nextSibling: candidates nested under another accepted node are passed over.
      while (sibling != null && getLogicalParent(sibling) != logicalparent)
         sibling = previousLogicalNode(sibling, logicalparent);

      return sibling;
   }

}
