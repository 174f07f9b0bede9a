/*
 * A sorted array of items ordered by their string form, with an interned name so that it can
 * itself be stored and found as an item of another NamedArray. Entries given as a key and a value
 * are wrapped in NamedItemImpl, and get returns an item's value rather than the wrapper.
 */
package com.bellenix.dom.imp;

public class NamedArray extends NamedArraySuper implements NamedItem {

    public static final String CVSVersion = "$Id: NamedArray.java,v 1.1.1.1 1999/10/07 16:50:19 cvsuser2 Exp $";

    private String myName;

    public NamedArray() {
	myName = null;
    }

    public NamedArray(String name) {
	if (name != null) name = name.intern();
	myName = name;
    }

    public Object get(String key) {
	int i = findIndex(key);
	if (i < 0) return null;
	Object o = get(i);
	if (o instanceof NamedItem) return ((NamedItem)o).getValue();
	return o;
    }

    /**
     * For duplicate keys: reads the entry backIndex places before the one findIndex finds and
     * returns it only if its string form equals key, otherwise null.
     */
    public Object get(String key, int backIndex) {
	int i = findIndex(key);
	if (i < 0) return null;
	Object o = get(i - backIndex);
	if ((o == null) || !o.toString().equals(key)) return null;
	if (o instanceof NamedItem) return ((NamedItem)o).getValue();
	return o;
    }

    public String getName() {
	return myName;
    }

    public Object getValue() {
	return this;
    }

    /**
     * findIndex returns ~position when the key is absent, so a result of -3 inserts at 2. An
     * existing key is inserted just after the found entry when duplicates are allowed and is
     * rejected otherwise.
     */
    public void put(Object o, boolean duplicates) {
	int i = findIndex(o);
	if (i < 0) i = ~i;
	else if (duplicates) i += 1;
	else throw new IllegalArgumentException("No duplicates allowed");
	insert(i, o);
    }

    public void put(String key, Object o, boolean duplicates) {
	put(new NamedItemImpl(key, o), duplicates);
    }

    /**
     * The name is the sort key used by compareKey when this array is nested in another.
     */
    public String toString() {
	return myName;
    }

    private static class NamedItemImpl implements NamedItem {

	final String myName;
	final Object myValue;

	NamedItemImpl(String name, Object obj) {
	    if (name != null) name = name.intern();
	    myName = name;
	    myValue = obj;
	}

	public String getName() { return myName; }

	public Object getValue() { return myValue; }

	public String toString() { return myName; }
    }
}
