package com.ralbenor.util.collections;

import java.util.Map;

/**
 *  A pair of adjacent mappings (lo, hi) of a {@link StabQueryMap
 *  StabQueryMap}, either of which is null past the end of the map.
 **/
public interface StabQuery {

  /** Returns the lower mapping, or null. */
  Map.Entry getLo();

  /** Returns the higher mapping, or null. */
  Map.Entry getHi();

  boolean hiKeyLessThan( Object key );

  boolean hiKeyEqualTo( Object key );

  boolean hiKeyMoreThan( Object key );

  boolean loKeyLessThan( Object key );

  boolean loKeyEqualTo( Object key );

  boolean loKeyMoreThan( Object key );

  /** Inserts a mapping between lo and hi, which becomes the new lo. */
  void insertLo( Object key, Object value );

  /** Inserts a mapping between lo and hi, which becomes the new hi. */
  void insertHi( Object key, Object value );

  /** Removes the lo mapping and returns its value. */
  Object deleteLo();

  /** Removes the hi mapping and returns its value. */
  Object deleteHi();

  /** Moves both ends one mapping down; false when lo was null. */
  boolean stepBackwards();

  /** Moves both ends one mapping up; false when hi was null. */
  boolean stepForwards();
}
