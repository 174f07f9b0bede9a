/*
 * Holds an entity's public id, system id and notation name beside the name, namespace and children
 * kept by Parent. These three strings feed both the registry hash and the registry equality check,
 * so two entities share one registered node only when all three match as well as everything Parent
 * compares. cloneNode wraps the registered shared node in a new Entity for the given document, and
 * register makes a deep copy.
 */
package com.bellenix.dom.imp;

/**
 * Shared SEntity. Its children are the parsed replacement text.
 */
class SEntity
    extends Parent
    implements com.bellenix.dom.Entity
{

    private String myPublicId;
    private String mySystemId;
    private String myNotationName;

    // create a new entity without replacement text
    SEntity( String name, String publicId, String systemId, String notationName ) {
	super( name );
	myPublicId = publicId;
	mySystemId = systemId;
	myNotationName = notationName;
    }

    /**
     * Copies the three identifiers; Parent's constructor decides from deep whether the children
     * come along.
     */
    SEntity( SEntity clone, boolean deep ) {
	super( clone, deep );
	myPublicId = clone.myPublicId;
	mySystemId = clone.mySystemId;
	myNotationName = clone.myNotationName;
    }

    SNode cloneNode( org.w3c.dom.Document doc, boolean deep ) {
	return new Entity( (SEntity)getSNode(), deep, doc );
    }

    public String getInputEncoding() {
	return null;
    }

    public short getNodeType() {
	return org.w3c.dom.Node.ENTITY_NODE;
    }

    public String getNotationName() {
	return myNotationName;
    }

    public String getPublicId() {
	return myPublicId;
    }

    /**
     * The identifiers and the notation name are mixed into the hash.
     */
    protected SNode getSNode( int hashcode, Registry registry ) {
	// A null part is skipped, so it adds nothing to the hash.
	String[] parts = { myPublicId, mySystemId, myNotationName };
	for( int i = 0; i < parts.length; i++ ) {
	    if( parts[i] != null ) {
		hashcode ^= parts[i].hashCode();
	    }
	}
	return super.getSNode( hashcode, registry );
    }

    public String getSystemId() {
	return mySystemId;
    }

    public String getXmlEncoding() {
	return null;
    }

    public String getXmlVersion() {
	return null;
    }

    public boolean isRegisteredAs( Object other ) {
	// Uses the null-safe equal, so two null identifiers count as the same.
	SEntity that = (SEntity)other;
	return equal( myPublicId, that.myPublicId ) && equal( mySystemId, that.mySystemId )
	    && equal( myNotationName, that.myNotationName ) && super.isRegisteredAs( other );
    }

    /**
     * This is used for callback registration.
     */
    public Object register() {
	return new SEntity( this, true );
    }
}
