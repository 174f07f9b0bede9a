package com.bellenix.dom.imp;

/**
 * Shared SEntityReference. It takes the name and the children of the entity it refers to.
 */
class SEntityReference
    extends Parent
    implements com.bellenix.dom.EntityReference
{

    SEntityReference( Parent source ) {
	super( source, true );
    }

    SNode cloneNode( org.w3c.dom.Document doc, boolean deep ) {
	return new EntityReference( (SEntityReference)getSNode(), doc );
    }

    public short getNodeType() {
	return org.w3c.dom.Node.ENTITY_REFERENCE_NODE;
    }

    /**
     * This is used for callback registration.
     */
    public Object register() {
	return new SEntityReference( this );
    }
}
