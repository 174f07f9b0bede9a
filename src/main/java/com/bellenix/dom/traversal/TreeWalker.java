/*
 * Marks the project's tree walker as a subtype of the standard DOM traversal TreeWalker.
 */
package com.bellenix.dom.traversal;

public interface TreeWalker
						extends org.w3c.dom.traversal.TreeWalker {
	public static final String CVSVersion = "$Id: TreeWalker.java,v 1.1 2000/02/07 14:38:19 devuser Exp $";
	}
