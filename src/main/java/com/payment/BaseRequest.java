package com.payment;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An abstract request class that defines the basic request behaviors.
 * Each request type builds its own query string and creates its own
 * response type from the name-value pairs returned by the gateway.
 */
public abstract class BaseRequest implements ResponseCodes
{

    protected static final String SEPARATOR = "&";
    /**
     * 270000 ms is 4 minutes 30 seconds. Being static, it can only be hidden by a subclass, as
     * BatchRequest does with 10 minutes.
     */
    protected static final int TIMEOUT_MS = 270000; // 4 minutes and 30 seconds

    public static int getTimeout()
        {return TIMEOUT_MS;}
        
    /**
     * Key of the transaction type field.
     */
    static final String TRANSACTION_TYPE_KEY = "transaction_type";

    // version id and cartridge type keys
    private static final String VERSION_ID_KEY = "version_id";
    private static final String CARTRIDGE_TYPE_KEY = "cartridge_type";

    /**
     * Created on first add and null until then, which getAdditionalFields passes on to callers.
     */
    private Vector additionalFields;
    private String cartridgeType = "";

    /**
     * Applies URL encoding to the specified field value.
     *
     * @param fieldValue The value to encode
     * @return String URL encoded value
     */
    String encodeValue( String fieldValue )
    {
        // Null becomes an empty value rather than being passed to URLEncoder.
        return fieldValue != null ? URLEncoder.encode( fieldValue ) : "";
    }

    /**
     * Adds an additional field to this request. Additional field
     * names must be unique for a request.
     *
     * @param field Additional field
     *
     * @exception GatewayException2 Additional field name already used
     *
     */
    public void addAdditionalField( AdditionalField field ) throws GatewayException2
    {
        if( additionalFields == null )
            additionalFields = new Vector();

        // contains uses AdditionalField.equals, which compares names only, so a second field with
        // the same name is rejected even if its value differs.
        if( additionalFields.contains( field ) )
            throw new GatewayException2( "Invalid request field: additional field name already used.", 3 );

        additionalFields.addElement( field );
    }


    /**
     * Adds a collection of additional field objects to this request.
     * The collection should be a vector of AdditionalField objects.
     *
     * @param additionalFields additional
     * fields collection
     *
     * @exception GatewayException2 Additional fields collection is not valid
     *
     */
    public void addAdditionalFields( Vector additionalFields ) throws GatewayException2
    {
        // Elements are added one at a time with no rollback: a bad element or a duplicate name
        // throws after the earlier ones are already in the request.
        if( additionalFields == null || additionalFields.isEmpty() )
            throw new GatewayException2( "Invalid request field: invalid additional fields.", 3 );

        Enumeration enumeration = additionalFields.elements();
        while( enumeration.hasMoreElements() )
        {
            Object object = enumeration.nextElement();
            if( ! ( object instanceof AdditionalField ) )
                throw new GatewayException2( "Invalid request field: " +
                            " additional field not properly specified.", 3 );

            addAdditionalField( ( AdditionalField )object );
        }

    }

    /**
     * Returns the specified additional field object
     *
     * @param name Name of the additional field required
     * @return Additional field that corresponding to the specified name or null if no
     *                 additional field by that name exists
     *
     * @exception GatewayException2 Missing required value or invalid value
     *
     */
    public AdditionalField getAdditionalField( String name ) throws GatewayException2
    {
        if( additionalFields == null )
            return null;

        // The probe's value is irrelevant because equality is by name, but its constructor still
        // validates the name, so a null, empty or spaced name throws instead of returning null.
        int index = additionalFields.indexOf( new AdditionalField( name, "nothing" ) );
        if( index == -1 )
            return null;

        return ( AdditionalField )( additionalFields.elementAt( index ) );
    }


    /**
     * Returns the additional fields collection for this request.
     * The additional fields collection is returned as a vector of AdditionalField objects.
     *
     * @return Vector of additional fields or null if none are set
     */
    public Vector getAdditionalFields()
    {
        // Returns the internal vector itself, so changes made by the caller change this request.
        return additionalFields;
    }

    /**
     * Builds the request specific part of the query string.
     *
     * @return String query string
     */
    abstract String buildQueryString();

    /**
     * Returns the name and value pairs for this request as encoded String
     * values joined by the separator.
     *
     * @return String name-value pairs.
     */
    String buildRequest()
    {
        StringBuffer buffer = new StringBuffer();

        // Order is fixed: version, cartridge type, the subclass pairs, then additional fields. A
        // settle batch with one field a=1 and no cartridge type gives
        // "version_id=...&cartridge_type=&transaction_type=BATCH&action=SETTLE&batch_id=&a=1&".
        buffer.append( VERSION_ID_KEY + "=" );
        buffer.append( encodeValue( com.payment.PluginVersion.getVersion() ) );
        buffer.append( SEPARATOR );

        buffer.append( CARTRIDGE_TYPE_KEY + "=" );
        buffer.append( encodeValue( getCartridgeType() != null ? getCartridgeType() : "" ) );
        buffer.append( SEPARATOR );

        buffer.append( buildQueryString() );

        if( additionalFields != null && !additionalFields.isEmpty() )
        {
            // Needed because subclass query strings end without a separator.
            buffer.append( SEPARATOR );

            for( int index = 0; index < additionalFields.size(); index++ )
            {
                AdditionalField field = ( AdditionalField )additionalFields.elementAt( index );
                buffer.append( field.toQueryString() );
            }
        }

        return buffer.toString();
    }

    /**
     * Returns a transaction response object created for the specific request type.
     *
     * @param table Hashtable containing response data
     *
     * @return TransactionResponse2 object
     *
     * @exception GatewayException2 Transaction request not properly completed
     *
     */
    abstract TransactionResponse2 createResponse( Hashtable table ) throws GatewayException2;

    /**
     * Returns the cartridge type for this particular transaction.
     *
     * @return String cartridge type value
     */
    public String getCartridgeType()
    {
        return cartridgeType;
    }

    /**
     * Sets the cartridge type for this transaction. A null value is ignored.
     *
     * @param type cartridge type
     */
    public void setCartridgeType( String type )
    {
        // Null keeps the previous value, so getCartridgeType never returns null.
        if( type == null ) return;
        cartridgeType = type;
    }
}
