/*
 * Marks the project's node iterator as a subtype of the standard DOM traversal NodeIterator.
 */
package com.bellenix.dom.traversal;

public interface NodeIterator
						extends org.w3c.dom.traversal.NodeIterator {
	public static final String CVSVersion = "$Id: NodeIterator.java,v 1.1 2000/02/07 14:38:17 devuser Exp $";
	}
