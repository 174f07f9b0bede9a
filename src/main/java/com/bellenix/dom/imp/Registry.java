package com.bellenix.dom.imp;

import java.lang.ref.SoftReference;

/**
 * Register equivalent objects that can be used to conserve memory.
 *
 * This class is thread-safe.
 *
 * @internal
 */

public class Registry {

    /**
     * Interface for registering entries with the Registry.
     */
    public interface Candidate {
	/**
	 * Test for functional equivalence.
	 * This method is based upon equals(Object) and should allow extra
	 * handling such as in the case of cloned objects.  The Object to
	 * be tested is given as param and is the object that already resides in
	 * the registry as compared with the current object or new object.
	 */
	public boolean isRegisteredAs(Object test);

	/**
	 * A registered object has this method called on it to acquire a
	 * registered object.  In general this should return the current
	 * object, but if other methods are better this can be handled
	 * individually.
	 */
	public Object register();
    }

    public static final String CVSVersion = "$Id: Registry.java,v 1.1.1.1 1999/10/07 16:50:19 jdoe Exp $";
    /**
     * Load factor: the table grows once the entry count reaches 75% of its slots, so 101 slots
     * give a threshold of 75.
     */
    private static final float Load = (float)0.75;

    interface Entry {
	/**
	 * Get object stored in the entry.  If the object has been
	 * Garbage Collected, no object will be returned.
	 */
	Object get();

	int getHashCode();
	Entry getNext();

	void setNext( Entry n );
    }

    // Entry whose object may be reclaimed by the garbage collector.
    static class Entry12 extends SoftReference implements Entry {

	private final Registry registry;
	private int _hashCode;
	private Entry _next;

	/**
	 * The object is held through a soft reference, so the collector may clear it. The hash code is
	 * stored separately so that chains can be searched and rehashed without the object.
	 */
	Entry12( Registry registry, Object object, int hashCode ) {
	    super( object );
	    this.registry = registry;
	    _hashCode = hashCode;
	}

	public int getHashCode() {
	    return _hashCode;
	}

	public Entry getNext() {
	    return _next;
	}

	public Object reconstitute() {
	    return null;
	}

	public void setNext( Entry next ) {
	    _next = next;
	}
    }


    private Entry[] _entryTable = new Entry[101];
    private int _entryCount = 0;
    private int _maxEntryCount =
			(int)(_entryTable.length * Load);

    /**
     * Register an object for use by future calls.
     * The actual object returned could be one that is already registered.
     * The candidate object will be implicitly converted to the stored type and
     * cannot be guaranteed to be castable back to the original type.
     *
     * @return the registered instance of the object with hashCode
     *	       'hashCode' (could be the passed object).
     */
    public synchronized Object register( Candidate object, int hashCode ) {
	// The new entry is linked into this same table at the index computed below. That holds because
	// this path never resizes; the resize path recurses instead.
	Entry[] t = _entryTable;
	// Masking the sign bit keeps the index non-negative. For example, hash -1 becomes 2147483647,
	// which lands in slot 33 of 101.
	int index = (hashCode & 2147483647) % t.length;
	Entry e;
	Entry last = null; // track previous to help with deletions
	// Entries whose object was cleared are unlinked and uncounted as the chain is walked, so every
	// lookup also prunes its bucket.
	for( e = t[index]; e != null; e = e.getNext() ) {
	    Object old = e.get();
	    if( old == null ) {
		// cleanup
		if( last != null ) {
		    last.setNext( e.getNext() );
		} else {
		    t[index] = e.getNext();
		}
		_entryCount--;
	    } else if( e.getHashCode() == hashCode &&
			object.isRegisteredAs( old ) ) {
		// On a hit the registered instance is returned, and the candidate's register() is not
		// called.
		return old;
	    } else { // no match
		last = e;
		old  = null;
	    }
	}

	// check to see if need to resize
	if( _entryCount >= _maxEntryCount ) {

	    // resize table storage
	    int oldLength = _entryTable.length;
	    Entry[] oldTable = _entryTable;
	    // The table grows to 2n+1, which keeps its length odd: 101, then 203, then 407.
	    int newLength = oldLength * 2 + 1;
	    Entry[] newTable = new Entry[newLength];

	    // move live entries to new table, dropping cleared ones

	    int count = _entryCount;
	    int i = oldLength;
	    // Entries are prepended to their new buckets, so chain order is reversed and carries no
	    // meaning.
	    while (i-- > 0) {
		for( Entry old = oldTable[i]; old != null; ) {
		    Entry e2 = old;
		    old = old.getNext();
		    if( e2.get() != null ) {
			index = (e2.getHashCode() & 2147483647) % newLength;

			e2.setNext( newTable[index] );
			newTable[index] = e2;
		    } else {
			// cleanup
			count--;
		    }
		}
	    }

	    // install new tables and data members
	    _entryTable = newTable;
	    // The threshold is recomputed for the new length, e.g. 203 * 0.75 gives 152.
	    _maxEntryCount = (int)(newLength * Load);
	    // The count drops entries found cleared during the copy.
	    _entryCount = count;

	    // call recursively now
	    return register( object, hashCode );
	}

	// add entry and return new object
	Object r = object.register();
	// The stored object is what register() returned, not the candidate, so callers must use the
	// returned value.
	e = new Entry12( this, r, hashCode );
	_entryCount++;
	e.setNext( t[index] );
	t[index] = e;

	return r;
    }
}
