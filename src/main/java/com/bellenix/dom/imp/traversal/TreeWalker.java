package com.bellenix.dom.imp.traversal;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;

/**
 * TreeWalkers are used to navigate a document tree or subtree using
 * the natural logical order of the tree, taking into account the whatToShow flags and the filter.
 *
 *
 */
public class TreeWalker
   extends Traversal
   implements com.bellenix.dom.traversal.TreeWalker {

   public static final String CVSVersion = "$Id: TreeWalker.java,v 1.1 2000/02/07 14:38:20 devuser Exp $";

   //// Public Methods

   /**
    * Constructs a new TreeWalker/
    */
   public TreeWalker(
      Node rootNode,
      int whatToShow,
      NodeFilter filter,
      boolean expandEntityReferences) {

      this.rootNode = rootNode;
      // The walker starts positioned on the root.
      currentNode = rootNode;
      this.whatToShow = whatToShow;
      this.filter = filter;
      this.expandEntityReferences = expandEntityReferences;

   }

   /**
    * Moves to the first visible child of the current node, and returns the new node. If the current node has no visible children, returns null, and retains the current node.
    */
   public Node firstChild() {
      Node child = currentNode.getFirstChild();

      short applyFilter;

      // A non-accepted child is replaced by a further candidate until one is accepted or none is
      // left.
      while (child != null && (applyFilter = applyFilter(child)) != NodeFilter.FILTER_ACCEPT) {

         switch (applyFilter) {

            case (NodeFilter.FILTER_SKIP) :
               {
                  // SKIP hides only the node itself, so its own children are tried first.
                  Node tempchild = child.getFirstChild();
                  if (tempchild != null)
                     child = tempchild;
                  else
                     child = nextSibling(child);
                  break;
               }

            case (NodeFilter.FILTER_REJECT) :
               // REJECT hides the whole subtree, so the walk moves straight to the next sibling.
               child = nextSibling(child);

         }

      }

      // When nothing is found, currentNode is left unchanged.
      if (child != null)
         currentNode = child;

      return child;

   }

   /**
    * The node at which the TreeWalker is currently positioned.Alterations to the DOM tree may cause the current node to no longer be accepted by the TreeWalker's associated filter. currentNode may also be explicitly set to any node, whether or not it is within the subtree specified by the root node or would be accepted by the filter and whatToShow flags. Further traversal occurs relative to currentNode even if it is not part of the current view by applying the filters in the requested direction; if no traversal is possible, currentNode is not changed. Returns the node into which the tree walker is currently positioned.
    */
   public Node getCurrentNode() {
      return currentNode;
   }

   /**
    * Get the expandEntityReferences flag.
    * @return True if Entity Reference nodes should be expanded.
    */
   public boolean getExpandEntityReferences() {
      return expandEntityReferences;
   }

   /**
    * The NodeFilter used to screen nodes.
    */
   public NodeFilter getFilter() {
      return filter;
   }

   /**
    * The root node of the walker's subtree.
    */
   public Node getRoot() {
      return rootNode;
   }

   /**
    * This attribute determines which node types are presented via the tree-walker.
    */
   public int getWhatToShow() {
      return whatToShow;
   }

   /**
    * Moves to the last visible child of the current node, and returns the new node. If the current node has no visible children, returns null, and retains the current node.
    */
   public Node lastChild() {
      Node child = currentNode.getLastChild();

      short applyFilter;

      while (child != null && (applyFilter = applyFilter(child)) != NodeFilter.FILTER_ACCEPT) {

         switch (applyFilter) {

            case (NodeFilter.FILTER_SKIP) :
               {
                  // Mirror of firstChild: a skipped node's last child is tried first.
                  Node tempchild = child.getLastChild();
                  if (tempchild != null)
                     child = tempchild;
                  else
                     child = previousSibling(child);
                  break;
               }

            case (NodeFilter.FILTER_REJECT) :
               // A rejected subtree is passed over in favour of the previous sibling.
               child = previousSibling(child);

         }

      }

      if (child != null)
         currentNode = child;

      return child;
   }

   /**
    * Moves the TreeWalker to the next visible node in document order relative to the current node, and returns the new node. If the current node has no next node, or if the search for next node attempts to step upward from the TreeWalker's root node, returns null, and retains the current node.
    */
   public Node nextNode() {
      // Bounded by rootNode, so the walk never leaves the root's subtree.
      Node node = nextLogicalNode(currentNode, rootNode);

      if (node != null)
         currentNode = node;

      return node;
   }

   /**
    * Moves the TreeWalker to the next sibling of the current node, and returns the new node. If the current node has no next sibling, or the search for sibling encounters a level at which the parent is either not visible or is null, returns null, and retains the current node.
    */
   public Node nextSibling() {
      Node sibling = nextSibling(currentNode);

      if (sibling != null)
         currentNode = sibling;

      return sibling;
   }

   /**
    * Moves to and returns the closest visible ancestor node of the current node. If the search for parent attempts to step upward from the TreeWalker's root node, or if it fails to find a visible ancestor node, returns null, and retains the current node.
    */
   public Node parentNode() {
      Node candidateNode = (currentNode == rootNode) ? null : currentNode.getParentNode();
      while (candidateNode != null) {

         // Acceptance is checked before the root test, so an accepted root can be returned.
         if (applyFilter(candidateNode) == NodeFilter.FILTER_ACCEPT)
            break;

         // A root that is not accepted ends the search, so no ancestor above the root is ever
         // returned.
         if (candidateNode == rootNode)
            return null;

         candidateNode = candidateNode.getParentNode();
      }

      // candidateNode is null if the current node is the root, or if the top of the tree was
      // reached without meeting the root or an accepted node.
      if (candidateNode != null)
         currentNode = candidateNode;

      return candidateNode;
   }

   /**
    * Moves the TreeWalker to the previous visible node in document order relative to the current node, and returns the new node. If the current node has no previous node, or if the search for previous node attempts to step upward from the TreeWalker's root node, returns null, and retains the current node.
    */
   public Node previousNode() {
      Node node = previousLogicalNode(currentNode, rootNode);

      if (node != null)
         currentNode = node;

      return node;
   }

   /**
    * Moves the TreeWalker to the previous sibling of the current node, and returns the new node. If the current node has no previous sibling, or if the search for previous sibling encounters a level at which the parent node is either not visible or is null, returns null, and retains the current node.
    */
   public Node previousSibling() {
      Node sibling = previousSibling(currentNode);

      if (sibling != null)
         currentNode = sibling;

      return sibling;
   }

   /**
    * Outputs a textual representation of the state of this tree walker to STDOUT.
    */
   public void printState() {
      // Climbs to the top of the tree so the whole document is printed, with markings relative to
      // rootNode.
      Node parent, docNode = rootNode;

      parent = docNode.getParentNode();

      while (parent != null) {
         docNode = parent;
         parent = docNode.getParentNode();
      }

      printState(docNode, 0, false, false);

   }

   /**
    * Indents two spaces per level. [ ] marks the current node, { } marks nodes outside the root's
    * subtree, and ( ) marks nodes that are not visible.
    */
   private void printState(Node node, int level, boolean rejected, boolean underRoot) {

      // Once the root is reached, underRoot is passed down to all its descendants.
      if (node == rootNode)
         underRoot = true;

      short filter = applyFilter(node);
      // rejected is inherited, so everything below a rejected node prints as not visible, even if
      // it is accepted.
      boolean logical = !rejected && (filter == NodeFilter.FILTER_ACCEPT);

      if (filter == NodeFilter.FILTER_REJECT)
         rejected = true;

      boolean current = node == currentNode;

      for (int i = 0; i < level; i++)
         System.out.print("  ");

      //  {(    )}
      System.out.print( ((current) ? "[" : "") +
         (underRoot ? "" : "{") + ((logical) ? "" : "("));

      System.out.print( node.getNodeName() );

      System.out.println( ((logical) ? "" : ")") +
          (underRoot ? "" : "}") + ((current) ? "]" : ""));

      if (node.hasChildNodes()) {
         NodeList children = node.getChildNodes();
         for (int i = 0; i < children.getLength(); i++)
            printState(children.item(i), level + 1, rejected, underRoot);
      }

   }

   /**
    * The node at which the TreeWalker is currently positioned.
    * Alterations to the DOM tree may cause the current node to no longer be accepted by the TreeWalker's associated filter. currentNode may also be explicitly set to any node, whether or not it is within the subtree specified by the root node or would be accepted by the filter and whatToShow flags. Further traversal occurs relative to currentNode even if it is not part of the current view by applying the filters in the requested direction; if no traversal is possible, currentNode is not changed.
    * @throws DOMException NOT_SUPPORTED_ERR if the value is set to null.
    */
   public void setCurrentNode(Node currentNode) throws DOMException {
      // null is the only value refused. Any other node is taken, even one outside the root or not
      // accepted.
      if (currentNode == null)
         throw new com.bellenix.dom.imp.DOMException(
            DOMException.NOT_SUPPORTED_ERR,
            "The currentNode of a TreeWalker may not be null");

      this.currentNode = currentNode;
   }

   //// Private Members

   private Node currentNode;

}
