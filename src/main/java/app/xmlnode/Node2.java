package app.xmlnode;

/**
 * A named xml node holding String values and child Node2 nodes, each stored
 * under its name.
 */
public interface Node2 {

	/**
	 * Get the tag name
	 */
	public String getTagName();
	
	/**
	 * Set the tag name
	 */
	public void setTagName (String newTagName);
	
	/**
	 * Insert a new field (name/value pair) into this node. If name already exists, it
	 * will be overwritten
	 */
	public void putValue (String name, String value);

	/**
	 * Returns the field value for field name, or null if name doesn't exist or it
	 * is not a field at the same level
	 */
	public String getValue (String name);

	/**
	 * Removes the field, if name exists as a Value (not Node2)
	 */
	public void removeValue (String name);

	/**
	 * Removes all field values that are direct children of this Node2.
	 * 
	 * Note: This method will _NOT_ remove Objects added as children.
	 */
	public void clearValues ();

	/**
	 * Adds a child node to this node.
	 */
	public void putNode (String name, Node2 node);

	/**
	 * Adds a child node to the Node2, with an index.
	 * 
	 * If index is > 0, then this method modifies the name as if name+index is
	 * the node name. If index <= 0, name is used directly.
	 */
	public void putIndexedNode (String name, Node2 node, int index);

	/**
	 * Returns the child of this node whose nodeName is name,
	 * or null if name doesn't exist or it is not a node at the same
	 * level.
	 * 
	 * This is equivalent to getIndexedNode(name, -1).
	 * 
	 * By design, getNode returns copies of existing Nodes. This ensures
	 * that the master Node is never accidently touched or clobbered
	 * during assignment operations whether you retrieved a simple node
	 * or a Parent (which may contained Children Nodes)
	 * 
	 */
	public Node2 getNode(String name);

	/**
	 * Returns the child of this node whose nodeName is name,
	 * or null if name doesn't exist or it is not a node at the same
	 * level.
	 * 
	 * If index is > 0, then this method modifies the name as if name+index is
	 * the node name. If index <= 0, name is used directly.
	 * 
	 * By design, getNode returns copies of existing Nodes. This ensures
	 * that the master Node is never accidently touched or clobbered
	 * during assignment operations whether you retrieved a simple node
	 * or a Parent (which may contained Children Nodes)
	 * 
	 */
	public Node2 getIndexedNode(String name,int index);
	
	/**
	 * Removes the field, if name exists as a child node.
	 * 
	 * This is equivalent to removeIndexedNode(name, -1).
	 */
	public void removeNode (String name);

	/**
	 * Removes the field, if name exists as a child node.
	 * 
	 * If index is > 0, then this method modifies the name as if name+index is
	 * the node name. If index <= 0, name is used directly.
	 */
	public void removeIndexedNode (String name,int index);

	/**
	 * Removes all nodes that are direct children of this Node2.
	 */
	public void clearChildren();

	/**
	 * Returns this node formatted as xml
	 */
	public String toXml();

	/**
	 * clear removes every entry, values and child nodes alike, unlike clearValues and
	 * clearChildren, which each remove one kind. XmlNode gets this method from its HashMap
	 * superclass and does not declare it. The tag name is a field, not an entry, so clear leaves
	 * it unchanged.
	 */
	public void clear();
}
