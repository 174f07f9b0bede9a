package com.bellenix.dom.imp;

/** This is the sharable part of an Text Node. */
class SText extends SData implements com.bellenix.dom.Text {

	public static final String CVSVersion = "$Id: Text.java,v 1.2 2000/02/04 17:40:07 jdoe Exp $";

	SText(SText that) {
		super(that);
	}

	SText(String value) {
		super(value);
	}

	/**
	 * Builds an unshared Text that starts out cached on this shared part, owned by the given
	 * document.
	 */
	SNode cloneNode(org.w3c.dom.Document owner, boolean deep) {
		return new Text((SText) getSNode(), owner);
	}

	public String getNodeName() {
		return "#text";
	}

	public short getNodeType() {
		return TEXT_NODE;
	}

	/**
	 * The registry keeps a copy.
	 */
	public Object register() {
		return new SText(this);
	}

	public org.w3c.dom.Text splitText(int offset) {
		throw new RuntimeException("Not implemented.");
	}
}
