package com.bellenix.dom.imp;

import org.w3c.dom.NamedNodeMap;

/**
 * Shared SDocumentType. Its entities and notations are kept in lists sorted by name, which are
 * unshared into the document type's own DefLists before they are changed.
 */
class SDocumentType
    extends Parent
    implements com.bellenix.dom.SDocumentType
{

    private String myPublicId;
    private String mySystemId;
    private String myContent;

    SDefList myEntities;
    SDefList myNotations;

    // create a new document type without entities or notations
    SDocumentType( String name, String publicId, String systemId, String content ) {
	super( name );
	myPublicId = publicId;
	mySystemId = systemId;
	myContent = content;
    }

    // create a copy; the entities and notations are always copied
    SDocumentType( SDocumentType clone, boolean deep ) {
	super( clone, deep );
	myPublicId = clone.myPublicId;
	mySystemId = clone.mySystemId;
	myContent = clone.myContent;
	if( clone.myEntities != null ) {
	    myEntities = (SDefList)clone.myEntities.getSNode();
	}
	if( clone.myNotations != null ) {
	    myNotations = (SDefList)clone.myNotations.getSNode();
	}
    }

    SNode cloneNode( org.w3c.dom.Document doc, boolean deep ) {
	return new DocumentType( (SDocumentType)getSNode(), deep, doc );
    }

    /**
     * The given list unshared under this document type, made on first use.
     */
    private SDefList defList( SDefList list ) {
	return (list == null) ? new DefList( (DocumentType)this ) : (SDefList)list.unshare( this );
    }

    public String getContent() {
	return myContent;
    }

    public NamedNodeMap getEntities() {
	return new NodeMap( myEntities = defList( myEntities ) );
    }

    public org.w3c.dom.Entity getEntity( String name ) {
	return (org.w3c.dom.Entity)getEntities().getNamedItem( name );
    }

    public String getInternalSubset() {
	return myContent;
    }

    public String getName() {
	return getNodeName();
    }

    public short getNodeType() {
	return org.w3c.dom.Node.DOCUMENT_TYPE_NODE;
    }

    public NamedNodeMap getNotations() {
	return new NodeMap( myNotations = defList( myNotations ) );
    }

    public String getPublicId() {
	return myPublicId;
    }

    /**
     * The identifiers, the internal subset and the definitions are mixed into the hash.
     */
    protected SNode getSNode( int hashcode, Registry registry ) {
	Object[] parts = { myPublicId, mySystemId, myContent, shared( myEntities ), shared( myNotations ) };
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

    public boolean isRegisteredAs( Object other ) {
	SDocumentType that = (SDocumentType)other;
	return equal( myPublicId, that.myPublicId ) && equal( mySystemId, that.mySystemId )
	    && equal( myContent, that.myContent ) && shared( myEntities ) == shared( that.myEntities )
	    && shared( myNotations ) == shared( that.myNotations ) && super.isRegisteredAs( other );
    }

    /**
     * This is used for callback registration.
     */
    public Object register() {
	return new SDocumentType( this, true );
    }

    public void setEntity( org.w3c.dom.Entity entity ) {
	getEntities().setNamedItem( entity );
    }

    public void setNotation( org.w3c.dom.Notation notation ) {
	getNotations().setNamedItem( notation );
    }

    /**
     * The shared node of a definition list, or null when it is empty.
     */
    private static SNode shared( SDefList list ) {
	return (list != null && !list.isEmpty()) ? list.getSNode() : null;
    }
}
