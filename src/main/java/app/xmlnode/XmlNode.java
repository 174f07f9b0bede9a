package app.xmlnode;

import java.util.HashMap;
import java.util.Iterator;

/**
 * This class is a generic representation of an xml node of the following
 * format:
 * <NODE_NAME>
 *     {Simple Nodes} or {Complex Nodes}
 * </NODE_NAME>
 *
 * where Simple Nodes are String values, written as
 * 
 * <FIELD_NAME>FIELD_VALUE</FIELD_NAME>
 *
 * while a Complex Node is a child Node2 stored under its name.
 *
 * Since the XmlNode is implemented internally as a HashMap, the order in which
 * the children are written by the toXml() method is not guaranteed.
 */
public class XmlNode extends HashMap implements Node2 {
	protected String tagName = "";
	
	/**
	 * Instantiates an empty XmlNode object with no tagName set
	 */
	protected XmlNode () {
	}
	
	/**
	 * Instantiates an empty XmlNode object with tagName newTagName
	 */
	protected XmlNode (String newTagName) {
		tagName = newTagName;
	}
	
	/**
	 * Get the tag name
	 */
	public String getTagName() {
		return tagName;
	}
	
	/**
	 * Set the tag name
	 */
	public void setTagName (String newTagName) {
		tagName = newTagName;
	}
	
	/**
	 * Insert a new field (name/value pair) into this node. If name already exists, it
	 * will be overwritten
	 */
	public void putValue(String name, String value) {
		// Values and child nodes share one key space, so a value put under a name replaces a child
		// node of that name, and the reverse.
		super.put(name,(String)value);
	}
	
	/**
	 * Returns the field value for field name, or null if name doesn't exist or it
	 * is not a field at the same level
	 */
	public String getValue(String name) {
		Object value = super.get(name);
		if (value != null && value instanceof String)
			return (String)value;
		else
			return null;
	}
	
	/**
	 * Removes the field, if name exists as a Value (not Node2)
	 */
	public void removeValue(String name) {
		Object value = getValue(name);
		// getValue returns only Strings, so this removes the entry only when it is a value and
		// never a child node.
		if (value != null && value instanceof String)
			super.remove(name);
	}
	
	/**
	 * Removes all direct children of the supplied type, as well as entries
	 * with a null key or value.
	 * 
	 * Types that removeChildrenOfType() understands are:
	 * 1 - Value/String type children
	 * 2 - Node2 type children
	 */
	public void removeChildrenOfType (int childType) {
		// Removal goes through the iterator so the iteration stays valid while entries are
		// dropped.
		Iterator i = keySet().iterator();
		while (i.hasNext()) {
			// Every key is assumed to be a String; any other key type throws ClassCastException.
			String key = (String)i.next();
			Object value = super.get(key);
			// Entries with a null key or value are dropped for any childType, including values
			// other than 1 or 2.
			if (key == null || value == null) {
				i.remove();
			}
			else if (childType == 1 && value != null && value instanceof String) {
				i.remove(); // Remove value
			}
			else if (childType == 2 && value != null && value instanceof Node2) {
					i.remove();
			}
		}
	}
	
	/**
	 * Removes all field values that are direct children of this Node2.
	 * 
	 * This method is delegated to removeChildrenOfType(1).
	 * 
	 * Note: This method will _NOT_ remove Objects added as children.
	 */
	public void clearValues () {
		removeChildrenOfType(1);
	}
	
	/**
	 * Adds a child node to this node.
	 */
	public void putNode(String name, Node2 node) {
		putIndexedNode(name,node,-1);
	}
	
	/**
	 * Adds a child node to the Node2, with an index.
	 * 
	 * If index is > 0, then this method modifies the name as if name+index is
	 * the node name. If index <= 0, name is used directly.
	 */
	public void putIndexedNode(String name, Node2 node, int index) {
		// Only XmlNode is accepted; any other Node2 implementation throws ClassCastException. The
		// caller's node has its tag name changed in place, then a copy is stored, so later edits
		// to the caller's node do not reach this tree.
		XmlNode _node = (XmlNode)node;
		_node.setTagName(name);

		// For example, putIndexedNode("Item", n, 3) stores under key "Item3", but the child's tag
		// stays "Item", so the xml shows <Item>. With index 0 or -1, the key is "Item".
		if (index > 0)
			name += index;
		put(name,_node.copy());
	}
	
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
	public Node2 getNode(String name) {
		return getIndexedNode(name,-1);
	}
	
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
	public Node2 getIndexedNode(String name,int index) {
		if (index > 0)
			name += index;
		
		// The lookup uses the same name+index key that putIndexedNode builds. The result is a
		// copy, so changes to it take effect only when it is put back.
		Object node = super.get(name);
		
		if (node != null && node instanceof Node2)
			return ((XmlNode)node).copy();
		else
			return null;
	}
	
	/**
	 * Removes the field, if name exists as a child node.
	 * 
	 * This is equivalent to removeIndexedNode(name, -1).
	 */
	public void removeNode(String name) {
		removeIndexedNode(name,-1);
	}
	
	/**
	 * Removes the field, if name exists as a child node.
	 * 
	 * If index is > 0, then this method modifies the name as if name+index is
	 * the node name. If index <= 0, name is used directly.
	 */
	public void removeIndexedNode(String name,int index) {
		if (index > 0)
			name += index;
		
		Object node = super.get(name);
		if (node != null && node instanceof Node2) {
			super.remove(name);
		}
	}
	
	/**
	 * Removes all nodes that are direct children of this Node2.
	 * 
	 * This method is delegated to removeChildrenOfType(2).
	 */
	public void clearChildren() {
		removeChildrenOfType(2);
	}

	/**
	 * Returns this node formatted as xml
	 */
	public String toXml() {
		// 2048 is only the starting capacity; the buffer grows as needed.
		StringBuffer buf = new StringBuffer(2048);
		appendXml(buf);
		return buf.toString();
	}
	
	/**
	 * Appends the XmlNode string to the passed StringBuffer
	 */
	public void appendXml(StringBuffer buf) {
		buf.append("\n<");
		buf.append(tagName);
		buf.append(">");
		Object key = null;
		Object obj = null;
		Iterator i = keySet().iterator();
		while (i.hasNext()) {
			// Output order follows HashMap iteration, not insertion order. Null entries are
			// skipped, entries that are neither String nor Node2 write nothing, and keys and
			// values are written as they are, without escaping.
			key = i.next();

			Object child = super.get(key);
			if (child != null) {
				if (child instanceof String) {
					buf.append("\n<");
					buf.append(key);
					buf.append(">");
					buf.append(child);
					buf.append("</");
					buf.append(key);
					buf.append(">");
				}
				else if (child instanceof Node2)
					((XmlNode)child).appendXml(buf);
			}
		}
		
		buf.append("\n</");
		buf.append(tagName);
		buf.append(">");

	}
	
	/**
	 * Returns a copy of this Node. Any child nodes are also copied.
	 */
	protected XmlNode copy() {
		Iterator i=null;
		Object key=null;
		XmlNode clone = new XmlNode(tagName);
		
		i = keySet().iterator();
		while (i.hasNext()) {
			// This is a deep copy. String values are shared because they are immutable, and
			// XmlNode children are copied recursively. Entries with a null key or value, or of any
			// other type, are left out of the copy.
			key=(String)i.next();
			Object obj = super.get(key);
			if (obj != null && key != null) {
				if (obj instanceof String)
					clone.put(key,obj);
				else if (obj instanceof XmlNode)
					clone.put(key,((XmlNode)obj).copy());
			}
		}
		
		return clone;
	}
}
