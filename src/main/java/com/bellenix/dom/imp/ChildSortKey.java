package com.bellenix.dom.imp;

/**
 * Sort key for the children of an element that has a child order. The order is the element's
 * rule list: one rule per child name, holding type and value pairs (see
 * SElement.parseChildOrder). A child's key is the list of its values for those pairs, an attribute
 * value for an "...Attribute" type and the value itself otherwise. Keys compare value by value,
 * absent values first, and a key sorts before a longer one that it begins; a child without a rule
 * has no values and sorts first.
 *
 * compareTo gives the key against a child. When they are equal it gives the bias instead, so a
 * bias of -1 places the key before all equal children and +1 after them.
 */
final class ChildSortKey {

    private final NamedArray myOrder;

    /** The key values, or null when the key is a single typed value. */
    private final String[] myValues;

    private String myType;
    private String myName;
    private Object myKey;

    private int myBias;

    /**
     * A key written as its values separated by spaces.
     */
    ChildSortKey( org.w3c.dom.Document owner, NamedArray order, String key ) {
	myOrder = order;
	java.util.StringTokenizer t = new java.util.StringTokenizer( key );
	myValues = new String[t.countTokens()];
	for( int i = 0; i < myValues.length; i++ ) {
	    myValues[i] = t.nextToken();
	}
    }

    /**
     * The key of the given child.
     */
    ChildSortKey( org.w3c.dom.Document owner, NamedArray order, SNode node ) {
	myOrder = order;
	myValues = getValues( getRule( node ), node );
    }

    /**
     * The value of one typed pair, such as the "Attribute" named name, against the given key.
     * The bias starts before the equal children when first, else after them.
     */
    ChildSortKey( org.w3c.dom.Document owner, NamedArray order, String keyType, String name, Object key, boolean first ) {
	myOrder = order;
	myValues = null;
	myType = keyType;
	myName = name;
	myKey = key;
	myBias = first ? -1 : 1;
    }

    /**
     * The key that a reference pattern makes from the referring element: its type and value
     * pairs are read against that element.
     */
    ChildSortKey( org.w3c.dom.Document owner, NamedArray order, Element referrer, NamedArray pattern ) {
	myOrder = order;
	myValues = getValues( pattern, referrer );
    }

    private static int compare( Object a, Object b ) {
	if( a == null || b == null ) {
	    return (a == null) ? ((b == null) ? 0 : -1) : 1;
	}
	return a.toString().compareTo( b.toString() );
    }

    public int compareTo( SNode node ) {
	int result = 0;
	if( myValues == null ) {
	    result = compare( myKey, getTypedValue( node ) );
	} else {
	    String[] values = getValues( getRule( node ), node );
	    for( int i = 0; result == 0 && i < myValues.length && i < values.length; i++ ) {
		result = compare( myValues[i], values[i] );
	    }
	    if( result == 0 ) {
		result = myValues.length - values.length;
	    }
	}
	return (result != 0) ? result : myBias;
    }

    /**
     * The rule of the node's name in the order, or null.
     */
    private NamedArray getRule( SNode node ) {
	return (NamedArray)myOrder.get( node.getNodeName() );
    }

    /**
     * The value of the pair with this key's type (and name, if given) in the node's rule, or
     * null.
     */
    private Object getTypedValue( SNode node ) {
	NamedArray rule = getRule( node );
	for( int i = 0; rule != null && rule.get( i ) != null; i += 2 ) {
	    Object value = rule.get( i + 1 );
	    if( rule.get( i ) == myType && (myName == null || myName.equals( value )) ) {
		return getValue( myType, value, node );
	    }
	}
	return null;
    }

    private static String getValue( Object type, Object value, SNode node ) {
	if( type.toString().endsWith( "Attribute" ) ) {
	    return (node instanceof SElement) ? ((SElement)node).getAttribute( (String)value ) : null;
	}
	return (String)value;
    }

    /**
     * The values of the node for the pairs of the rule; none when there is no rule.
     */
    private static String[] getValues( NamedArray rule, SNode node ) {
	int n = 0;
	while( rule != null && rule.get( n ) != null ) {
	    n += 2;
	}
	String[] values = new String[n / 2];
	for( int i = 0; i < n; i += 2 ) {
	    values[i / 2] = getValue( rule.get( i ), rule.get( i + 1 ), node );
	}
	return values;
    }

    void setBias( int bias ) {
	myBias = bias;
    }
}
