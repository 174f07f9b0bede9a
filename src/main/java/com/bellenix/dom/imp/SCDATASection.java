package com.bellenix.dom.imp;

/**
 * Shared CDATASection.
 *
 */

class SCDATASection
    extends SData
    implements com.bellenix.dom.CDATASection
{

    public static final String CVSVersion = "$Id: CDATASection.java,v 1.2 2000/02/04 17:40:05 rroe Exp $";

    /** Create copy of existing CDATA section node */
    SCDATASection( SCDATASection clone ) {
	super (clone);
    }

    // create a new node
    SCDATASection( String data ) {
	super( data );
    }

    SNode cloneNode( org.w3c.dom.Document doc, boolean deep ) {
	// The clone is built from the shared node for the given document.
	return new CDATASection( (SCDATASection)getSNode(), doc );
    }

    public String getNodeName() {
	return "#cdata-section";
    }

    public short getNodeType() {
	return org.w3c.dom.Node.CDATA_SECTION_NODE;
    }

    /**
     * This is used for callback registration.
     */
    public Object register() {
	// The registry stores a new node built from this one.
	return new SCDATASection( this );
    }

    public org.w3c.dom.Text splitText( int offset )
    {
	// Always throws for CDATA sections.
	throw new RuntimeException( "Not implemented." );
    }
}
