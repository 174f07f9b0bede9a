package com.payment;

import java.net.URLEncoder;

/**
 *  An additional field is arbitrary name-value pair data that can be added
 *  to a payment gateway request.
 */
public class AdditionalField implements ResponseCodes
{

    private static final String SEPARATOR = "&";
    private String name;
    private String value;

    /**
     * Instantiates a new AdditionalField object with the specified name and value.
     * Neither the name nor value can be null or empty, the name cannot contain
     * spaces or equal signs and the value cannot contain plus signs.
     *
     * @param name Name of the additional field
     * @param value Value associated with name of the additional field
     * @exception GatewayException2 Missing required field or invalid field value
     *
     */
    public AdditionalField( String name, String value ) throws GatewayException2
    {
        // Checks run in this order, so a missing name is reported before a missing value, and
        // emptiness before content rules.
        if( name == null || name.equals("") )
            throw new GatewayException2(
                        "Missing required request field: additional field name must be provided.",
                        2 );
        else if( value == null || value.equals("") )
            throw new GatewayException2(
                        "Missing required request field: additional field name must be provided.",
                        2 );
        else if( name.indexOf( " " ) != -1 || name.indexOf( "=" ) != -1)
                throw new GatewayException2(
                            "Invalid request field: additional field name may not contain " +
                            "spaces or =",
                            3 );

        else if( value.indexOf( "+" ) != -1 )
             throw new GatewayException2(
                            "Invalid request field: additional field value may not contain +.",
                            3 );
        // Assigned only after every check passes, so an instance always has a non-empty name and
        // value.
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the name of the additional field.
     *
     * @return String additional field name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the value of the additional field.
     *
     * @return String additional field value
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Two additional fields are equal when their names are equal.
     *
     * @param obj the reference object with which to compare
     * @return boolean true if this field is equal to the obj argument;
     *                false otherwise
     */
    public boolean equals( Object obj )
    {
        // Only names are compared and values are ignored, so BaseRequest finds and rejects
        // duplicates by name alone.
        if( obj instanceof AdditionalField )
        {
            AdditionalField field = ( AdditionalField )obj;
            if( this.name.equals( field.name ) )
                return true;
        }

        return false;
    }

    /**
     * Returns a string representation of this additional field for submission
     * to the payment gateway.
     *
     * @return String string representation of additional field
     */
    public String toQueryString()
    {
        // Every pair ends with the separator so fields can be concatenated directly; for name "a"
        // and value "x y" this gives "a=x+y&".
        StringBuffer buffer = new StringBuffer();

        buffer.append( URLEncoder.encode( name )+"=" );
        buffer.append(  URLEncoder.encode( value ) );
        buffer.append( SEPARATOR );

        return buffer.toString();
    }
}
