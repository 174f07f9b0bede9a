package app.xmlnode;

/**
 * Callers get Node2 instances without using XmlNode, whose constructors are protected.
 */
public class NodeFactory {

	/**
	 * Returns a Node2 object
	 */
	public static Node2 createNode (String tagName) {
		return new XmlNode(tagName);
	}
	
	/**
	 * Returns a Node2 object with a node name of ""
	 */
	public static Node2 createNode () {
		return new XmlNode("");
	}
}
