package com.ralbenor.util.collections;

import java.util.SortedMap;

/**
 *  A sorted map that can be queried for the pair of adjacent
 *  mappings around a key.
 **/
public interface StabQueryMap
    extends SortedMap {

  /**
   * Returns a {@link StabQuery StabQuery} for a given key, with the
   * key bounded from below.
   */
  StabQuery queryLo( Object key );

  /**
   * Returns a {@link StabQuery StabQuery} for a given key, with the
   * key bounded from above.
   */
  StabQuery queryHi( Object key );
}
