/*
 * Keeps a sparse map from non-negative int indices to objects in a tree of four-slot nodes, where
 * leaves hold elements and inner nodes hold sub-arrays, and each slot stores an offset relative to
 * its node's start. Lookups and neighbour queries pick a slot with getLocalIndex and recurse with
 * the index minus that slot's offset. Writes go through mapRoot and unmapRoot into the recursive
 * map and unmap; a full node makes map return false, so its parent moves an entry to a left
 * sibling or splits it, and a full root grows a level. Removals borrow from or merge with a
 * neighbouring sub-array and collapse a root left with one child. Insert and remove pair these
 * with shift, and findIndex searches by key through compareKey, which a subclass must override.
 */
package com.bellenix.dom.imp;

/**

  This class implements a sparse array mapping integer indices to objects. Elements are held
in a tree whose nodes have at most four children. Indexed lookup, iteration, insertion and
deletion are supported.

 **/
public class Array
{
    public static final String CVSVersion="$Id: Array.java,v 1.1.1.1 1999/10/07 16:50:19 rsmith Exp $";

    /**

      Store the four children.

     **/
    private Object	myC0;
    /**
     * Slots fill from C0 upward with rising offsets, so a null C0 means the node is empty and the
     * first null slot ends the occupied run.
     */
    private Object	myC1;
    private Object	myC2;
    private Object	myC3;

    /**

      Store the index of each child, relative to the offset of this array in its parent.

     **/
    private int		  myI0;
    /**
     * In a sub-array node a slot's offset is where that sub-array's first element sits, because
     * map and unmap re-base sub-arrays to start at zero; getMinimum and getNext depend on this.
     */
    private int		  myI1;
    private int		  myI2;
    private int		  myI3;

    /**

      True if the children are arrays rather than elements.

     **/
    boolean		myArrays;

    /**

      True if this array is the root of the tree.

     **/
    boolean		myRoot;

    int			myHashcode;

    public Array()
    {
      // A new array starts as an empty leaf root.
      myArrays= false;
      myRoot=	true;
    }

    /**

      Used for debugging.

     **/
    public boolean checkContinuity()
    {
      // Starts from the tree's largest index, so the check passes only when indices run densely
      // from zero up to that maximum; an empty tree passes.
      return this.checkContinuity( this.getMaximum() );
    }

    /**

      Used for debugging.

      @return  True if the child at this parent is continuous and equal to the expected maximum.

     **/
    private boolean checkContinuity( int max )
    {
      // A node must start at offset zero: for a sub-array that is the re-basing rule, at the root
      // it means index 0 is occupied. Example: a leaf at 0,1,2 checked against 2 passes, while a
      // leaf at 0,2 fails the step test.
      boolean result=	myC0 == null || myI0 == 0;

      // Each sub-array must end one before the next one starts and the last must end at max; the
      // expected maximum is handed down relative to the child's own offset.
      if( myArrays )
      {
        // Verify arrays.
        result= result && ( myC0 == null || ( (Array)myC0 ).checkContinuity( ( myC1 == null ? max : myI1 - 1 ) - myI0 ) );
        result= result && ( myC1 == null || ( (Array)myC1 ).checkContinuity( ( myC2 == null ? max : myI2 - 1 ) - myI1 ) );
        result= result && ( myC2 == null || ( (Array)myC2 ).checkContinuity( ( myC3 == null ? max : myI3 - 1 ) - myI2 ) );
        result= result && ( myC3 == null || ( (Array)myC3 ).checkContinuity( max - myI3 ) );
      }
      else
      {
        // Verify indices.
        result= result && ( myC1 == null || myI1 == myI0 + 1 );
        result= result && ( myC2 == null || myI2 == myI1 + 1 );
        result= result && ( myC3 == null || myI3 == myI2 + 1 );

        // Verify maximum.
        if( myC3 == null )
          if( myC2 == null )
            if( myC1 == null )
              { if( myC0 != null ) result= result && myI0 == max; }
            else result= result && myI1 == max;
          else result= result && myI2 == max;
        else result= result && myI3 == max;
      }

      return result;
    }

    /**

      Compare an element with the key. Subclasses supply the comparison.

     **/
    protected int compareKey( Object obj, Object key )
    {
      // With no override findIndex fails here with IllegalStateException. findIndex reads a
      // positive result as obj sorting after key and a negative one as obj sorting before it.
      throw new IllegalStateException( "No comparison function" );
    }

    /**

      Find the index of the specified key.

     **/
    public int findIndex( Object key )
    {
      // Searches elements assumed sorted by key in index order, returning the matching index or
      // the bitwise complement of the insertion index, so any negative result is a miss. An empty
      // array gives -1, which is ~0, meaning insert at 0.
      int result;

      if( myC0 == null ) return -1;

      // The recursive search is needed only when the first element does not sort after the key and
      // a second slot exists; otherwise the first element alone settles the answer.
      if( ( result=	compareKey( this.getLead(), key ) ) <= 0 && myC1 != null )
        return this.findIndex( key, result, 0 );

      // Example: a lone element at index 4 whose key sorts before the search key gives ~5, which
      // is -6.
      if( result > 0 )  return ~myI0;
      if( result < 0 )  return ~( myI0 + 1 );
      return myI0;
    }

    /**

      Recursive method for doing the index find.

     **/
    private int findIndex( Object key, int lowresult, int base )
    {
      // Descends to the last child whose lead element does not sort after the key. lowresult is
      // the comparison the caller already made for this node's lead, reused when the key falls in
      // the first child, and base accumulates this node's absolute offset.
      Array array;
      int result;
      int index;

      if( myArrays )
      {
        // Testing the third and fourth leads before the second picks the child with at most three
        // comparisons per level.
        if( myC2 != null && ( result= this.compareKey( ( array= (Array)myC2 ).getLead(), key ) ) <= 0 )
        {
          Array last;
          int lastResult;

          if( myC3 != null && ( lastResult= this.compareKey( ( last= (Array)myC3 ).getLead(), key ) ) <= 0 )
          {
            result= lastResult;
            array= last;
            index= myI3;
          }
          else index= myI2;
        }
        else if( ( result= this.compareKey( ( array= (Array)myC1 ).getLead(), key ) ) > 0 )
        {
          // The key sorts before the second child's lead, so it belongs in the first child, whose
          // comparison the caller already made.
          result= lowresult;
          array= (Array)myC0;
          index= myI0;
        }
        else index= myI1;
        // Recurse
        return array.findIndex( key, result, index + base );
      }
      else
      {
        // At a leaf the same rule picks among the elements: the last one not sorting after the key
        // wins.
        if( myC2 != null && ( result= this.compareKey( myC2, key ) ) <= 0 )
        {
          int lastResult;

          if( myC3 != null && ( lastResult= this.compareKey( myC3, key ) ) <= 0 )
          {
            result= lastResult;
            index= myI3;
          }
          else index= myI2;
        }
        else if( ( result= this.compareKey( myC1, key ) ) > 0 )
        {
          result= lowresult;
          index= myI0;
        }
        else index= myI1;
        // Return.
        index= index + base;
      }

      // A negative result means the key sorts after the chosen element, so the insertion point is
      // one past it, which cannot be formed at Integer.MAX_VALUE. Example: elements a, c, e at 0,
      // 1, 2 and key d choose c at 1 and return ~2, which is -3.
      if( result < 0 )
        if( index != Integer.MAX_VALUE )	return ~(index + 1);
        else					throw new IndexOutOfBoundsException( "Insertion index overflowed" );
      else if( result > 0 )	return ~index;
      else			return index;
    }


    /**

      Get the object mapped to the specified index.

     **/
    public Object get( int index )
    {
      // A sub-array recurses with the index made relative to the covering slot; a leaf returns an
      // element only on an exact offset match, so gaps and an empty array give null.
      if( myC0 != null )
      {
        int localIndex;
        Object child;
        int childIndex;

        child=		this.getChild( localIndex= this.getLocalIndex( index ) );
        childIndex=	this.getIndex( localIndex );

        if( myArrays )			return ( (Array)child ).get( index - childIndex );
        else if( index == childIndex )	return child;
      }

      return null;
    }

    private Object getChild( int localIndex )
    {
      // Positions outside 0 to 3, such as 4 after stepping past the last slot, give null so
      // callers treat them as empty.
      switch( localIndex )
      {
        case 0:		return myC0;
        case 1:		return myC1;
        case 2:		return myC2;
        case 3:		return myC3;
        default:	return null;
      }
    }

    private int getEnd( int localIndex )
    {
      // The last index covered by a slot: its offset, plus the sub-array's maximum for arrays.
      Object child= this.getChild( localIndex );
      return myArrays && child != null ? this.getIndex( localIndex ) + ( (Array)child ).getMaximum() : this.getIndex( localIndex );
    }

    /**

      Get the depth of the array.

     **/
    public int getDepth()
    {
      // Follows first children only; a leaf counts as 1 and each sub-array level adds one.
      return myArrays ? ( (Array)myC0 ).getDepth() + 1 : 1;
    }

    /**
     * Any position other than 0, 1 or 2 reads the fourth offset; an empty slot's offset is
     * whatever earlier moves left there.
     */
    protected final int getIndex( int localIndex )
    {
      switch( localIndex )
      {
        case 0: return myI0;
        case 1: return myI1;
        case 2: return myI2;
        default: return myI3;
      }
    }

    /**

      Return the first element of this array, used for key comparisons.

     **/
    private Object getLead()
    {
      // Followed down the first children to a leaf, this gives the subtree's first element, which
      // findIndex compares against.
      return myArrays ? ( (Array)myC0 ).getLead() : myC0;
    }

    private int getLocalIndex( int index )
    {
      // Returns the last occupied slot whose offset is at or below index, or 0 when index precedes
      // every slot or the node is empty. Example: offsets 0,5,9 with index 7 give slot 1.
      return	myC2 != null && index >= myI2 ?
                ( myC3 != null && index >= myI3 ? 3 : 2 ) :
                ( myC1 != null && index >= myI1 ? 1 : 0 );
    }

    /**

      Return the maximum index.

     **/
    public int getMaximum()
    {
      // Finds the last occupied slot by testing C2 first, then C3 or C1; for a sub-array its own
      // maximum is added to the slot offset, and an empty node gives -1.
      int max;
      Object child;

      if( myC2 != null ) // Optimize search for maximum.
        if( myC3 != null )	{ child= myC3; max= myI3; }
        else			{ child= myC2; max= myI2; }
      else if( myC1 != null )	{ child= myC1; max= myI1; }
      else if( myC0 != null )	{ child= myC0; max= myI0; }
      else return -1;

      if( myArrays )	return max + ((Array)child).getMaximum();
      else		return max;
    }

    /**

      Return the minimum index.

     **/
    public int getMinimum()
    {
      // Reads only the first offset, even in a sub-array node; that is the smallest index because
      // sub-arrays are re-based to start at zero.
      return myC0 != null ? myI0 : -1;
    }

    /**

      Get a new array.

     **/
    protected Array getNewArray()
    { return new Array(); }

    /**

      Get the next indice given a specified indice.

     **/
    public int getNext( int index )
    {
      // Returns the smallest occupied index above index, or -1. If the covering slot starts at or
      // before index, its sub-array is asked first, and otherwise the next slot's offset is the
      // answer, as a sub-array's first element sits at its offset. Example: a leaf at 2,5,9 gives
      // 9 for 5 and 2 for 0.
      if( myC0 != null )
      {
        Object child;
        int discrim;
        int childIndex;

        child=		this.getChild( discrim= this.getLocalIndex( index ) );
        childIndex=	this.getIndex( discrim );

        if( childIndex <= index )
        {
          if( myArrays )
          {
            int childResult;

            if( ( childResult= ((Array)child).getNext( index - childIndex ) ) >= 0 )
              return childResult + childIndex;
          }

          discrim++;
        }

        // discrim reaches 4 after stepping past the last slot, meaning no later element in this
        // node.
        if( discrim < 4 && this.getChild( discrim ) != null )
          return this.getIndex( discrim );
      }

      return -1;
    }

    /**

      Return the next indice that has differing content.

     **/
    private int getNextDifference( int index, int arrayDepth, Array array, int arrayIndex, int arrayDepth2 )
    {
      // Walks this tree from index and array from arrayIndex in step, returning the first
      // position, in this tree's indices, where elements differ by reference or their spacing
      // differs, or -1 when both run out together. arrayDepth is this node's depth and arrayDepth2
      // that of array; the caller makes this the deeper one.
      Object arrayChild;
      Object targetChild;
      int indiceIndex;
      int arrayChildIndex;
      int arrayTargetIndex;
      int localIndex;
      int arrayLocalIndex;

      // The same node at the same position holds the same content, so there is nothing left to
      // find.
      if( this == array && index == arrayIndex )
        return -1;

      // This tree is deeper, so its sub-arrays are walked against the whole of array until the
      // depths match.
      if( arrayDepth > arrayDepth2 )
      {
        Array child;
        int childResult;

        child= (Array)this.getChild( localIndex= this.getLocalIndex( index ) );
        indiceIndex= this.getIndex( localIndex );

        do
        {
          // childResult is relative to the current child's start.
          childResult= child.getNextDifference(index-indiceIndex, arrayDepth-1, array, arrayIndex, arrayDepth2 );

          // With no later slot the child's answer stands. A -1 means both sides ran out inside the
          // child, yet this node has a later slot, so that slot's start is the difference. A
          // difference before the next slot is returned; one at or past it restarts the walk at
          // the next slot's start.
          if( ( ++localIndex ) == 4 || ( child= (Array)this.getChild( localIndex ) ) == null )
          {
            if( childResult == -1 )	return -1;
            else			return indiceIndex + childResult;
          }
          else
          {
            int diff= this.getIndex( localIndex ) - indiceIndex;

            if( childResult == -1 ) return indiceIndex + diff;
            if( childResult < diff )	return indiceIndex + childResult;

            // Both positions move by the same amount to stay aligned. Example: child slots at 0
            // and 8 with index 3 give an offset of 5, so the next child is compared from its
            // start.
            int offset= diff - index + indiceIndex;
            index= index + offset;
            arrayIndex= arrayIndex + offset;
            indiceIndex= indiceIndex + diff;
          }
        }
        while( true );
      }
      else // This depth is even with or less than the arrays.
        if( !myArrays )
        {
          // This is a leaf. We traverse and return the difference.
          localIndex=		this.getLocalIndex( index );
          arrayLocalIndex=	array.getLocalIndex( arrayIndex );
          indiceIndex=		index;
          arrayChild=		this.getChild( localIndex );
          targetChild=		array.getChild( arrayLocalIndex );

          // When the covering slot lies before the start position, each side steps on to its first
          // element at or after that position.
          if( ( ( arrayChildIndex=	this.getIndex( localIndex ) ) < indiceIndex ) )
          { if( ( arrayChild= ++localIndex < 4 ? this.getChild( localIndex ) : null ) != null ) arrayChildIndex= this.getIndex( localIndex ); }

          if( ( ( arrayTargetIndex=	array.getIndex( arrayLocalIndex ) ) < arrayIndex ) )
          { if( ( targetChild= ++arrayLocalIndex < 4 ? array.getChild( arrayLocalIndex ) : null ) != null ) arrayTargetIndex= array.getIndex( arrayLocalIndex ); }

            // Scan the difference.
            do
            {
              // A side that has run out is null, so unequal children also cover one tree ending
              // early; then the other side's element index, converted to this tree's indices, is
              // returned.
              if( arrayChild != targetChild )
                return ( arrayChild != null ) ? arrayChildIndex : arrayTargetIndex + index - arrayIndex;
              else if( arrayChild == null ) return -1;
              else
              {
                // Identical elements still count as different if their distances from the two
                // start positions differ. Example: starts 0 and 0, with B at 2 here but at 1 in
                // array, give 2.
                if( ( arrayChildIndex - indiceIndex ) != ( arrayTargetIndex - arrayIndex ) )
                  return arrayChildIndex;
                localIndex++;
                arrayLocalIndex++;

                if( ( arrayChild= localIndex < 4 ? this.getChild( localIndex ) : null ) != null ) arrayChildIndex= this.getIndex( localIndex );
                if( ( targetChild= arrayLocalIndex < 4 ? array.getChild( arrayLocalIndex ) : null ) != null ) arrayTargetIndex= array.getIndex( arrayLocalIndex );
              }
            }
            while( true );
          }
          else
          {
            // This is a sub-array. Traverse all children of this array and search for difference using the above.
            localIndex=		this.getLocalIndex( index );
            arrayLocalIndex=	array.getLocalIndex( arrayIndex );
            indiceIndex=		index;
            arrayTargetIndex=	arrayIndex;
            arrayChild=		this.getChild( localIndex );
            targetChild=		array.getChild( arrayLocalIndex );

            // From here index and arrayIndex hold the current children's start offsets,
            // indiceIndex and arrayTargetIndex the compared positions, and thisTarget and
            // targetTarget with thisIndex and targetIndex the next children and their offsets.
            index= this.getIndex( localIndex );
            arrayIndex= array.getIndex( arrayLocalIndex );

            localIndex++;
            arrayLocalIndex++;

            Array thisTarget= localIndex < 4 ? (Array)this.getChild( localIndex ) : null;
            Array targetTarget= arrayLocalIndex < 4 ? (Array)array.getChild( arrayLocalIndex ) : null;
            int thisIndex= 0;
            int targetIndex= 0;

            if( thisTarget != null ) thisIndex= this.getIndex( localIndex );
            if( targetTarget!= null ) targetIndex= array.getIndex( arrayLocalIndex );

            boolean again;

            do
            {
              again= false;

              // The current children are compared with both positions made relative to those
              // children.
              int result= ( (Array)arrayChild ).getNextDifference( indiceIndex - index, arrayDepth - 1, (Array)targetChild, arrayTargetIndex - arrayIndex, arrayDepth2 - 1 );

              if( result == -1 ) // Found no difference in the children.
              {
                // If only one side has a later child, that child's start is the difference; if
                // both do, both positions jump to those starts.
                if( thisTarget == null )
                  if( targetTarget == null )	return -1;
                  else				return targetIndex + indiceIndex - arrayTargetIndex;
                else if( targetTarget == null ) return thisIndex;
              indiceIndex=	thisIndex;
              arrayTargetIndex=	targetIndex;
              }
              else
              {
                // A difference was found, so both positions advance by the same distance and stay
                // aligned.
                arrayTargetIndex=	arrayTargetIndex + index + result - indiceIndex;
                indiceIndex=	index + result;
              }

              // A difference exactly at the next child's start is where the current child ends, so
              // the walk moves into that child and repeats; any other position is returned.
              if( thisTarget != null && thisIndex == indiceIndex )
              {
                again=		true;
                arrayChild=	thisTarget;
                index=		thisIndex;
                thisTarget=	++localIndex < 4 ? (Array)this.getChild( localIndex ) : null;
                if( thisTarget != null ) thisIndex= this.getIndex( localIndex );
              }

              if( targetTarget != null && targetIndex == arrayTargetIndex )
              {
                again=		true;
                targetChild=	targetTarget;
                arrayIndex=	targetIndex;
                targetTarget=	++arrayLocalIndex < 4 ? (Array)array.getChild( arrayLocalIndex ) : null;
            if( targetTarget != null ) targetIndex= array.getIndex( arrayLocalIndex );
              }
            }
            while( again );

            return indiceIndex;
          }
        }

    /**

      Return the next index at which this array and the specified array differ, or -1 if no
difference is found.

      NOTE: Only difference due to additions/deletions/replacements are accounted for.
            Shift and insertion errs are translated to deletions/additions. Shift and
            insertion operations affect all element after. Shift call affect the element
            shifted after. Shifts between elements are not accounted for.

     **/
    public int getNextDifference( int index, Array array, int arrayIndex )
    {
      if( array == this && index == arrayIndex )
        return -1;
      else
      {
        int depth1=	this.getDepth();
        int depth2=	array.getDepth();
        int result;

        // The walk must start in the deeper tree; when that is array, its result is in array's
        // indices and is converted back by adding index minus arrayIndex.
        if( depth1 >= depth2 )
          // Begin in this.
          result= this.getNextDifference( index, depth1, array, arrayIndex, depth2 );
        else
        {
          // Begin in array and swap instance.
          result= array.getNextDifference( arrayIndex, depth2, this, index, depth1 );

          if( result >= 0 ) result= result + index - arrayIndex;
        }

        return result;
      }
    }


    /**

      Return the previous indice in a set.

     **/
    public int getPrevious( int index )
    {
      // Returns the largest occupied index below index, or -1. If the covering slot starts at or
      // after index the previous slot is used; a sub-array is asked for its last index below the
      // relative position, and its offset is returned when it has none. Example: a leaf at 2,5,9
      // gives 5 for 9 and -1 for 2.
      if( myC0 != null )
      {
        Object child;
        int discrim;
        int childIndex;

        if( ( childIndex= this.getIndex( discrim= this.getLocalIndex( index ) ) ) >= index )
          if( --discrim >= 0 )
            childIndex=this.getIndex( discrim );
          else return -1;

        if( discrim >= 0 )
        {
          if( myArrays )
          {
            int childResult;

            child= this.getChild( discrim );
            childResult= ((Array)child).getPrevious( index - childIndex );

            if( childResult >= 0 )
              return childResult + childIndex;
          }

          return this.getIndex( discrim );
        }
      }

      return -1;
    }

    /**

      Insert an element. This has the same cost as replacement.

     **/
    public void insert( int index, Object obj )
    {
      // Shifting first frees index, so mapRoot adds rather than replaces; shift rejects a negative
      // index before anything changes.
      this.shift( index, 1 );
      this.mapRoot( index, obj );
    }

    public boolean isEmpty()
    { return myC0 == null; }

    public boolean isRoot()
    { return myRoot; }

    /**

      Map a child object at a global index. Splits the list at children.

     **/
    private boolean map( int index, Object obj )
    {
      // Returns false only when this node is full and cannot take obj, leaving the split to the
      // caller; otherwise obj is stored, replacing any element at index. In a sub-array node a
      // full child hands its first entry to a left sibling with room or is split, and the new half
      // is inserted as a slot here by the code at the end.
      Array child;
      int childIndex;

      int localIndex;

      if( myC0 != null )
      {
        localIndex= this.getLocalIndex( index );

        if( myArrays )
        {
          child= (Array)this.getChild( localIndex );
          childIndex= index - this.getIndex( localIndex );

          // Only the first slot can start after index; its sub-array shifts right and its offset
          // drops so it starts exactly at index. Example: offset 5 with index 3 shifts the
          // sub-array by 2 and sets the offset to 3.
          if( childIndex < 0 )
          {
            child.verifiedShift( 0, -childIndex );
            myI0 += childIndex;
            childIndex= 0;
          }

          if( child.map( childIndex, obj ) )
            return true;

          if( localIndex > 0 )
          {
            int diff;
            int offset;
            Array last;

            last= (Array)this.getChild( localIndex - 1 );

            // The left sibling needs a free slot and obj must land at or after the child's second
            // entry, so the entry moved out stays before it. Example: child at offset 10 holding
            // 0,3,5,7 with index 16: its first entry goes to the sibling at relative 10, the child
            // becomes 0,2,4 at offset 13, and obj maps at 3.
            if( last.myC3 == null && childIndex >= ( diff= child.myI1 - child.myI0 ) )
            {
              offset= this.getIndex( localIndex ) - this.getIndex( localIndex - 1 );
              last= (Array)this.getChild( localIndex - 1 );

              if( last.myC2 == null )
              {
                last.myC2= child.myC0;
                last.myI2= child.myI0 + offset;
              }
              else
              {
                last.myC3= child.myC0;
                last.myI3= child.myI0 + offset;
              }

              child.myC0= child.myC1;
              child.myI0= 0;
              child.myC1= child.myC2;
              child.myI1= child.myI2 - diff;
              child.myC2= child.myC3;
              child.myI2= child.myI3 - diff;
              child.myC3= null;

              switch( localIndex )
              {
                case 3:
                  myI3= myI3 + diff;
                  break;
                case 2:
                  myI2= myI2 + diff;
                  break;
                case 1:
                  myI1= myI1 + diff;
                  break;
              }
              child.map( childIndex - diff, obj );
              return true;
            }
          }

          // Without sibling room, a full node here has no slot for a split, so the caller must
          // split this node.
          if( myC3 != null )
            return false;
          else
          {
            Array newChild;
            int newChildIndex;

            // Splits the full child: its last two entries move to a new sibling re-based to zero,
            // obj goes into whichever half covers index, and the code below inserts the sibling
            // into the next slot.
            newChild= this.getNewArray();
            newChildIndex= child.myI2 + this.getIndex( localIndex );
            newChild.myC0= child.myC2;
            newChild.myI0= 0;
            newChild.myC1= child.myC3;
            newChild.myI1= child.myI3 - child.myI2;
            child.myC2= null;
            child.myC3= null;
            newChild.myArrays= child.myArrays;
            newChild.myRoot= false;

            if( index >= newChildIndex )
              newChild.map( index - newChildIndex, obj );
            else
              child.map( childIndex, obj );

            index= newChildIndex;
            obj= newChild;
            localIndex++;
          }
        }
        else if( myC3 != null )
          return false;
        else
        {
          // Determine the point of insertion. Replace existing.
          if( this.getIndex( localIndex ) == index )
          {
            switch( localIndex )
            {
              case 0: myC0= obj; break;
              case 1: myC1= obj; break;
              case 2: myC2= obj; break;
              case 3: myC3= obj; break;
            }

            return true;
          }
          else if( this.getIndex( localIndex ) < index )
            localIndex++;
        }
      }
      else localIndex= 0;

      // Copy up to insertion point.
      if( localIndex == 3 ) { myC3= obj;  myI3= index; }
      else
      {
        // The node is not full here, so each later slot moves up one into the free space; an empty
        // node inserts at slot 0.
        myC3= myC2;  myI3= myI2;

        if( localIndex == 2 ) { myC2= obj; myI2= index; }
        else
        {
          myC2= myC1;  myI2= myI1;

          if( localIndex == 1 ) { myC1= obj; myI1= index; }
          else
          {
            myC1= myC0; myI1= myI0;
            myC0= obj;  myI0= index;
          }
        }
      }

      return true;
    }

    /**

      Map a child object at a global index. Splits the list at children.

     **/
    private void mapRoot( int index, Object obj )
    {
      // When map fails the root is full: its slots move into a new child re-based to zero, the
      // root becomes a sub-array node whose one slot keeps the old first offset, and the retry
      // splits that child, adding a level.
      if( index >= 0 )
      {
        if( !this.map( index, obj ) )
        {
          // Copy this node to a child.
          Array child;

          child= this.getNewArray();
          child.myArrays=	myArrays;
          child.myRoot=	false;
          child.myC0=	myC0;
          child.myC1=	myC1;
          child.myC2=	myC2;
          child.myC3=	myC3;
          child.myI0=	0;
          child.myI1=	myI1 - myI0;
          child.myI2=	myI2 - myI0;
          child.myI3=	myI3 - myI0;
          myC0=	child;
          myC1=	null;
          myC2=	null;
          myC3=	null;
          myArrays=	true;

          // Reinsert the object now that there is room.
          this.map( index, obj );
        }
      }
      else throw new IndexOutOfBoundsException( "Negative index not supported" );
    }

    /**

      Remove an element. This has the same cost as replacement.

     **/
    public void remove( int index )
    {
      // The shift runs whether or not an element was at index, so later indices move down by one
      // either way.
      this.unmapRoot( index );
      this.verifiedShift( index + 1, -1 );
    }

    /**

      Set an element. A null object removes the element.

     **/
    public void set( int index, Object obj )
    {
      // A null obj removes the element without shifting the indices after it, unlike remove.
      if( obj == null )	  this.unmapRoot( index );
      else		this.mapRoot( index, obj );
    }

    /**

      Shift the indices of all elements at or after the given index by the given amount.

     **/
    public void shift( int index, int shift )
    {
      int max;

      // Rejects a negative start, a shift moving the start below zero, and, when elements are
      // affected, one pushing the maximum below zero. Example: shift(2, -3) throws; shift(5, 1)
      // with maximum 3 passes but changes nothing. Collisions between neighbours are caught in
      // verifiedShift.
      if( index >= 0 &&
          index + shift >= 0 &&
          ( ( max= this.getMaximum() ) < index || max + shift >= 0 ) )
        {
          if( myC0 != null && shift != 0 && index <= max )
            this.verifiedShift( index, shift );
        }
      else throw new ArrayIndexOutOfBoundsException( "Negative index not permitted" );
    }

    /**

      Remove a child at the given index from the list. Collapses the lists.

     **/
    private boolean unmap( int index )
    {
      // A leaf returns false when no element sits at index. In a sub-array node, a child left with
      // fewer than two entries borrows from or merges with a neighbour, and a merge drops a slot
      // here.
      int localIndex;

      localIndex= this.getLocalIndex( index );

      if( myArrays )
      {
        int childIndex;
        int indiceIndex;
        Array array;

        array= (Array)this.getChild( localIndex );
        childIndex= this.getIndex( localIndex );
        array.unmap( index - childIndex );

        // Removing the child's first entry leaves it starting past zero, so it is re-based and its
        // offset here moves forward by the same amount. Example: offset 10 with the first entry
        // now at 2 becomes offset 12 with entries from 0.
        if( array.myI0 != 0 )
        {
          childIndex=	childIndex + array.myI0;
          array.verifiedShift( array.myI0, - array.myI0 );

          switch( localIndex )
          {
            case 0:	myI0=	childIndex; break;
            case 1:	myI1=	childIndex; break;
            case 2:	myI2=	childIndex; break;
            case 3:	myI3=	childIndex; break;
          }
        }

        if( array.myC1 != null )
          return true;

        Array thisTarget;

        // The child has one entry left or none, so the next sibling is tried first.
        thisTarget= (Array)this.getChild( localIndex + 1 );

        if( thisTarget != null )
        {
          indiceIndex= this.getIndex( localIndex + 1 );
          array.myC1=	thisTarget.myC0;
          array.myI1=	thisTarget.myI0 + indiceIndex - childIndex;

          // A next sibling with three or more entries gives up its first; its remaining entries
          // move down a slot and re-base, and its offset here grows by the gap removed.
          if( thisTarget.myC2 != null )
          {
            int diff;

            diff= thisTarget.myI1;

            switch( localIndex )
            {
              case 0:	myI1=	myI1 + diff; break;
              case 1:	myI2=	myI2 + diff; break;
              case 2:	myI3=	myI3 + diff; break;
            }

            thisTarget.myC0= thisTarget.myC1;
            thisTarget.myI0= 0;
            thisTarget.myC1= thisTarget.myC2;
            thisTarget.myI1= thisTarget.myI2 - diff;
            thisTarget.myC2= thisTarget.myC3;
            thisTarget.myI2= thisTarget.myI3 - diff;
            thisTarget.myC3= null;

            return true;
          }
          else
          {
            // A next sibling with two entries merges into this child and empties; incrementing
            // localIndex makes the code below drop the sibling's slot.
            array.myC2= thisTarget.myC1;
            array.myI2= thisTarget.myI1 + indiceIndex - childIndex;
            thisTarget.myC0= null;
            thisTarget.myC1= null;
            localIndex++;
          }
        }
        else
        {
          // An only child is left as it is; unmapRoot collapses a root holding a single sub-array.
          if( localIndex <= 0 )
            return true;

          thisTarget= (Array)this.getChild( localIndex - 1 );
          indiceIndex= this.getIndex( localIndex - 1 );

          // A previous sibling with three or more entries lends its last one, which becomes this
          // child's first, and the child's offset drops by the gap. Example: previous at 0 holding
          // 0,3,6 and this child at 10 give entries 0 and 4 at offset 6. Otherwise this child's
          // entry merges into the previous sibling.
          if( thisTarget.myC2 != null )
          {
            array.myC1= array.myC0;

            if( thisTarget.myC3 == null )
            {
              array.myI1= array.myI0 - thisTarget.myI2 - indiceIndex + childIndex;
              array.myC0=	thisTarget.myC2;
              thisTarget.myC2= null;
            }
            else
            {
              array.myI1= array.myI0 - thisTarget.myI3 - indiceIndex + childIndex;
              array.myC0=	thisTarget.myC3;
              thisTarget.myC3= null;
            }

            array.myI0= 0;

            switch( localIndex )
            {
              case 1: myI1= myI1 - array.myI1; break;
              case 2: myI2= myI2 - array.myI1; break;
              case 3: myI3= myI3 - array.myI1; break;
            }

            return true;
          }
          else
          {
            thisTarget.myC2=	array.myC0;
            thisTarget.myI2=	array.myI0 + childIndex - indiceIndex;
            array.myC0= null;
            array.myC1= null;
          }
        }
      }
      else if( myC0 != null && this.getIndex( localIndex ) == index && this.getChild( localIndex ) != null )
        // Simple element remove.
        ;
      else return false;

      // Shift elements after.
      switch( localIndex )
      {
        // Cases fall through, so the later occupied slots move down one and the last occupied slot
        // is cleared.
        case 0:
          if( myC1 == null )	{ myC0=	null; break; }
          else
          { myC0= myC1; myI0=myI1; }
        case 1:
          if( myC2 == null )	{ myC1=	null; break; }
          else
          { myC1= myC2; myI1=myI2; }
        case 2:
          if( myC3 == null )	{ myC2=	null; break; }
          else
          { myC2= myC3; myI2=myI3; }
        case 3:
          myC3= null;
      }

      return true;
    }

    /**

      Remove a child at the given index from the list. Collapses the lists.

     **/
    private boolean unmapRoot( int index )
    {
      if( index >= 0 )
      {
        if( this.unmap( index ) )
        {
          // A root left with one sub-array takes over that child's slots, adding its own first
          // offset, so the tree loses a level; the old child's slots are then cleared.
          if( myC0 != null && myC1 == null && myArrays )
          {
            int shift;
            Array array;

            // Array compact.
            array=		(Array)myC0;
            myArrays=	array.myArrays;

            shift=	myI0;
            myC0=	array.myC0;
            myC1=	array.myC1;
            myC2=	array.myC2;
            myC3=	array.myC3;
            myI0=	array.myI0 + shift;
            myI1=	array.myI1 + shift;
            myI2=	array.myI2 + shift;
            myI3=	array.myI3 + shift;

            array.myC0= null;
            array.myC1= null;
            array.myC2= null;
            array.myC3= null;
          }

          return true;
        }
      }
      else throw new IndexOutOfBoundsException( "Negative index not supported" );

      return false;
    }

    /**

      Shift the indices at or after the given index without range checks.

     **/
    private void verifiedShift( int index, int shift )
    {
      // If index falls inside a slot, that sub-array shifts its own part and offsets here move
      // from the next slot on; otherwise they move from the covering slot. Example: a leaf at 1,2
      // shifted from 1 by -1 becomes 0,1, while a leaf at 0,1,2 shifted from 1 by -1 throws, as
      // slot 1 would land on slot 0.
      int local;
      int localIndex;

      local= this.getLocalIndex( index );

      if( ( localIndex= index - this.getIndex( local ) ) > 0 )
      {
        if( myArrays )
          ( (Array)this.getChild( local ) ).verifiedShift( localIndex, shift );

        local++;
      }

      switch( local )
      {
        case 0:
          myI0= myI0 + shift;
          myI1= myI1 + shift;
          myI2= myI2 + shift;
          myI3= myI3 + shift;
          break;
        case 1:
          // A shift may not bring a slot onto or before the last index of the one ahead of it. An
          // empty slot skips the check.
          if( myI1 + shift > this.getEnd( 0 ) )
          {
            myI1= myI1 + shift;
            myI2= myI2 + shift;
            myI3= myI3 + shift;
          }
          else if( myC1 != null ) throw new IndexOutOfBoundsException( "Shift would duplicate index" );
          return;
        case 2:
          if( myI2 + shift > this.getEnd( 1 ) )
          {
            myI2= myI2 + shift;
            myI3= myI3 + shift;
          }
          else if( myC2 != null ) throw new  IndexOutOfBoundsException( "Shift would duplicate index" );
          return;
        case 3:
          if( myI3 + shift > this.getEnd( 2 ) )
          {
            myI3= myI3 + shift;
          }
          else if( myC3 != null ) throw new IndexOutOfBoundsException( "Shift would duplicate index" );
          return;
      }
    }
}
