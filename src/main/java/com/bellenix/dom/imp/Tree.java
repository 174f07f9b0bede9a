package com.bellenix.dom.imp;

final class Tree extends STree implements Registry.Candidate {

	public static final String CVSVersion = "$Id: STree.java,v 1.4 2000/02/18 19:35:44 asmith Exp $";

	private STree myTree;

	private org.w3c.dom.Document myOwner;
	private SNode mySNode;
	private static final Registry Registry = new Registry();

	Tree(STree that, boolean isMutable, org.w3c.dom.Document owner) {
		super(that, isMutable);
		myOwner = owner;
		// Only a mutable copy caches its source as the shared part; otherwise it is registered on
		// demand.
		if (isMutable) {
			mySNode = that;
		}
	}

	Tree(org.w3c.dom.Document nodeClosure) {
		super();
		myOwner = nodeClosure;
		// don't set shareable node, generate on demand
	}

	public org.w3c.dom.Document getOwnerDocument() {
		return myOwner;
	}

	SNode getSNode() {
		// Registered lazily with seed 0; pollute clears it again.
		if (mySNode == null) {
			mySNode = getSNode(0, Registry);
		}
		return mySNode;
	}

	STree getTree(boolean orphans) {
		return myTree;
	}

	void pollute() {
		if (myTree != null) {
			myTree.pollute();
		}
		mySNode = null;
	}

	void setTree(STree tree) {
		myTree = tree;
	}

	/**
	 * Already unshared, so it is returned as is.
	 */
	SNode unshare(STree factory) {
		return this;
	}

}
