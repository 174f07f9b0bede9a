package com.ralbenor.util.collections;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedMap;

import java.util.Random;

/**
 *  A Skip List implementation of the {@link StabQueryMap StabQueryMap}
 *  interface.
 **/
public class SkipMap
    implements StabQueryMap {

  /**
   * Random number generator for node rank determination.
   */
  private static final Random RANDOM =
      new Random( System.currentTimeMillis() );

  /**
   * The comparator used to order the keys, or null for natural
   * ordering.
   */
  private Comparator comparator;

  /**
   * The node from which all searches start. It is null when the map
   * is empty.
   */
  private Node root;

  /**
   * The map size. This is updated whenever the map is modified. It
   * allows O(1) time queries to the size() method.
   */
  private int size;

  /**
   * A counter incremented whenever the map is modified. 
   * It is used to check for concurrent modifications by iterators.
   */
  private int numSizeChanges;

  /**
   * The probability of a new node having higher rank.
   */
  private double rankProbability = 0.4;

  /**
   * The cached map hashcode, recalculated by the hashCode() method
   * after the map has been modified.
   */
  private int hashCode;

  /**
   * The value of numSizeChanges when the hashcode was last
   * calculated.
   */
  private int hashSizeChanges;

  /**
   * Returns an empty map with default rank probability.
   */
  public SkipMap() { }

  /**
   * Returns an empty map with the specified {@link #rankProbability
   * rank probability}.
   */
  public SkipMap( double rankProbability ) {
    this();
    setRankProbability( rankProbability );
  }

  /**
   * Returns an empty map with the specified {@link
   * com.sun.java.util.collections.Comparator Comparator}.
   */
  public SkipMap( Comparator comparator ) {
    this();
    this.comparator = comparator;
  }

  /**
   * Returns an empty map with the specified {@link
   * com.sun.java.util.collections.Comparator Comparator} and {@link
   * #rankProbability rank probability}.
   */
  public SkipMap( Comparator comparator, double rankProbability ) {
    this( comparator );
    setRankProbability( rankProbability );
  }

  /**
   * Returns a new map containing all of the elements in a source
   * map. The map will use the default rank probability and natural
   * key ordering.
   */
  public SkipMap( Map map ) {
    this();

    if ( map != null ) {
      this.putAll( map );
    }
  }

  /**
   * Returns a new map containing all of the elements in a source
   * sorted map. The map will use the default rank probability and the
   * key ordering of the source sorted map.
   */
  public SkipMap( SortedMap map ) {
    this();

    if ( map != null ) {
      // The comparator must be set before putAll so that the copied entries are ordered by it.
      this.comparator = map.comparator();
      this.putAll( map );
    }
  }

  /**
   * Returns a new map containing all of the elements in a source
   * sorted map and the specified {@link #rankProbability rank
   * probability}.
   */
  public SkipMap( SortedMap map, double rankProbability ) {
    this( map );
    // The entries copied above were ranked with the default probability. The given probability
    // applies only to later insertions.
    setRankProbability( rankProbability );
  }

  /**
   * Clears the map, removing all mappings.
   */
  public void clear() {
    // numSizeChanges is bumped only for a non-empty map, so clearing an empty map leaves live
    // iterators and queries valid. Nodes are not unlinked. Dropping the root makes them
    // unreachable from the map.
    if ( this.root != null ) {
      this.root = null;
      this.size = 0;
      this.numSizeChanges++;
    }
  }

  /**
   * Tests whether the map contains a given key.
   */
  public boolean containsKey( Object key ) {
    if ( findKey( key ) == null ) {
      return false;
    }
    return true;
  }

  /**
   * Tests whether the map contains a given value. This has O(n) worst
   * case time cost.
   */
  public boolean containsValue( Object value ) {
    if ( findValue( value ) == null ) {
      return false;
    }
    return true;
  }

  /**
   * Returns a set view of the mappings contained in the map.
   */
  public Set entrySet() {
    return entrySet;
  }

  /**
   * Compares the specified object with the map for equality. Returns
   * true if the given object is also a map containing the same keys
   * mapped to values which are equal to those in the map.
   */
  public boolean equals( Object obj ) {

    if ( obj == null || !( obj instanceof Map ) ) {
      return false;
    }

    /* Compare the lengths of the two maps and then walk the remote
     * one looking for the local mappings. */

    Map map = ( Map )obj;
    Iterator i = map.entrySet().iterator();

    Node node = null;
    Map.Entry entry = null;
    // Counting down from this map's size stops as soon as the other map has more entries. A
    // non-zero remainder at the end means the other map had fewer.
    int numEntriesLeft = this.size;

    while ( i.hasNext() ) {
      numEntriesLeft--;

      if ( numEntriesLeft < 0 ) {
        return false;
      }

      entry = ( Map.Entry )i.next();
      node = findKey( entry.getKey() );
      
      if ( node == null || 
           !eqObjects( node.value, entry.getValue() ) ) {
        return false;
      }
    }

    if ( numEntriesLeft != 0 ) {
      return false;
    }
    return true;
  }

  /**
   * Returns the value, if any, mapped to a given key.
   */
  public Object get( Object key ) {
    Node node = findKey( key );
      
    if ( node != null ) {
      return node.value;
    }
    return null;
  }

  /**
   * Returns the map hashcode
   */
  public int hashCode() {

    /* Lazy calculation of hash code. Once calculated it is cached
     * until the map is modified again. */

    if ( this.numSizeChanges != this.hashSizeChanges ) {
      // The hash is the sum of entry hash codes, as the Map contract defines it. The cache is
      // keyed on numSizeChanges, which counts insertions and removals only.
      this.hashCode = 0;
      Node node = firstNode();
      
      while ( node != null ) {
        this.hashCode += node.hashCode();
        node = node.next[0];
      }
      this.hashSizeChanges = this.numSizeChanges;
    }
    return this.hashCode;
  }

  /**
   * Tests whether the map is empty.
   */
  public boolean isEmpty() {
    if ( this.size != 0 ) {
      return false;
    }
    return true;
  }

  /**
   * Returns a set view of the keys contained in the map.
   */
  public Set keySet() {
    return keySet;
  }

  /**
   * Associates the specified value with the specified key in this
   * map. Returns any previous value, or null if none.
   */
  public Object put( Object key, Object value ) {
    Object oldValue = null;
    // hi lands on the key itself if it is present, and then the value is replaced. Otherwise lo
    // and hi bracket the key, and the new node is linked between them.
    SkipMapQuery query = getQueryHi( key );
    
    // Simple assignment if the key exists
    if ( query.hiKeyEqualTo( key ) ) {
      // Replacing a value is not a structural change, so numSizeChanges is left as is.
      oldValue = query.hi.setValue( value );
    }
    // Create a new node for the key and value
    else {
      query.insertHi( key, value );
    }
    return oldValue;
  }

  /**
   * Copies all of the mappings from the specified map to this map.
   */
  public void putAll( Map map ) {
    if ( map != null ) {
      Iterator i = map.entrySet().iterator();

      while ( i.hasNext() ) {
        Map.Entry entry = ( Map.Entry )i.next();
        put( entry.getKey(), entry.getValue() );
      }
    }
  }

  /**
   * Removes any mapping for a given key, returning the mapped value
   * from the map, or null if there is no mapping for the key.
   */
  public Object remove( Object key ) {

    Object value;
    Node node = findKey( key );

    if ( node != null ) {
      // The value is read first because unlink() clears it.
      value = node.getValue();
      node.unlink();
      return value;
    }
    return null;
  }

  /**
   * Returns the number of key-value mappings in the map.
   */
  public int size() {
    return this.size;
  }

  /**
   * Returns a collection view of the values contained in the map.
   */
  public Collection values() {
    return values;
  }

  /**
   * Returns the comparator (or null) being used to order the keys in
   * the map.
   */
  public Comparator comparator() {
    return this.comparator;
  }
  
  /**
   * Returns the first (lowest) key currently in the map. 
   */
  public Object firstKey() {
    // This returns null on an empty map, which is the same result as a stored null key in first
    // position.
    Node node = firstNode();

    if ( node != null ) {
      return node.key;
    }
    return null;    
  }

  /**
   * Returns a view of the portion of the map whose keys are strictly
   * less than a given key. <br>The returned map will throw an
   * IllegalArgumentException when an attempt is made to insert a key
   * greater than or equal to the high key.
   */
  public SortedMap headMap( Object toKey ) {
    return new SubMap( false, null, true, toKey );
  }

  /**
   * Returns the last (highest) key currently in the map.
   */
  public Object lastKey() {
    Node node = lastNode();

    if ( node != null ) {
      return node.key;
    }
    return null;    
  }

  /**
   * Returns a view of the portion of the map whose keys range from
   * fromKey (inclusive) to toKey (exclusive). <br>The returned map
   * will throw an IllegalArgumentException when an attempt is made to
   * insert a key outside of the range fromKey inclusive, toKey
   * exclusive.
   */
  public SortedMap subMap( Object fromKey, Object toKey ) {
    return new SubMap( true, fromKey, true, toKey );
  }

  /**
   * Returns a view of the portion of the map whose keys are greater
   * than or equal to a given key. <br>The returned map will throw an
   * IllegalArgumentException when an attempt is made to insert a key
   * less than the low key.
   */
  public SortedMap tailMap( Object fromKey ) {
    return new SubMap( true, fromKey, false, null );
  }

  /**
   * Returns a {@link StabQuery StabQuery} for a given key, with the
   * key bounded from below, ready for inserting, updating and
   * deleting mappings.
   */
  public StabQuery queryLo( Object key ) {
    return getQueryLo( key );
  }

  /**
   * Returns a {@link StabQuery StabQuery} for a given key, with the
   * key bounded from above, ready for inserting, updating and
   * deleting mappings.
   */
  public StabQuery queryHi( Object key ) {
    return getQueryHi( key );
  }

  /**
   * Returns a String representation of the map
   */
  public String toString() {
    String mapStr = "SkipMap[ ]";

    if ( this.root != null ) {
      StringBuffer mapStrBuf = new StringBuffer( "SkipMap[ " );
      Node node = firstNode();

      mapStrBuf.append( node.toString() );
      node = node.next[0];
    
      while ( node != null ) {
        mapStrBuf.append( ",\n         " );
        mapStrBuf.append( node.toString() );
        node = node.next[0];
      }
         
      mapStrBuf.append( " ]" );
 
      return mapStrBuf.toString();
    }
    return mapStr;
  }

  /**
   * Sets the rank probability to some double value. This will have
   * effect for all subsequent call to put().
   *
   * @throws IllegalArgumentException when the probability is less
   * than zero or greater than 0.5.
   */
  private void setRankProbability( double rankProbability ) {
    // A value of 0.0 gives every node rank 0, which turns the list into a plain doubly linked list
    // searched linearly from the root.
    if ( rankProbability < 0.0 ||
         rankProbability > 0.5 ) {
      throw new IllegalArgumentException
        ( "Pointless rank probability : " + rankProbability );
    }
    this.rankProbability = rankProbability;
  }

  /**
   * Returns the node holding the given key, or otherwise the node
   * next to the key where the search stopped, or null when the map
   * is empty.
   */
  private Node search( Object searchKey ) {
    // The search starts at the root and walks toward larger keys or toward smaller ones, depending
    // on which side of the root the key lies. Without an exact match, the returned node is next to
    // the key's position. Walking up, it is the largest smaller key. Walking down, it is the
    // smallest larger key. Example: with keys 10, 20, 30 and root 20, searching 15 and searching
    // 25 both return 20.
    Node node = this.root;

    if ( node != null ) {
      int cmp = cmpKeys( searchKey, this.root.key );
      
      // Searching UP
      if ( cmp > 0 ) {
        
        for ( int i = node.rank; i >= 0; i-- ) {
          Node nextNode;

          // Only nodes whose rank is exactly i are compared here. A node of higher rank met at
          // this level was already compared at a higher level and found past the key. Stopping at
          // it saves a comparison. This relies on the root holding the highest rank in the list.
          while ( ( nextNode = node.next[i] ) != null &&
                  i == nextNode.rank ) {
    
            cmp = cmpKeys( searchKey, nextNode.key );
            
            // passed the search key, continue at a lower rank
            if ( cmp < 0 ) {
              break;
            }
            node = nextNode;
            
            if ( cmp == 0 ) {
              return node;
            }
          }
        }        
      }
      // Searching DOWN
      else if ( cmp < 0 ) {
        
        for ( int i = node.rank; i >= 0; i-- ) {
          Node nextNode;

          // This mirrors the upward walk: only same-rank nodes are compared, since any higher-rank
          // predecessor was already passed at a higher level.
          while ( ( nextNode = node.prev[i] ) != null &&
                  i == nextNode.rank ) {
            
            cmp = cmpKeys( searchKey, nextNode.key );
            
            // passed the search key, continue at a lower rank
            if ( cmp > 0 ) {
              break;
            }
            node = nextNode;
            
            if ( cmp == 0 ) {
              return node;
            }
          }
        }
      }
    }
    return node;
  }

  /**
   * @param key
   *
   * @return a node whose key is equal to the given key or
   * null if none could be found.
   */
  private Node findKey( Object key ) {
    // Matching here uses equals(), while search and put use the ordering. The two agree only if
    // the ordering is consistent with equals.
    Node node = search( key );

    // If there is no exact match, return null
    if ( node != null &&
         !eqObjects( key, node.key ) ) {
      node = null;
    }
    return node;
  }

  /**
   * @param value
   *
   * @return a node whose value is equal to the given value or
   * null if none could be found.
   */
  private Node findValue( Object value ) {

    Node node = firstNode();

    while ( node != null &&
            !eqObjects( value, node.value ) ) {
      node = node.next[0];
    }
    return node;
  }

  /**
   * Returns 0 if the two keys are equal in terms of the comparison
   * being used; a negative number if the first key is less than the
   * second; a positive number if the first key is greater than the
   * second.
   *
   * @exception ClassCastException when no comparator is set and one
   * or both of the keys do not implement the Comparable interface.
   */
  private int cmpKeys( Object key1, Object key2 ) {
    int cmp = 0;
    
    if ( this.comparator != null ) {
      cmp = this.comparator.compare( key1, key2 );
    }
    else if ( key1 != null ) {
      cmp = ( ( Comparable )key1 ).compareTo( key2 );
    }
    // if key1 == null
    else {
      // A null first key is compared by asking the second key and reversing the sign, so any null
      // handling rests on that key's compareTo. Two null keys compare equal.
      if ( key2 != null ) { 
        cmp = -( ( Comparable )key2 ).compareTo( key1 );
      }
    }
    return cmp;
  }

  /**
   * Tests whether the two objects are equal. They are equal if both
   * are null or they are equal according to their equals() methods.
   *
   * @param obj1 the first object to check
   * @param obj2 the second object to check
   *
   * @return true when they are equal or false when they are not.
   */
  private boolean eqObjects( Object obj1, Object obj2 ) {
    if ( obj1 == null ) {
      if ( obj2 != null ) {
        return false;
      }
      return true;
    }
    return obj1.equals( obj2 );
  }

  /**
   * Returns the node with the smallest key, or null if the map is
   * empty.
   * @return Node The first node.
   */ 
  private Node firstNode() {

    // Walking prev links as far as possible at each level, from the top down, ends on the lowest
    // key wherever the root sits.
    Node node = this.root;

    if ( node != null ) {

      // Search from the root downwards to find the first set
      for ( int i = node.rank; i >= 0; i-- ) {
        Node nextNode;

        while ( ( nextNode = node.prev[i] ) != null ) {
          node = nextNode;
        }
      }
    }
    return node;
  }

  /**
   * Returns the node with the largest key, or null if the map is
   * empty.
   * @return Node The last node.
   */
  private Node lastNode() {

    Node node = this.root;

    if ( node != null ) {

      // Search from the root downwards to find the last set
      for ( int i = node.rank; i >= 0; i-- ) {
        Node nextNode;

        while ( ( nextNode = node.next[i] ) != null ) {
          node = nextNode;
        }
      }
    }
    return node;
  }
  
  /**
   * Performs searches against the map on behalf of queryLo() and
   * returns suitable {@link StabQuery StabQuery} objects.
   */
  private SkipMapQuery getQueryLo( Object key ) {
    // This places lo at the largest key <= key and hi at its successor. With keys 10, 20, 30, key
    // 20 gives lo 20, hi 30, and key 5 gives lo null, hi 10.
    SkipMapQuery query = null;

    Node node = search( key );

    if ( node == null ) {
      query = new SkipMapQuery( null, null );
    }
    // Found the key (cmp == 0) or the closest key below it (cmp < 0)
    else if ( cmpKeys( node.key, key ) <= 0 ) {
      query = new SkipMapQuery( node, node.next[0] );
    }
    // The closest higher key is above (cmp > 0)
    else {
      query = new SkipMapQuery( node.prev[0], node );
    }
    return query;
  }

  /**
   * This places hi at the smallest key >= key and lo at its predecessor. Example, with keys 10,
   * 20, 30: key 20 gives lo 10, hi 20. Key 25 gives lo 20, hi 30. Key 35 gives lo 30, hi null. An
   * empty map gives both null.
   */
  private SkipMapQuery getQueryHi( Object key ) {
    SkipMapQuery query = null;

    Node node = search( key );

    if ( node == null ) {
      query = new SkipMapQuery( null, null );
    }
    // Found the key (cmp == 0) or the closest key above it (cmp > 0)
    else if ( cmpKeys( node.key, key ) >= 0 ) {
      query = new SkipMapQuery( node.prev[0], node );
    }
    // The closest lower key is below (cmp < 0)
    else {
      query = new SkipMapQuery( node, node.next[0] );
    }
    return query;
  }

  /**
   * A value object representing a node in the skip list.
   */
  private class Node
    implements Map.Entry {

    Object key;
    Object value;
    int rank;

    Node[] prev;
    Node[] next;

    /**
     * The constructor takes two references to nodes immediately
     * adjacent to the new node. Basing the creation of the nodes on a
     * side-effect free search algorithm means that we can both
     * lookahead to find the nodes to either side, and then make the
     * insertion reusing that knowledge. This avoids having to
     * redundantly re-search the intervening ranks.
     */
    Node( Node prev, Node next, Object key, Object value ) {
      // Callers pass the two nodes adjacent at level 0, with prev.key < key < next.key, as
      // checkInsertionKey enforces. The linking below depends on that adjacency. Both arguments
      // null is taken to mean the map is empty.
      this.key = key;
      this.value = value;

      // Start rank search at zero
      int r = 0;
      
      // Promote this node to each further rank with a certain
      // probability.
      while ( RANDOM.nextDouble() < rankProbability ) {
        // Ranks follow a geometric distribution: P(rank >= k) = p^k. With the default p = 0.4, 60%
        // of nodes stay at rank 0 and 24% reach exactly rank 1. Rank 3 or more has probability
        // 0.4^3 = 0.064.
        r++;
      }
      this.rank = r;

      // These new arrays are filled in on demand.
      this.prev = new Node[ r + 1 ];
      // The arrays have one slot per level, 0 to rank. Other nodes' links at higher levels keep
      // bypassing this node.
      this.next = new Node[ r + 1 ];

      // Empty map case
      if ( prev == null && next == null ) {
        root = this;
      }
      else {

        /* We assume that the prev and next nodes are immediately
         * adjacent to this node with respect to ordering by
         * key. Thus we either promote this node or lose the
         * corresponsing rank information from the next node to be
         * visited in the repective ranks of the prev and next
         * lists. */

        // If this node was promoted to a higher rank, assign it as
        // the new root immediately.
        if ( r > root.rank ) {
          // The root must always have the highest rank, because search() starts its descent at
          // root.rank. A node promoted above it takes over as root.
          root = this;
        }

        // Link onward from prev node, terminate at/above its rank
        int i = 0;

        // At each level i, prev is the nearest predecessor with rank of at least i. When prev's
        // own rank is exactly i, it has no link at level i+1. So the loop climbs back along level
        // i, past further rank-i nodes, to the first node of higher rank, or to null.
        while ( prev != null ) {
          this.prev[i] = prev;
          prev.next[i] = this;

          // At our own rank, terminate
          if ( i == r ) {
            prev = null;
          }
          // At the prev node's rank, prev must be updated
          else if ( i == prev.rank ) {

            // Find the next node with higher rank, or null
            do {
              prev = prev.prev[i];
            } while ( prev != null &&
                      i == prev.rank );
          }
          i++;
        }

        // Link onward from next node, terminate at/above its rank
        i = 0;

        // This is the mirror of the prev loop: next climbs forward past rank-i nodes to the first
        // successor that still has a link at level i+1.
        while ( next != null ) {
          this.next[i] = next;          
          next.prev[i] = this;
          
          // At our own rank, terminate
          if ( i == r ) {
            next = null;
          }
          // At the next node's rank, next must be updated
          else if ( i == next.rank ) {
            
            // Find the next node with higher rank, or null
            do {
              next = next.next[i];
            } while ( next != null &&
                      i == next.rank );
          }          
          i++;
        }
      }   

      // Every node creation counts as a structural change. It invalidates other queries and
      // iterators, and it forces the cached hash codes to be recomputed.
      size++;
      numSizeChanges++;
    }

    /**
     * Unlinks this node from the skiplist. Re-assigns the root node
     * if necessary.
     */
    void unlink() {

      // Links are removed from the top level down. The root is handed over at the highest level
      // where this node has a neighbour. No other node reaches higher than that level, so the new
      // root again has the highest rank. Every lower level then takes the ordinary branch, because
      // this is no longer the root.
      Node nextNode;
      Node prevNode;

      // Iterate over this node's ranks, starting from the top.
      for ( int i = this.rank; i >= 0; i-- ) {

        prevNode = this.prev[i];
        nextNode = this.next[i];    

        /* Trying to delete the root node. Choose a random direction
         * (next or prev) for the new root node when both exist. */

        // Delete the root
        if ( this == root ) {
          
          // This will need re-assignment of the root node
          if ( prevNode != null &&
               nextNode != null ) {
            
            // Randomly select one direction or the other
            if ( RANDOM.nextInt() < 0 ) {
              root = prevNode;
            }
            else {
              root = nextNode;
            }
            prevNode.next[i] = nextNode;
            nextNode.prev[i] = prevNode;
          }
          // Only a prev node, no nexts
          else if ( prevNode != null ) {
            root = prevNode;
            prevNode.next[i] = null;
          }
          // Only a next node, no prevs
          else if ( nextNode != null ) {
            root = nextNode;
            nextNode.prev[i] = null;
          }
        }
        // Delete anything but the root
        else {
          
          if ( prevNode != null ) {
            prevNode.next[i] = nextNode;
          }
          
          if ( nextNode != null ) {
            nextNode.prev[i] = prevNode;
          }
        }   

        // Set links to null for GC to collect
        this.prev[i] = null;
        this.next[i] = null;
      }

      // If this is still the root after every level, it was the only node, so the map becomes
      // empty.
      if ( this == root ) {
        root = null;
      }

      // Set links, data to null for GC to collect
      this.prev = null;
      this.next = null;
      this.key = null;
      this.value = null;

      size--;
      numSizeChanges++;
    }

    // Map.Entry interface implementation
    public Object getKey() {
      return key;
    }

    public Object getValue() {
      return value;
    }

    public Object setValue( Object value ) {
      Object oldValue = this.value;
      this.value = value;
      hashSizeChanges = numSizeChanges - 1;
      return oldValue;
    }

    public boolean equals( Object obj ) {

      if ( obj == null || !( obj instanceof Map.Entry ) ) {
        return false;
      }
      
      Map.Entry e = ( Map.Entry )obj;
      
      if ( eqObjects( this.key, e.getKey() ) &&
           eqObjects( this.value, e.getValue() ) ) {
        return true;
      }
      return false;
    }

    public int hashCode() {
      // The hash is the key hash xor the value hash, with null counting as 0, as Map.Entry defines
      // it.
      return ( this.key == null ? 0 : this.key.hashCode() ) ^
        ( this.value == null ? 0 : this.value.hashCode() ); 
    }

    public String toString() {

      String rankStr = "";

      // The root is marked when printed. Key 10, rank 2, value a prints as "10 ==2==> a" for the
      // root and as "10 --2--> a" otherwise.
      if ( this == root ) {
        rankStr = " ==" + this.rank + "==> ";
      }
      else {
        rankStr = " --" + this.rank + "--> ";
      }
      return this.key + rankStr + this.value;
    }
  }

  /**
   * The StabQuery implementation returned by queryLo() and queryHi().
   * The StabQuery objects are a wrapper for a pair of adjacent nodes
   * bounding the query key.
   */
  private class SkipMapQuery
    implements StabQuery {

    Node lo;
    Node hi;

    /**
     * This is captured at creation. The query's own inserts and deletes bump it in step with the
     * map, so the query stays usable. Any other structural change makes every method throw
     * ConcurrentModificationException.
     */
    private int numSizeChangesExpected = numSizeChanges;

    /**
     * lo and hi are always adjacent at level 0, so both are null only when the map is empty.
     */
    SkipMapQuery( Node lo, Node hi ) {
      this.lo = lo;
      this.hi = hi;
    }

    private void checkNoConcurrentModification() {
      if ( numSizeChanges != numSizeChangesExpected ) {
        throw new ConcurrentModificationException();
      }
    }
    
    private void checkInsertionKey( Object key ) {
      // Insertion needs lo < key < hi strictly. A key equal to either end is rejected, so a
      // duplicate key is never linked in. Example: with lo 10 and hi 20, key 15 passes, while 10
      // or 20 throws.
      if ( (this.lo != null && cmpKeys( key, this.lo.key ) <= 0 ) ||
           (this.hi != null && cmpKeys( key, this.hi.key ) >= 0 ) ) {
        throw new IllegalArgumentException( "Key out of range" );
      }
    }

    public Map.Entry getLo() {
      checkNoConcurrentModification();
      return this.lo;
    }

    public Map.Entry getHi() {
      checkNoConcurrentModification();
      return this.hi;
    }

    public boolean hiKeyLessThan( Object key ) {
      checkNoConcurrentModification();

      if ( this.hi != null &&
           cmpKeys( this.hi.key, key ) <  0 ) {
        return true;
      }
      return false;
    }

    public boolean hiKeyEqualTo( Object key ) {
      checkNoConcurrentModification();

      if ( this.hi != null &&
           cmpKeys( this.hi.key, key ) == 0 ) {
        return true;
      }
      return false;
    }

    public boolean hiKeyMoreThan( Object key ) {
      checkNoConcurrentModification();

      if ( this.hi != null &&
           cmpKeys( this.hi.key, key ) > 0 ) {
        return true;
      }
      return false;
    }
    
    public boolean loKeyLessThan( Object key ) {
      checkNoConcurrentModification();

      if ( this.lo != null &&
           cmpKeys( this.lo.key, key ) <  0 ) {
        return true;
      }
      return false;
    }

    public boolean loKeyEqualTo( Object key ) {
      checkNoConcurrentModification();

      if ( this.lo != null &&
           cmpKeys( this.lo.key, key ) == 0 ) {
        return true;
      }
      return false;
    }

    public boolean loKeyMoreThan( Object key ) {
      checkNoConcurrentModification();

      if ( this.lo != null &&
           cmpKeys( this.lo.key, key ) > 0 ) {
        return true;
      }
      return false;
    }

    public void insertLo( Object key, Object value ) {
      checkNoConcurrentModification();
      checkInsertionKey( key );

      // The new node sits between lo and hi and becomes lo, so the pair stays adjacent. The
      // constructor has already bumped numSizeChanges, and the next line matches it.
      this.lo = new Node( this.lo, this.hi, key, value );
      this.numSizeChangesExpected++;
    }

    public void insertHi( Object key, Object value ) {
      checkNoConcurrentModification();
      checkInsertionKey( key );

      // The new node sits between lo and hi and becomes hi, so the pair stays adjacent for further
      // calls.
      this.hi = new Node( this.lo, this.hi, key, value );
      this.numSizeChangesExpected++;
    }

    public Object deleteLo() {
      checkNoConcurrentModification();

      Object value = null;

      if ( this.lo != null ) {
        value = this.lo.value;

        // Remember to set down pointer first
        Node oldNode = this.lo;
        // unlink() clears the node's link arrays, so its predecessor must be read first. hi stays
        // where it is and remains adjacent to the new lo.
        this.lo = oldNode.prev[0];
        oldNode.unlink();
        this.numSizeChangesExpected++;
      }
      return value;
    }

    public Object deleteHi() {
      checkNoConcurrentModification();

      Object value = null;
      
      if ( this.hi != null ) {
        value = this.hi.value;

        // Remember to set up pointer first
        Node oldNode = this.hi;
        // unlink() clears the node's link arrays, so its successor must be read first. lo stays
        // where it is and remains adjacent to the new hi.
        this.hi = this.hi.next[0];
        oldNode.unlink();
        this.numSizeChangesExpected++;
      }
      return value;
    }

    /**
     * Steps the lo END of this StabQuery backwards to the next lowest
     * key in the skip list and the hi END in-step. If additional
     * backwards steps were not possible, this method leaves the hi
     * END set at the current lowest key and returns false.
     *
     * @return boolean true when a backwards step was possible or
     * false when the map was exhausted.
     */
    public boolean stepBackwards() {
      checkNoConcurrentModification();

      boolean success = false;

      // When lo is null, nothing changes and the query keeps pointing at the lowest key.
      if ( this.lo != null ) {
        success = true;
        this.hi = this.lo;
        this.lo = this.lo.prev[0];
      }
      return success;
    }

    /**
     * Steps the hi END of this StabQuery forwards to the next highest
     * key in the skip list and the lo END in-step. If additional
     * forwards steps were not possible, this method leaves the lo END
     * set at the current highest key and returns false.
     *
     * @return boolean true when a forwards step was possible or false
     * when the map was exhausted.
     */
    public boolean stepForwards() {
      checkNoConcurrentModification();

      boolean success = false;

      // When hi is null, nothing changes and the query keeps pointing at the highest key.
      if ( this.hi != null ) {
        success = true;
        this.lo = this.hi;
        this.hi = this.hi.next[0];
      }
      return success;
    }
  }

  /**
   * An iterator which walks the map by stepping a query forwards to
   * get to the next Map.Entry.
   */
  private class EntryIterator 
    implements Iterator {

    private int numSizeChangesExpected = numSizeChanges;
    private SkipMapQuery query;
    private Node terminator;
    /**
     * This starts true so that remove() before the first next() throws IllegalStateException.
     */
    private boolean removedPrevious = true;

    /** Create an iterator running over a portion of the map. If
     * fromStart is true then set up the query below the lowest match
     * for fromKey. If fromStart is false then set up the query above
     * the very bottom of the map. Similarly if toEnd is true,
     * determine the terminating node, otherwise leave the terminating
     * node null to run to the end of the map.
     */
    protected EntryIterator( boolean fromStart, Object fromKey,
                             boolean toEnd, Object toKey ) {
      // hi starts at the first node >= fromKey, or at the first node overall. Each next() steps lo
      // onto it and returns it.
      if ( fromStart ) {
        this.query = getQueryHi( fromKey );
      }
      else {
        query = new SkipMapQuery( null, firstNode() );
      }

      if ( toEnd ) {  
        // The first node >= toKey ends the walk, so toKey is exclusive. A null terminator runs to
        // the end of the map. This needs fromKey <= toKey, as SubMap checks. Otherwise hi would
        // start beyond the terminator and never meet it.
        this.terminator = getQueryHi( toKey ).hi;
      }
    }

    public boolean hasNext() {
      if ( this.query.hi == this.terminator ) {
        return false;
      }
      return true;
    }

    public Object next() {

      if ( numSizeChanges != numSizeChangesExpected ) {
        throw new ConcurrentModificationException();
      }

      if ( this.query.hi == this.terminator ) {
        throw new NoSuchElementException();
      }
      this.query.stepForwards();
      this.removedPrevious = false;
      // The returned entry is the live node, so setValue on it writes into the map.
      return this.query.lo;
    }

    public void remove() {

      if ( numSizeChanges != numSizeChangesExpected ) {
        throw new ConcurrentModificationException();
      }

      if ( this.removedPrevious ) {
        throw new IllegalStateException();
      }
      // deleteLo moves lo back to the predecessor and leaves hi, the next node to return,
      // untouched, so iteration continues. The query bumps its own expected count as well.
      this.query.deleteLo();
      this.numSizeChangesExpected++;
      this.removedPrevious = true;
    }
  }

  /**
   * An iterator which subclasses EntryIterator.
   */
  private class KeyIterator 
    extends EntryIterator {

    KeyIterator( boolean fromStart, Object fromKey,
                 boolean toEnd, Object toKey ) {
      super( fromStart, fromKey, toEnd, toKey );
    }

    public Object next() {
      Node node = (Node)super.next();
      return node.key;
    }
  }
  
  /**
   * An iterator which subclasses EntryIterator.
   */
  private class ValueIterator 
    extends EntryIterator {

    ValueIterator( boolean fromStart, Object fromKey,
                   boolean toEnd, Object toKey ) {
      super( fromStart, fromKey, toEnd, toKey );
    }

    public Object next() {
      Node node = (Node)super.next();
      return node.value;
    }
  }

  private class SubMap 
    implements SortedMap {

    private boolean fromStart = false;
    private Object fromKey;
    private boolean toEnd = false;
    private Object toKey;

    private int subMapSize;
    private int subMapHashCode;
    /**
     * This is one behind the map's counter, so the first size() or hashCode() call recounts.
     */
    private int numSizeChangesExpected = numSizeChanges - 1;

    SubMap( boolean fromStart, Object fromKey,
              boolean toEnd, Object toKey ) {
      // fromKey equal to toKey is allowed and gives an empty view.
      if ( fromStart && toEnd &&
           cmpKeys( fromKey, toKey ) > 0 ) {
        throw new IllegalArgumentException( "fromKey > toKey" );
      }
      this.fromStart = fromStart;
      this.fromKey = fromKey;
      this.toEnd = toEnd;
      this.toKey = toKey;
    }

    public void clear() {
      Iterator i = this.subMapEntrySet.iterator();
      
      while ( i.hasNext() ) {
        i.next();
        i.remove();
      }
      this.subMapSize = 0;
      this.subMapHashCode = 0;
      // Every entry in range was just removed, so the zero counts are current.
      this.numSizeChangesExpected = numSizeChanges;
    }
    
    public boolean containsKey( Object key ) {
      if ( inRange( key ) &&
           SkipMap.this.containsKey( key ) ) {
        return true;
      }
      return false;
    }

    public boolean containsValue( Object value ) {
      Iterator i = this.subMapValues.iterator();

      while ( i.hasNext() ) {
        if ( eqObjects( i.next(), value ) ) {
          return true;
        }
      }
      return false;
    }

    public Set entrySet() {
      return subMapEntrySet;
    }
    
    public boolean equals( Object obj ) {
      
      if ( obj == null || !( obj instanceof Map ) ) {
        return false;
      }
      
      /* Compare the lengths of the two maps and then walk the remote
       * one looking for the local mappings. */
      
      Map map = ( Map )obj;
      Iterator i = map.entrySet().iterator();

      Node node = null;
      Map.Entry entry = null;
      int numEntriesLeft = size();
      
      while ( i.hasNext() ) {
        numEntriesLeft--;
        
        if ( numEntriesLeft < 0 ) {
          return false;
        }
        entry = ( Map.Entry )i.next();
        node = inRange( entry.getKey() ) ? findKey( entry.getKey() ) : null;
        
        if ( node == null || 
             !eqObjects( node.value, entry.getValue() ) ) {
          return false;
        }
      }
      
      if ( numEntriesLeft != 0 ) {
        return false;
      }
      return true;
    }

    public Object get( Object key ) {
      // Unlike the whole map, this view throws on an out-of-range key instead of returning null.
      if ( !inRange( key ) ) {
        throw new IllegalArgumentException( "key out of range" );
      }
      return SkipMap.this.get( key );
    }
    
    public int hashCode() {
      // size() refreshes subMapHashCode as a side effect.
      this.numSizeChangesExpected = numSizeChanges - 1;
      size();
      return this.subMapHashCode;
    }
    
    public boolean isEmpty() {
      Iterator i = this.subMapEntrySet.iterator();

      if ( i.hasNext() ) {
        return false;
      }
      return true;
    }
    
    public Set keySet() {
      return subMapKeySet;
    }
    
    public Object put( Object key, Object value ) {
      if ( !inRange( key ) ) {
        throw new IllegalArgumentException( "key out of range" );
      }
      return SkipMap.this.put( key, value );
    }
    
    public void putAll( Map map ) {
      
      if ( map != null ) {
        Iterator i = map.entrySet().iterator();

        while ( i.hasNext() ) {
          Map.Entry entry = ( Map.Entry )i.next();
          put( entry.getKey(), entry.getValue() );
        }
      }
    }
    
    public Object remove( Object key ) {
      if ( !inRange( key ) ) {
        throw new IllegalArgumentException( "key out of range" );
      }
      return SkipMap.this.remove( key );
    }
    
    public int size() {
      // The view is walked only after a structural change. The size and the sum of entry hash
      // codes are cached together.
      if ( numSizeChanges != this.numSizeChangesExpected ) {

        this.subMapSize = 0;
        this.subMapHashCode = 0;

        Iterator i = this.subMapEntrySet.iterator();
        
        while ( i.hasNext() ) {
          subMapSize++;
          subMapHashCode += i.next().hashCode();
        }
      }    
      this.numSizeChangesExpected = numSizeChanges;
      return subMapSize;
    }
    
    public Collection values() {
      return subMapValues;
    }

    public Comparator comparator() {
      return SkipMap.this.comparator;
    }
 
    public Object firstKey() {

      Object firstKey = null;

      if ( fromStart ) {
        Node node = SkipMap.this.getQueryHi( this.fromKey ).hi;
        node = ( node != null && inRange( node.key ) ) ? node : null;
        
        if ( node != null ) {
          firstKey = node.key;
        }
      }
      else {
        Node node = SkipMap.this.firstNode();

        if ( node != null && inRange( node.key ) ) {
          firstKey = node.key;
        }
      }
      return firstKey;    
    }
    
    /**
     * Like the big map, but keeping this view's lower bound
     */
    public SortedMap headMap( Object toKey ) {
      if ( !inRange( toKey ) ) {
        throw new IllegalArgumentException( "fromKey out of range" );
      }
      return new SubMap( this.fromStart, this.fromKey, true, toKey );
    }

    public Object lastKey() {
      Object lastKey = null;

      if ( this.toEnd ) {
        Node node = SkipMap.this.getQueryHi( this.toKey ).lo;
        node = ( node != null && inRange( node.key ) ) ? node : null;
        
        if ( node != null ) {
          lastKey = node.key;
        }
      }
      else {
        Node node = SkipMap.this.lastNode();

        if ( node != null && inRange( node.key ) ) {
          lastKey = node.key;
        }
      }
      return lastKey;    
    }

    public SortedMap subMap( Object fromKey, Object toKey ) {

      if ( !inRange( fromKey ) &&
           !inRange( toKey ) ) {
        throw new IllegalArgumentException
          ( "fromKey and toKey both out of range" );
      }
      else if ( !inRange( fromKey ) ) {
        throw new IllegalArgumentException( "fromKey out of range" );
      }
      else if ( !inRange( toKey ) ) {
        throw new IllegalArgumentException( "toKey out of range" );
      }
      return SkipMap.this.subMap( fromKey, toKey );
    }
    
    public SortedMap tailMap( Object fromKey ) {
      if ( !inRange( fromKey ) ) {
        throw new IllegalArgumentException( "toKey out of range" );
      }
      return new SubMap( true, fromKey, this.toEnd, this.toKey );
    }  

    private boolean inRange( Object key ) {
      // fromKey is inclusive and toKey exclusive. For subMap(10, 20), 10 and 19 are in range and
      // 20 is not. A bound that is not set never excludes a key.
      if ( ( this.fromStart && cmpKeys( key, this.fromKey ) < 0 ) ||
           ( this.toEnd && cmpKeys( key, this.toKey ) >= 0 ) ) {
        return false;
      }
      return true;
    }

    /**
     * A set view onto the skip list, updated as changes are made to
     * the map.
     */
    private final Set subMapEntrySet = new AbstractSet() {
      
        public Iterator iterator() {
          return new EntryIterator( SubMap.this.fromStart, 
                                    SubMap.this.fromKey, 
                                    SubMap.this.toEnd, 
                                    SubMap.this.toKey );
        }
        
        public int size() {
          return SubMap.this.size();
        }

        public void clear() {
          SubMap.this.clear();
        }
        
        public boolean contains( Object obj ) {
          
          Map.Entry entry;
          Node node;

          if ( obj != null &&
               obj instanceof Map.Entry ) {
            entry = ( Map.Entry )obj;
            
            // Keys outside the range are never reported, even if the map holds them.
            if ( ! SubMap.this.inRange( entry.getKey() ) ) {
              return false;
            }
            node = SkipMap.this.findKey( entry.getKey() );
            
            if ( node != null &&
                 eqObjects( node.value, entry.getValue() ) ) {
              return true;
            }
          }
          return false;
        }
        
        public boolean remove( Object obj ) {
          
          Map.Entry entry;
          Node node;

          if ( obj != null &&
               obj instanceof Map.Entry ) {
            entry = ( Map.Entry )obj;
            
            if ( ! SubMap.this.inRange( entry.getKey() ) ) {
              return false;
            }
            node = SkipMap.this.findKey( entry.getKey() );
            
            if ( node != null &&
                 eqObjects( node.value, entry.getValue() ) ) {
              node.unlink();
              return true;
            }
          }
          return false;
        }
        
      };

    /**
     * A set view onto the skip list, updated as changes are made to
     * the map.
     */
    private final Set subMapKeySet = new AbstractSet() {
      
        public Iterator iterator() {
          return new KeyIterator( SubMap.this.fromStart, 
                                  SubMap.this.fromKey, 
                                  SubMap.this.toEnd, 
                                  SubMap.this.toKey );
        }

        public int size() {
          return SubMap.this.size();
        }
        
        public void clear() {
          SubMap.this.clear();
        }
        
        public boolean contains( Object key ) {
          return SubMap.this.containsKey( key );
        }

        public boolean remove( Object key ) { 

          Node node;

          if ( SubMap.this.inRange( key ) ) {
            node = SkipMap.this.findKey( key );

            if ( node != null ) {
              node.unlink();
              return true;
            }
          }
          return false;
        }
      };
    
    /**
     * A collection view onto the map, updated as changes are made to
     * the map
     */
    private final Collection subMapValues = new AbstractCollection() {
      
        public Iterator iterator() {
          return new ValueIterator( SubMap.this.fromStart, 
                                    SubMap.this.fromKey, 
                                    SubMap.this.toEnd, 
                                    SubMap.this.toKey );
        }

        public int size() {
          return SubMap.this.size();
        }
        
        public void clear() {
          SubMap.this.clear();
        }
        
        public boolean contains( Object value ) {
          return SubMap.this.containsValue( value );
        }

        public boolean remove( Object value ) { 
 
          Node node;

          Iterator i = subMapEntrySet.iterator();
        
          while( i.hasNext() ) {
            node = ( Node )i.next();

            if ( eqObjects( node.value, value ) ) {
              // This returns right after unlinking, so the iterator is never advanced past a
              // change it did not make. Only the lowest-keyed match is removed.
              node.unlink();
              return true;
            }
          }
          return false;
        }
      };
  }

  /**
   * A set view onto the skip list, updated as changes are made to the
   * map.
   */
  private final Set entrySet = new AbstractSet() {

      public Iterator iterator() { 
        return new EntryIterator( false, null, false, null );
      }

      public int size() {
        return SkipMap.this.size;
      }

      public void clear() {
        SkipMap.this.clear();
      }

      public boolean contains( Object obj ) {
        
        Map.Entry entry;
        Node node;

        if ( obj != null &&
             obj instanceof Map.Entry ) {
          entry = ( Map.Entry )obj;
          node = findKey( entry.getKey() );

          if ( node != null &&
               eqObjects( node.value, entry.getValue() ) ) {
            return true;
          }
        }
        return false;
      }

      public boolean remove( Object obj ) {

        Map.Entry entry;
        Node node;

        if ( obj != null &&
             obj instanceof Map.Entry ) {
          entry = ( Map.Entry )obj;
          node = findKey( entry.getKey() );
          
          if ( node != null &&
               eqObjects( node.value, entry.getValue() ) ) {
            // Only an entry whose key and value both match is removed.
            node.unlink();
            return true;
          }
        }
        return false;
      }
      
    };

  /**
   * A set view onto the skip list, updated as changes are made to the
   * map.
   */
  private final Set keySet = new AbstractSet() {

      public Iterator iterator() { 
        return new KeyIterator( false, null, false, null );
      }

      public int size() {
        return SkipMap.this.size;
      }

      public void clear() {
        SkipMap.this.clear();
      }

      public boolean contains( Object key ) {
        return SkipMap.this.containsKey( key );
      }

      public boolean remove( Object key ) { 

        Node node;

        node = findKey( key );

        if ( node != null ) {
          node.unlink();
          return true;
        }
        return false;
      }
    };

  /**
   * A collection view onto the map, updated as changes are made to
   * the map.
   */
  private final Collection values = new AbstractCollection() {

      public Iterator iterator() { 
        return new ValueIterator( false, null, false, null );
      }

      public int size() {
        return SkipMap.this.size;
      }

      public void clear() {
        SkipMap.this.clear();
      }

      public boolean contains( Object value ) {
        return SkipMap.this.containsValue( value );
      }

      public boolean remove( Object value ) { 
 
        Node node;
        // findValue walks from the lowest key, so only the lowest-keyed mapping with that value is
        // removed.
        node = findValue( value );

        if ( node != null ) {
          node.unlink();
          return true;
        }
        return false;
      }
    };
}
