package com.bellenix.dom.imp;

import com.bellenix.dom.Attr;
import com.bellenix.dom.NamedSNodeMap;
import com.bellenix.dom.SNodeList;
import com.bellenix.dom.imp.events.MutationEvent;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An interior node of a balanced 2-3-4-5 tree.  Each interior node holds up
 * to five branches, and the tree is kept balanced on insertion and removal,
 * which bounds tree access time to O(log n).  The tree need not be sorted;
 * leaf order is the order of the branches.
 * 
 * <p>Interior nodes may be shared between trees; a branch is unshared before
 * it is modified.
 */

class STree extends SNode
{

    // == Constants and Fields ==

    /** Version identification tag within source control system. */
    public static final String CVSVersion = "$Id: STree.java,v 1.4 2000/02/18 19:35:44 vlc Exp $";

    // == Known tree structure ==
    
    /**
     * Number of leaves below this node.
     */
    private int myChildCount;
    
    /**
     * Branches are referenced from left-to-right.  This structure effectively
     * implements a list, and aleviates the need for a separate linked list
     * wrapper class.  The leftmost branch is filled first.
     */
    private SNode myBranch0;
    
    /**
     * Additional optional branches, filled from left to right.
     */
    private SNode myBranch1, myBranch2, myBranch3, myBranch4;

    // == Debugging Counters ==
    
    private static int debugcount2 = 0;
    
    // == Instance Creation ==
    
    /**
     * Creates an empty interior node.
     */
    STree()
    {
    }
    
    /**
     * Creates a copy of the given node; a deep copy takes over the shared
     * nodes of all branches.
     */
    STree(STree copy, boolean deep)
    {
        // A shallow copy starts with no branches and a count of zero.
        if (deep)
            cloneAllChildNodes(copy);
    }

    /**
     * <b>DOM:</b> Adds the node <code>newChild</code> to the end of the list 
     *of children of this node.
     * 
     * <p>If the <code>newChild</code> is already in the tree, it is first 
     * removed.
     * 
     * @param newChild The node to add.
     * 
     * @return The node added.
     */
    public Node appendChild(Node newChild)
    {
        // A null reference node means append at the end.
        insertBefore(newChild, null);
        return newChild;
    }
        
    /**
     * Clone all child nodes.
     */
    private void cloneAllChildNodes(STree clone)
    {

        myChildCount = clone.myChildCount;
        
        // Each branch is replaced by its shared node. Branches fill from the left, so the first
        // empty slot ends the copy.
        SNode b = clone.myBranch0;
        if ((b != null) && (b != null))
        {
            myBranch0 = b.getSNode();
            b = clone.myBranch1;
            if (b != null)
            {
                debugcount2++;
                myBranch1 = b.getSNode();
                if (myBranch1.getContribution() != b.getContribution())
                {
                    System.out.println("Same: " + (b == myBranch1));
                    System.out.println("Count: " + b.getContribution());
                    System.out.println("Same: " + (b == myBranch1));
                    System.out.println("Count: " + b.getContribution());
                    myBranch1 = b.getSNode();
                }
                b = clone.myBranch2;
                if (b != null)
                {
                    myBranch2 = b.getSNode();
                    b = clone.myBranch3;
                    if (b != null)
                    {
                        myBranch3 = b.getSNode();
                        b = clone.myBranch4;
                        if (b != null)
                            myBranch4 = b.getSNode();
                    }
                }
            }
        }

    }

    /**
     * <b>DOM:</b> (virtual) Duplicates this node.
     * 
     * @param deep If <code>true</code>, the branches are copied as well.
     * 
     * @return The duplicate node.
     */
    SNode cloneNode(org.w3c.dom.Document ownerDocument, boolean deep)
    {
        // The copy is built from this node's shared node.
        SNode result = new Tree((STree) getSNode(), deep, 
            ownerDocument);
        return result;
    }
    
    /**
     * DOM: (virtual) Compares two branches of this node by their position.
     * 
     * <p>Returns a value less than zero if the first branch precedes the
     * second, zero if they are at the same position, and a value greater than
     * zero otherwise.
     */
    int compareBranchOrder(SNode snode1, SNode snode2)
    {
        // Slot numbers range over 0..4, so the result lies in -4..4. Both arguments must be direct
        // branches or getBranchNumber throws.
        return getBranchNumber(snode1) - getBranchNumber(snode2);
    }

    /**
     * DOM: (virtual) Generalized method for comparing node order.
     * 
     * <p>By default, an exception is thrown.
     */
    int compareKey(SNode source, Object skey)
    {
        throw new IllegalStateException("Tree order not defined.");
    }

    /**
     * DOM: Compares the source node with the key.  If equal results are not
     * accepted, an equal comparison is reported as less than zero.
     */
    private int compareKey(SNode source, Object skey, 
        boolean returnEqualAsGreater)
    {
        int result = compareKey(source, skey);
        // Turning equal into "precedes" makes descents treat equal leads as lying before the key.
        if (!returnEqualAsGreater && (result == 0))
            result = -1;
        return result;
    }
    /**
     * DOM: (virtual) Generalized method for searching child order.
     * 
     * <p>Returns the index of the matching child, or a negative value if
     * none matches.
     */
    public int findIndex(Object skey, boolean returnEqualAsGreater, boolean returnGreaterAsEqual)
    {
        if (myBranch0 != null)
        {
            // When returnEqualAsGreater is false, an equal lead is treated as preceding the key.
            // Searches then pass over equal entries, land after them, and never report an exact
            // match.
            int result = compareKey(getLead(), skey, returnEqualAsGreater);
            if ((result <= 0) && (myBranch1 != null))
                return findIndex(skey, returnEqualAsGreater, returnGreaterAsEqual, result, 0, this);
            else if ((result == 0) || ((returnGreaterAsEqual) && (result > 0)))
                return 0;
            else if (result < 0)
            {
                // Only branch 0 exists and it precedes the key, so the insertion index is 1,
                // encoded as ~1.
                return -2;
            }
        }
        // Either the node is empty, or its lead follows the key and greater results are not
        // accepted; the insertion index is 0, encoded as ~0.
        return -1;
    }
    
    /**
     * DOM: (virtual) Generalized method for searching child order.
     * 
     * <p>Modelled after compareKey.
     */
    private int findIndex(Object skey, boolean returnEqualAsGreater, boolean returnGreaterAsEqual, 
        int lowresult, int base, STree source)
    {
        // A node is at the bottom level, with leaves as its branches, exactly when it holds at
        // most five leaves. insertBranch and removeBranch keep every non-root node at three to
        // five branches, and a root with one branch is collapsed. So any node above the bottom
        // holds at least two branches of three leaves each, six or more.
        if (myChildCount > 5)
        {
            // Descend into the last branch whose lead does not follow the key.
            STree tree;
            int result;
            
            // Comparisons go through source, the node where the search began, because compareKey
            // on a plain interior node throws; only that starting node has to define the order.
            // lowresult is branch 0's comparison, already made one level up, so branch 0 is never
            // compared twice.
            if ((myBranch2 != null) && ((result = source.compareKey(
                (tree = (STree) myBranch2).getLead(), skey, returnEqualAsGreater)) <= 0))
            {
                // base counts the leaves left of the branch being entered; at the bottom it
                // becomes the absolute index.
                base += myBranch0.getContribution() + myBranch1.getContribution();
                STree tree3;
                int result3;
                if ((myBranch3 != null) && ((result3 = source.compareKey(
                    (tree3 = (STree) myBranch3).getLead(), skey, returnEqualAsGreater)) <= 0))
                {
                    base += myBranch2.getContribution();
                    STree tree4;
                    int result4;
                    if ((myBranch4 != null) && ((result4 = source.compareKey(
                        (tree4 = (STree) myBranch4).getLead(), skey, returnEqualAsGreater)) <= 0))
                    {
                        tree = tree4;
                        result = result4;
                        base += myBranch3.getContribution();
                    }
                    else
                    {
                        tree = tree3;
                        result = result3;
                    }
                }
            }
            else if ((myBranch1 == null) || 
                ((result = source.compareKey(
                    (tree = (STree) myBranch1).getLead(), skey, returnEqualAsGreater)) > 0))
            {
                result = lowresult;
                tree = (STree) myBranch0;
            }
            else
                base += myBranch0.getContribution();
            return tree.findIndex(skey, returnEqualAsGreater, returnGreaterAsEqual, result, base, source);
        }
        int result;
        if ((myBranch2 != null) && ((result = source.compareKey(
            myBranch2, skey, returnEqualAsGreater)) <= 0))
        {
            base += myBranch0.getContribution() + myBranch1.getContribution();
            int result3;
            if ((myBranch3 != null) && ((result3 = source.compareKey(
                myBranch3, skey, returnEqualAsGreater)) <= 0))
            {
                base += myBranch2.getContribution();
                int result4;
                if ((myBranch4 != null) && ((result4 = source.compareKey(
                    myBranch4, skey, returnEqualAsGreater)) <= 0))
                {
                    result = result4;
                    base += myBranch3.getContribution();
                }
                else
                    result = result3;
            }
        }
        else if ((myBranch1 == null) || 
            ((result = source.compareKey(
                myBranch1, skey, returnEqualAsGreater)) > 0))
        {
            result = lowresult;
        }
        else
            base += myBranch0.getContribution();
        // A match returns its index. A miss returns the bitwise complement of the insertion index,
        // which is always negative. Example: a key just after leaf 3 gives ~4, which is -5.
        if (result == 0)
        {
            return base;
        }
        else if (result < 0)
        {
            // With returnGreaterAsEqual, the index just after the last leaf not following the key
            // counts as found. At the right end of the tree this equals the child count.
            if (returnGreaterAsEqual)
                return base + 1;
            else
                return ~(base + 1);
        }
        else
        {
            // The key precedes the found branch; return the encoded
            // insertion index.
            if (base != Integer.MAX_VALUE)
                return ~base;
            else
                throw new IndexOutOfBoundsException(
                    "Insertion index overflowed");
        }
    }
    
    /**
     * DOM: (virtual) Generalized method for searching child order.
     * 
     * <p>Searches the ordered children, unsharing the branches on the path
     * to the result.
     *  
     * <p>On failure, return null.
     */
    public SNode findNode(Object skey, boolean returnEqualAsGreater, boolean returnGreaterAsEqual)
    {
        SNode r = null;
        if (myBranch0 != null)
        {
            // A match on the lead itself unshares the whole leftmost path.
            int result = compareKey(getLead(), skey, returnEqualAsGreater);
            if ((result <= 0) && (myBranch1 != null))
                r = findNode(skey, returnEqualAsGreater, returnGreaterAsEqual, result, this);
            else if ((result == 0) || ((returnGreaterAsEqual) && (result > 0)))
                r = unshareLead();
        }
        return r;
    }
    
    /**
     * DOM: (virtual) Generalized method for searching child order.
     * 
     * <p>Compare with findNode, and findIndex.
     */
    private SNode findNode(Object skey, boolean returnEqualAsGreater, boolean returnGreaterAsEqual, 
        int lowresult, STree source)
    {
        // This is the same descent as findIndex, but each branch on the path is unshared, and the
        // copy stored back in its slot, before the descent enters it. The caller may modify the
        // node returned. record is the branch right of the chosen one, and newbranchnumber is the
        // chosen slot.
        if (myChildCount > 5)
        {
            // Descend into the last branch whose lead does not follow the key,
            // remembering the branch to its right.
            STree r;
            int result, newbranchnumber;
            SNode replacement, record;
            
            if ((myBranch2 != null) && ((result = source.compareKey(
                (r = (STree) myBranch2).getLead(), skey, returnEqualAsGreater)) <= 0))
            {
                STree r3;
                int result3;
                if ((myBranch3 != null) && ((result3 = source.compareKey(
                    (r3 = (STree) myBranch3).getLead(), skey, returnEqualAsGreater)) <= 0))
                {
                    STree r4;
                    int result4;
                    if ((myBranch4 != null) && ((result4 = source.compareKey(
                        (r4 = (STree) myBranch4).getLead(), skey, returnEqualAsGreater)) <= 0))
                    {
                        record = null;
                        r = r4;
                        result = result4;
                        newbranchnumber = 4;
                    }
                    else
                    {
                        r = r3;
                        record = myBranch4;
                        result = result3;
                        newbranchnumber = 3;
                    }
                }
                else
                {
                    record = myBranch3;
                    newbranchnumber = 2;
                }
            }
            else if ((myBranch1 == null) || 
                ((result = source.compareKey(
                    (r = (STree) myBranch1).getLead(), skey, returnEqualAsGreater)) > 0))
            {
                record = myBranch1;
                result = lowresult;
                newbranchnumber = 0;
                r = (STree) myBranch0;
            }
            else
            {
                record = myBranch2;
                newbranchnumber = 1;
            }
            
            // Fix reference, working towards the base.
            replacement = unshareBranch(r);
            // unshareBranch may return a different object. A slot still holding the old reference
            // would leave this node pointing at the shared branch.
            if (replacement != r)
            {
                r = (STree) replacement;
                switch (newbranchnumber)
                {
                case 0:
                    myBranch0 = replacement;
                    break;
                case 1:
                    myBranch1 = replacement;
                    break;
                case 2:
                    myBranch2 = replacement;
                    break;
                case 3:
                    myBranch3 = replacement;
                    break;
                case 4:
                    myBranch4 = replacement;
                    break;
                }
            }
            // bottom comes back null when no leaf in the chosen subtree qualifies. With
            // returnGreaterAsEqual, the first following leaf is then the lead of the branch at
            // newbranchnumber + 1.
            SNode bottom = r.findNode(skey, returnEqualAsGreater, returnGreaterAsEqual, result, source);
            
            // On failure, try the right neighbor, if any, using this node's copy
            // of the reference.
            if ((bottom == null) && (returnGreaterAsEqual) && (record != null))
            {
                // Get the pointer to the right neighbor at the current level.
                replacement = unshareBranch(record);
                if (replacement != record)
                {
                    r = (STree) replacement;
                    // record always sits one slot right of the descended branch.
                    switch (newbranchnumber + 1)
                    {
                    case 0:
                        myBranch0 = replacement;
                        break;
                    case 1:
                        myBranch1 = replacement;
                        break;
                    case 2:
                        myBranch2 = replacement;
                        break;
                    case 3:
                        myBranch3 = replacement;
                        break;
                    case 4:
                        myBranch4 = replacement;
                        break;
                    }
                }
                else
                    r = (STree) record;
                
                // Fix reference.
                bottom = r.unshareLead();
            }
            return bottom;
        }
        
        SNode node, record;
        int result;
        int branchnumber;
        if ((myBranch2 != null) && ((result = source.compareKey(
            node = myBranch2, skey, returnEqualAsGreater)) <= 0))
        {
            int result3;
            if ((myBranch3 != null) && ((result3 = source.compareKey(
                myBranch3, skey, returnEqualAsGreater)) <= 0))
            {
                int result4;
                if ((myBranch4 != null) && ((result4 = source.compareKey(
                    myBranch4, skey, returnEqualAsGreater)) <= 0))
                {
                    node = myBranch4;
                    record = null;
                    result = result4;
                    branchnumber = 4;
                }
                else
                {
                    node = myBranch3;
                    record = myBranch4;
                    result = result3;
                    branchnumber = 3;
                }
            }
            else
            {
                record = myBranch3;
                branchnumber = 2;
            }
        }
        else if ((myBranch1 == null) || 
            ((result = source.compareKey(
                node = myBranch1, skey, returnEqualAsGreater)) > 0))
        {
            record = myBranch1;
            node = myBranch0;
            branchnumber = 0;
            result = lowresult;
        }
        else
        {
            record = myBranch2;
            branchnumber = 1;
        }
        // When greater results are accepted, move on to the next branch.
        if ((returnGreaterAsEqual) && (result < 0) && (record != null))
        {
            // The next slot holds the first leaf after those not following the key. With no next
            // slot, result stays negative and null is returned, so the parent can try its own
            // right neighbor.
            node = record;
            result = 0;
            branchnumber++;
        }

        if ((result == 0))
        {
            SNode unode = unshareBranch(node);
            if (unode != node)
            {
                switch (branchnumber)
                {
                case 0:
                    myBranch0 = unode;
                    break;
                case 1:
                    myBranch1 = unode;
                    break;
                case 2:
                    myBranch2 = unode;
                    break;
                case 3:
                    myBranch3 = unode;
                    break;
                case 4:
                    myBranch4 = unode;
                    break;
                }
            }
            return unode;
        }
        else
            return null;
    }

    /**
     * DOM: (virtual) Generalized method for searching child order without
     * unsharing any branches.
     * 
     * <p>On failure, return null.
     */
    public SNode findSNode(Object skey, boolean returnEqualAsGreater, boolean returnGreaterAsEqual)
    {
        SNode r = null;
        if (myBranch0 != null)
        {
            int result = compareKey(getLead(), skey, returnEqualAsGreater);
            if ((result <= 0) && (myBranch1 != null))
                r = findSNode(skey, returnEqualAsGreater, returnGreaterAsEqual, result, this);
            else if ((result == 0) || ((returnGreaterAsEqual) && (result > 0)))
                r = getLead();
        }
        return r;
    }

    /**
     * DOM: (virtual) Generalized method for searching child order.
     * 
     * <p>Compare with findNode.
     */
    private SNode findSNode(Object skey, boolean returnEqualAsGreater, boolean returnGreaterAsEqual, 
        int lowresult, STree source)
    {
        // This is the read-only twin of findNode: nothing on the path is unshared or written back.
        if (myChildCount > 5)
        {
            // Descend into the last branch whose lead does not follow the key,
            // remembering the branch to its right.
            STree tree;
            int result;
            SNode next;
            
            if ((myBranch2 != null) && ((result = source.compareKey(
                (tree = (STree) myBranch2).getLead(), skey, returnEqualAsGreater)) <= 0))
            {
                STree tree3;
                int result3;
                if ((myBranch3 != null) && ((result3 = source.compareKey(
                    (tree3 = (STree) myBranch3).getLead(), skey, returnEqualAsGreater)) <= 0))
                {
                    STree tree4;
                    int result4;
                    if ((myBranch4 != null) && ((result4 = source.compareKey(
                        (tree4 = (STree) myBranch4).getLead(), skey, returnEqualAsGreater)) <= 0))
                    {
                        next = null;
                        tree = tree4;
                        result = result4;
                    }
                    else
                    {
                        tree = tree3;
                        next = myBranch4;
                        result = result3;
                    }
                }
                else
                    next = myBranch3;
            }
            else if ((myBranch1 == null) || 
                ((result = source.compareKey(
                    (tree = (STree) myBranch1).getLead(), skey, returnEqualAsGreater)) > 0))
            {
                next = myBranch1;
                tree = (STree) myBranch0;
                result = lowresult;
            }
            else
                next = myBranch2;
            
            SNode bottom = tree.findSNode(skey, returnEqualAsGreater, returnGreaterAsEqual, result, source);
            
            // On failure, take the lead of the right neighbor, if any.
            if ((bottom == null) && (returnGreaterAsEqual) && (next != null))
                bottom = ((STree) next).getLead();
            return bottom;
        }
        
        SNode node, next;
        int result;
        if ((myBranch2 != null) && ((result = source.compareKey(
            node = myBranch2, skey, returnEqualAsGreater)) <= 0))
        {
            int result3;
            if ((myBranch3 != null) && ((result3 = source.compareKey(
                myBranch3, skey, returnEqualAsGreater)) <= 0))
            {
                int result4;
                if ((myBranch4 != null) && ((result4 = source.compareKey(
                    myBranch4, skey, returnEqualAsGreater)) <= 0))
                {
                    node = myBranch4;
                    next = null;
                    result = result4;
                }
                else
                {
                    node = myBranch3;
                    next = myBranch4;
                    result = result3;
                }
            }
            else
                next = myBranch3;
        }
        else if ((myBranch1 == null) || 
            ((result = source.compareKey(
                node = myBranch1, skey, returnEqualAsGreater)) > 0))
        {
            node = myBranch0;
            next = myBranch1;
            result = lowresult;
        }
        else
            next = myBranch2;
        
        if (result == 0)
            return node;
        if ((returnGreaterAsEqual) && (result < 0))
            return next;
        return null;
    }

    /**
     * <b>DOM:</b> Returns the attributes of this node.
     * 
     * <p>Interior nodes have no attributes.
     * 
     * @return Always null.
     */
    public NamedNodeMap getAttributes() { return null; }

    /**
     * Access to branch by branch number.
     */
    private SNode getBranch(int branchNumber)
    {
        switch (branchNumber)
        {
        case 0:
            return myBranch0;
        case 1:
            return myBranch1;
        case 2:
            return myBranch2;
        case 3:
            return myBranch3;
        case 4:
            return myBranch4;
        }
        // This returns null for empty slots and for numbers outside 0..4.
        return null;
    }
    
    /**
     * Get the index within this tree corresponding to the start of a branch.
     */
    private int getBranchIndex(int branchNumber)
    {
        // The case labels fall through on purpose, adding the sizes of all branches left of the
        // given one. Example: branches of 3, 4 and 3 leaves give index 7 for branch 2. At the
        // bottom each branch is one leaf, so the index equals the branch number.
        int result = 0;
        if (myChildCount > 5)
            switch (branchNumber)
            {
            case 4:
                result += ((STree) myBranch3).myChildCount;
            case 3:
                result += ((STree) myBranch2).myChildCount;
            case 2:
                result += ((STree) myBranch1).myChildCount;
            case 1:
                result += ((STree) myBranch0).myChildCount;
            default:
            }
        else
            result = branchNumber;
        return result;
    }
    
    /**
     * Get the index within this tree corresponding to the start of a branch.
     */
    int getBranchIndex(SNode branch)
    {
        return getBranchIndex(getBranchNumber(branch));
    }
    
    /**
     * Access branch index corresponding to the SNode at a given child index.
     */
    private int getBranchNumber(int index)
    {
        int middle;
        
        // middle is the last index covered by branches 0 and 1; without branch 2, every index lies
        // in one of those. Example: for branch sizes 3, 4, 3 and 5, middle is 6. Index 8 is at
        // most 6 + 3 = 9 and maps to branch 2; index 10 maps to branch 3.
        if (myBranch2 != null)
            middle = myBranch0.getContribution() + myBranch1.getContribution() - 1;
        else
            middle = Integer.MAX_VALUE;
        
        if (index <= middle)
        {
            if ((myBranch1 == null) || (index < myBranch0.getContribution()))
                return 0;
            else
                return 1;
        }
        else
        {
            if ((myBranch3 != null) && (index > (middle += myBranch2.getContribution())))
            {
                if ((myBranch4 != null) && (index > (middle + myBranch3.getContribution())))
                    return 4;
                else
                    return 3;
            }
            else
                return 2;
        }
    }

    /**
     * Access branch index corresponding to a given branch referece.
     */
    private int getBranchNumber(SNode branch)
    {
        // Branches are matched by identity, so the argument must be the very object held in a
        // slot.
        if (myBranch0 == branch)
            return 0;
        if (myBranch1 == branch)
            return 1;
        if (myBranch2 == branch)
            return 2;
        if (myBranch3 == branch)
            return 3;
        if (myBranch4 == branch)
            return 4;
        throw new DOMException((short) 3, 
            "Node not branch of parent");
    }
        
    /**
     * Access to branch SNode by branch number.
     */
    private SNode getBranchSNode(int branchNumber)
    {
        // This returns the shared node in the slot, or null for an empty slot or a number outside
        // 0..4.
        switch (branchNumber)
        {
        case 0:
            if (myBranch0 != null)
                return myBranch0.getSNode();
            break;
        case 1:
            if (myBranch1 != null)
                return myBranch1.getSNode();
            break;
        case 2:
            if (myBranch2 != null)
                return myBranch2.getSNode();
            break;
        case 3:
            if (myBranch3 != null)
                return myBranch3.getSNode();
            break;
        case 4:
            if (myBranch4 != null)
                return myBranch4.getSNode();
            break;
        }
        return null;
    }
        
    /**
     * <b>Independent:</b> Returns the number of child SNodes of this 
     * interior node.
     * 
     * @return The number of child nodes.
     */
    int getChildCount()
    {
        return myChildCount;
    }
    
    /**
     * <b>DOM:</b> Returns a <code>NodeList</code> that contains all 
     * children of this <code>Node</code>.
     * The content of the returned <code>NodeList</code> is "live" 
     * in the sense that changes to the children of the node 
     * are immediately reflected in the nodes returned by 
     * the <code>NodeList</code> accessors.
     * 
     * @return A live list of the children of this node.
     */
    public NodeList getChildNodes()
    {
        return new NodeList()
        {
            public int getLength() { return myChildCount; }
            public Node item(int index) 
            {
                // Out-of-range indices give null, as DOM NodeList.item requires, rather than the
                // exception getNodeAt throws.
                if ((index < 0) || (index >= myChildCount))
                    return null;
                // Item access unshares the path to the child.
                return (Node) getNodeAt(index);
            }
        };
    }
    
    /**
     * <b>Independent:</b> Returns a list that contains 
     * all child SNodes of this node.
     * 
     * <p>The returned list is "live" in the sense that changes to the
     * children of the node are immediately reflected in its accessors.
     * 
     * @return A list of this interior node's child SNodes.
     */
    public SNodeList getChildSNodes()
    {
        return new SNodeList()
        {
            public int getLength() { return myChildCount; }
            public com.bellenix.dom.SNode item(int index) 
            {
                if ((index < 0) || (index >= myChildCount))
                    return null;
                // Access through this list leaves shared branches in place.
                return getSNodeAt(index);
            }
        };
    }
    
    /**
     * Access degree of branch.
     */
    int getContribution()
    {
        return myChildCount;
    }
    
    /**
     * <b>Independent:</b> Retrieves the depth of this subtree.
     */
    public int getDepth()
    {
        // All leaves are at the same depth, so only the leftmost path is followed.
        if (myChildCount <= 5)
            return 1;
        return ((STree) myBranch0).getDepth() + 1;
    }
    
    /**
     * <b>DOM:</b> Returns the first child of this node. If there is no such 
     * node, this returns <code>null</code>.
     * 
     * @return The first child of this node.
     * If there is no such node, this returns null.
     */
    public Node getFirstChild()
    {
        if (myChildCount > 0)
            return (Node) getNodeAt(0);
        return null;
    }

    /**
     * <b>DOM:</b> Returns the last child of this node. If there is no such 
     * node, this returns <code>null</code>.
     * 
     * @return The last child of this node. If there is no such node, this 
     * returns null.
     */
    public Node getLastChild()
    {
        if (myChildCount > 0)
            return (Node) getNodeAt(myChildCount - 1);
        return null;
    }
    
    /**
     * Get the leading SNode.  This node appears first in the traversal order.
     */
    private SNode getLead()
    {
        SNode result = myBranch0;
        STree cursor = this;
        // All leaves sit at the same depth, so following branch 0 down to a bottom-level node
        // reaches the first leaf.
        while (cursor.myChildCount > 5)
        {
            cursor = (STree) result;
            result = cursor.myBranch0;
        }
        return result;
    }

    /**
     * DOM: (virtual) Returns the branch following the given branch, unsharing
     * it in place, or null if the given branch is the last one.
     */
    SNode getNextBranchNode(SNode outside)
    {
        SNode result; 
        if (myBranch0 == outside)
        {
            // The returned neighbor is unshared and stored back, so callers can modify it in
            // place.
            result = (myBranch1 != null) ? (myBranch1 = unshareBranch(myBranch1)): null;
        }
        else if (myBranch1 == outside)
        {
            result = (myBranch2 != null) ? (myBranch2 = unshareBranch(myBranch2)): null;
        }
        else if (myBranch2 == outside)
        {
            result = (myBranch3 != null) ? (myBranch3 = unshareBranch(myBranch3)): null;
        }
        else if (myBranch3 == outside)
        {
            result = (myBranch4 != null) ? (myBranch4 = unshareBranch(myBranch4)): null;
        }
        else if (myBranch4 != outside)
        {
            // Reaching here means outside is in no slot.
            throw new DOMException((short) 3, 
                "Node not branch of parent");
        }
        else
            // myBranch4 == outside.
            result = null;
        return result;
    } 
    
    /**
     * Private shared implementation of getNextDifference for a source
     * depth not less than the target depth.
     */
    private int getNextDifference(int sindex, int sdepth, STree target, int tindex, int tdepth)
    {
        // Handle the easy cases first
        if ((this == target) && (sindex == tindex))
            return -1;
        // This requires sdepth >= tdepth; the public method swaps the roles otherwise. Shared
        // subtrees are compared by identity, so equal branches are skipped without visiting their
        // leaves.
        if (sdepth > tdepth)
        {
            // Locate the first tree index in the current subtree.
            int branchNumber, branchIndex, difference;
            // Only the source is deeper, so it descends alone. Each of its branches is compared
            // against the target at the matching offset, and a result relative to a branch becomes
            // an index here by adding branchIndex.
            branchNumber = getBranchNumber(sindex);
            STree nsource = (STree) getBranchSNode(branchNumber);
            branchIndex = getBranchIndex(branchNumber);
            do
            {
                difference = nsource.getNextDifference(
                    sindex - branchIndex, sdepth - 1,
                    target, tindex, tdepth);
                // Proceed to next branch, or return an indicative result.
                branchNumber++;
                if (branchNumber == 5)
                    break;
                nsource = (STree) getBranchSNode(branchNumber);
                if (nsource == null)
                    break;
                int nextBranchIndex = getBranchIndex(branchNumber);
                int difference2 = nextBranchIndex - branchIndex;
                if (difference == -1)
                    return branchIndex + difference2; 
                if (difference < difference2)
                    return branchIndex + difference;

                // Set up the positions for the next branch.
                difference = difference2 - sindex + branchIndex;
                // Both indices move to the start of the next source branch by the same step, so
                // they stay aligned.
                sindex += difference;
                tindex += difference;
                branchIndex += difference2;
            }
            while (true);
            if (difference == -1)
                return -1;
            return branchIndex + difference;
        }
        else if (myChildCount <= 5)
        {
            // Locate the branch corresponding to each tree index.
            // Move to the right branches and branch indices.
            int sourceBranchNumber, targetBranchNumber;
            SNode branch1, branch2;
            int branchIndex1, branchIndex2;
            sourceBranchNumber = getBranchNumber(sindex);
            targetBranchNumber = target.getBranchNumber(tindex);
            branch1 = getBranchSNode(sourceBranchNumber);
            branch2 = target.getBranchSNode(targetBranchNumber);
            branchIndex1 = getBranchIndex(sourceBranchNumber);
            if (branchIndex1 < sindex)
            {
                if (++sourceBranchNumber < 5)
                    branch1 = getBranchSNode(sourceBranchNumber);
                else
                    branch1 = null;
                if (branch1 != null)
                    branchIndex1 = getBranchIndex(sourceBranchNumber);
            }
            branchIndex2 = target.getBranchIndex(targetBranchNumber);
            if (branchIndex2 < tindex)
            {
                if (++targetBranchNumber < 5)
                    branch2 = target.getBranchSNode(targetBranchNumber);
                else
                    branch2 = null;
                if (branch2 != null)
                    branchIndex2 = target.getBranchIndex(targetBranchNumber);
            }
            do
            {
                // At the bottom, branches are leaves compared by identity. If the source runs out
                // first, the target position is translated to source indices. Example: sindex 0,
                // tindex 2 and an extra target leaf at 4 give source index 2.
                if (branch1 != branch2)
                {
                    if (branch1 != null)
                        return branchIndex1;
                    else
                        return branchIndex2 + sindex - tindex;
                }
                if (branch1 == null)
                    return -1;
                // We know the entries are identical.  They may, however,
                // differ in skipped indices, so in that case we return the
                // current index.
                if ((branchIndex1 - sindex) != (branchIndex2 - tindex))
                    return branchIndex1;
                // At this point, the entries are identical and have no
                // skipped indices.   Proceed to next branch.
                sourceBranchNumber++;
                targetBranchNumber++;
                if (sourceBranchNumber < 5)
                    branch1 = getBranchSNode(sourceBranchNumber);
                else
                    branch1 = null;
                if (targetBranchNumber < 5)
                    branch2 = target.getBranchSNode(targetBranchNumber);
                else
                    branch2 = null;
                if (branch1 != null)
                    branchIndex1 = getBranchIndex(sourceBranchNumber);
                if (branch2 != null)
                    branchIndex2 = target.getBranchIndex(targetBranchNumber);
            }
            while (true);
        }
        else
        {
            // Locate the branch corresponding to each tree index, then compare
            // the branches pairwise, advancing whichever side reaches the
            // start of its next branch.
            int sourceBranchNumber, targetBranchNumber;
            STree branch1, branch2, nbranch1, nbranch2;
            sourceBranchNumber = getBranchNumber(sindex);
            targetBranchNumber = target.getBranchNumber(tindex);
            branch1 = (STree) getBranchSNode(sourceBranchNumber);
            branch2 = (STree) target.getBranchSNode(targetBranchNumber);
            int branchIndex1, branchIndex2, nbranchIndex1, nbranchIndex2;
            branchIndex1 = getBranchIndex(sourceBranchNumber);
            branchIndex2 = target.getBranchIndex(targetBranchNumber);
            if (++sourceBranchNumber < 5)
                nbranch1 = (STree) getBranchSNode(sourceBranchNumber);
            else
                nbranch1 = null;
            if (++targetBranchNumber < 5)
                nbranch2 = (STree) target.getBranchSNode(targetBranchNumber);
            else
                nbranch2 = null;
            nbranchIndex1 = 0;
            nbranchIndex2 = 0;
            if (nbranch1 != null)
                nbranchIndex1 = getBranchIndex(sourceBranchNumber);
            if (nbranch2 != null)
                nbranchIndex2 = target.getBranchIndex(targetBranchNumber);
            do
            {
                int difference;
                // The result is relative to branch1. It becomes absolute by adding branchIndex1,
                // and tindex moves by the same step.
                difference = branch1.getNextDifference(
                    sindex - branchIndex1, sdepth - 1,
                    branch2, tindex - branchIndex2, tdepth - 1);
                if (difference == -1)
                {
                    if (nbranch1 == null)
                    {
                        if (nbranch2 == null)
                            return -1;
                        return nbranchIndex2 + sindex - tindex;
                    }
                    else if (nbranch2 == null)
                        return nbranchIndex1;
                    sindex = nbranchIndex1;
                    tindex = nbranchIndex2;
                }
                else
                {
                    // This mimics the behavior of getNextDifference above.
                    tindex += branchIndex1 + difference - sindex;
                    sindex = branchIndex1 + difference;
                }

                boolean done = false;
                
                if ((nbranch1 != null) && (nbranchIndex1 == sindex))
                {
                    branchIndex1 = nbranchIndex1;
                    branch1 = nbranch1;
                    if (++sourceBranchNumber < 5)
                        nbranch1 = (STree) getBranchSNode(sourceBranchNumber);
                    else
                        nbranch1 = null;
                    if (nbranch1 != null)
                        nbranchIndex1 = getBranchIndex(sourceBranchNumber);
                    done = true;
                }

                if ((nbranch2 != null) && (nbranchIndex2 == tindex))
                {
                    branchIndex2 = nbranchIndex2;
                    branch2 = nbranch2;
                    if (++targetBranchNumber < 5)
                        nbranch2 = (STree) target.getBranchSNode(targetBranchNumber);
                    else
                        nbranch2 = null;
                    if (nbranch2 != null)
                        nbranchIndex2 = target.getBranchIndex(targetBranchNumber);
                    done = true;
                }
                
                // If neither side reached the start of its next branch, the difference lies inside
                // the current branches, so sindex is that difference.
                if (!done)
                    return sindex;
            }
            while (true);
        }
    }
    
    /**
     * DOM: (virtual) Generalized method for retrieval of the next difference in 
     * child order.
     * 
     * <p>Retrieves the next source index at which a difference is detected
     * between this node and a target node, starting at the given source and
     * target indices.
     * 
     * <p>The routine returns -1 to indicate no difference.
     */
    public int getNextDifference(int sindex, STree target, int tindex)
    {
        // Test for the easy case
        if ((this == target) && (sindex == tindex))
            return -1;
        
        int sdepth = getDepth();
        int tdepth = target.getDepth();
        if (sdepth >= tdepth)
        {
            return getNextDifference(sindex, sdepth, target, tindex, tdepth);
        }
        else
        {
            // The target is deeper, so the search runs from its side and the result is translated
            // back. Example: tindex 2, sindex 0 and a target difference at 5 give source index 3.
            int difference = 
                target.getNextDifference(tindex, tdepth, this, sindex, sdepth);
            // -1, meaning no difference, passes through unchanged.
            if (difference < 0)
                return difference;
            return difference + sindex - tindex;
        }
    }
    
    /**
     * Access child by index, unsharing the branches along the path.
     */
    public SNode getNodeAt(int pos)
    {
        // Bounds are checked once. The descent assumes the count in every node on the path is
        // accurate.
        if ((pos < 0) || (pos >= myChildCount))
            throw new IndexOutOfBoundsException("Invalid index.");

        STree cursor = this;
        while (true)
        {
            if (cursor.myChildCount <= 5)
            {
                // At the bottom each slot holds one leaf, so pos is the slot number.
                switch (pos)
                {
                case 0:
                    return cursor.myBranch0 = cursor.unshareBranch(cursor.myBranch0);
                case 1:
                    return cursor.myBranch1 = cursor.unshareBranch(cursor.myBranch1);
                case 2:
                    return cursor.myBranch2 = cursor.unshareBranch(cursor.myBranch2);
                case 3:
                    return cursor.myBranch3 = cursor.unshareBranch(cursor.myBranch3);
                case 4:
                    return cursor.myBranch4 = cursor.unshareBranch(cursor.myBranch4);
                default:
                    throw new IllegalArgumentException("Invalid indexing: " + pos);
                }
            }
            
            // Descend into the branch containing the index.
            STree newcursor;
            int count, limit;
            // Branch sizes are summed until one covers pos. Each step unshares the chosen branch
            // and stores it back, because the caller may change the leaf returned.
            count = (newcursor = (STree) cursor.myBranch0).myChildCount;
            limit = count;
            if (pos < limit)
            {
                cursor.myBranch0 = newcursor = (STree) cursor.unshareBranch(newcursor);
                cursor = newcursor;
            }
            else
            {
                count = (newcursor = (STree) cursor.myBranch1).myChildCount;
                limit += count;
                if (pos < limit)
                {
                    cursor.myBranch1 = newcursor = (STree) cursor.unshareBranch(newcursor);
                    cursor = newcursor;
                }
                else
                {
                    count = (newcursor = (STree) cursor.myBranch2).myChildCount;
                    limit += count;
                    if (pos < limit)
                    {
                        cursor.myBranch2 = newcursor = (STree) cursor.unshareBranch(newcursor);
                        cursor = newcursor;
                    }
                    else
                    {
                        count = (newcursor = (STree) cursor.myBranch3).myChildCount;
                        limit += count;
                        if (pos < limit)
                        {
                            cursor.myBranch3 = newcursor = (STree) cursor.unshareBranch(newcursor);
                            cursor = newcursor;
                        }
                        else
                        {
                            // For the last branch, count is set to zero, so pos drops by the
                            // combined size of the four branches before it.
                            count = 0;
                            cursor.myBranch4 = newcursor = (STree) cursor.unshareBranch(cursor.myBranch4);
                            cursor = newcursor;
                        }
                    }
                }
            }            
            // This subtracts the leaves left of the chosen branch. Example: with branches of 3, 4
            // and 3 leaves and pos 8, branch 2 is chosen with limit 10 and count 3, so pos becomes
            // 1.
            pos -= limit - count;
        }
    }
    
    /**
     * <b>DOM:</b> An enumerated type that describes the type of this SNode.
     * 
     * @see org.w3c.dom.Node
     */
    public short getNodeType()
    {
        return -99;
    }
    
    /**
     * <b>DOM:</b> Returns the value of this node.
     * 
     * <p>For interior nodes, null by default.
     * 
     * @return  Nodes with no value or null.
     * 
     * @see org.w3c.dom.Node
     */
    public String getNodeValue()
    {
        return null;
    }

    /**
     * DOM: (virtual) Returns the branch preceding the given branch, unsharing
     * it in place, or null if the given branch is the first one.
     */
    SNode getPreviousBranchNode(SNode outside)
    {
        SNode result; 
        if (myBranch0 == outside)
        {
            result = null;
        }
        else if (myBranch1 == outside)
        {
            result = myBranch0 = unshareBranch(myBranch0);
        }
        else if (myBranch2 == outside)
        {
            result = myBranch1 = unshareBranch(myBranch1);
        }
        else if (myBranch3 == outside)
        {
            result = myBranch2 = unshareBranch(myBranch2);
        }
        else if (myBranch4 == outside)
        {
            result = myBranch3 = unshareBranch(myBranch3);
        }
        else
            throw new DOMException((short) 3, 
                "Node not branch of parent");
        return result;
    } 

    /**
     * <b>Independent:</b> Returns the attributes of this node.
     * 
     * @return Always null for interior nodes.
     */
    public NamedSNodeMap getSAttributes()
    {
        return null;
    }
    
    /**
     * <b>Independent:</b> Combines the hash codes of the shared nodes of all
     * branches into the given hash code, each rotated by the number of
     * preceding children, and looks up the shared node in the registry.
     * 
     * @param hashcode The hash code to combine with.
     * @param registry The registry of shared nodes.
     * 
     * @return The shared node.
     */
    protected SNode getSNode(int hashcode, final Registry registry)
    {
        if (myBranch0 != null)
        {
            int unrotatedhash;
            // Each branch's shared-node hash is rotated left by the number of leaves before it, so
            // the same subtrees in another order give a different hash. Example: branch sizes 3
            // and 4 rotate branch 1 by 3 and branch 2 by 7.
            unrotatedhash = myBranch0.getSNode().hashCode();
            hashcode ^= unrotatedhash;
            // Rotations are kept in 0..31; 40 preceding leaves rotate by 8.
            int rotation = myBranch0.getContribution() & 0x1f;
            if (myBranch1 != null)
            {
                unrotatedhash = myBranch1.getSNode().hashCode();
                if (rotation != 0)
                    // Rotate left by the number of preceding children.
                    unrotatedhash = 
                        (unrotatedhash << rotation) | (unrotatedhash >>> (32-rotation));
                hashcode ^= unrotatedhash;
                rotation = (rotation + myBranch1.getContribution()) & 0x1f;
                if (myBranch2 != null)
                {
                    unrotatedhash = myBranch2.getSNode().hashCode();
                    if (rotation != 0)
                        // Rotate left by the number of preceding children.
                        unrotatedhash = 
                            (unrotatedhash << rotation) | (unrotatedhash >>> (32-rotation));
                    hashcode ^= unrotatedhash;
                    rotation = (rotation + myBranch2.getContribution()) & 0x1f;
                    if (myBranch3 != null)
                    {
                        unrotatedhash = myBranch3.getSNode().hashCode();
                        if (rotation != 0)
                            // Rotate left by the number of preceding children.
                            unrotatedhash = 
                                (unrotatedhash << rotation) | (unrotatedhash >>> (32-rotation));
                        hashcode ^= unrotatedhash;
                        rotation = (rotation + myBranch3.getContribution()) & 0x1f;
                        if (myBranch4 != null)
                        {
                            unrotatedhash = myBranch4.getSNode().hashCode();
                            if (rotation != 0)
                                // Rotate left by the number of preceding children.
                                unrotatedhash = 
                                    (unrotatedhash << rotation) | (unrotatedhash >>> (32-rotation));
                            hashcode ^= unrotatedhash;
                        }
                    }
                }
            }
        }
        // The combined hash and the registry go to the superclass lookup.
        return super.getSNode(hashcode, registry);
    }

    /**
     * <b>Independent:</b> Access child by index without unsharing.
     */
    public SNode getSNodeAt(int pos)
    {
        if ((pos < 0) || (pos >= myChildCount))
            throw new IndexOutOfBoundsException("Invalid index.");

        // Same descent as getNodeAt, but shared branches are left in place.
        STree cursor = this;
        while (true)
        {
            if (cursor.myChildCount <= 5)
            {
                switch (pos)
                {
                case 0:
                    return cursor.myBranch0;
                case 1:
                    return cursor.myBranch1;
                case 2:
                    return cursor.myBranch2;
                case 3:
                    return cursor.myBranch3;
                case 4:
                    return cursor.myBranch4;
                default:
                    throw new IllegalArgumentException("Invalid indexing: " + pos);
                }
            }
            
            // Descend into the branch containing the index.
            STree newcursor;
            int count, limit;
            count = (newcursor = (STree) cursor.myBranch0).myChildCount;
            limit = count;
            if (pos < limit)
            {
                cursor = newcursor;
            }
            else
            {
                count = (newcursor = (STree) cursor.myBranch1).myChildCount;
                limit += count;
                if (pos < limit)
                {
                    cursor = newcursor;
                }
                else
                {
                    count = (newcursor = (STree) cursor.myBranch2).myChildCount;
                    limit += count;
                    if (pos < limit)
                    {
                        cursor = newcursor;
                    }
                    else
                    {
                        count = (newcursor = (STree) cursor.myBranch3).myChildCount;
                        limit += count;
                        if (pos < limit)
                        {
                            cursor = newcursor;
                        }
                        else
                        {
                            count = 0;
                            cursor = (newcursor = (STree) cursor.myBranch4);
                        }
                    }
                }
            }
            pos -= limit - count;
        }
    }
    
    /**
     * <b>DOM:</b> Returns whether this node has any children.
     * 
     * @return Whether this node has any children.
     */
    public boolean hasChildNodes()
    {
        return myChildCount > 0;
    }
    
    /**
     * DOM: (virtual) Generalized method for insertion into child order.
     * 
     * <p>Mutation events are dispatched when the owner document has listeners.
     */
    void insertBefore(SNode newChild, SNode refChild, boolean isElement)
    {
        // Test for correctness on refChild.
        if ((refChild != null) && (refChild.getParentNode(isElement) != this))
            throw new DOMException((short) 8, 
                "Node not child of specified parent");

        // Cancel any conflicting parent links.
        STree otherParent = newChild.getParentNode(isElement);
        if (otherParent != null)
        {
            // If newChild is already a child here and is either refChild itself or already
            // directly before it (or last, when appending), the call changes nothing. Example:
            // newChild at index 3 with refChild at index 4. Otherwise it is removed first, because
            // its removal shifts the indices the insertion relies on.
            if ((otherParent != this) ||
                ((newChild != refChild) && ((refChild != null) ? 
                    (refChild.getIndex() != (newChild.getIndex() + 1)): 
                    (myChildCount != (newChild.getIndex() + 1)))))
            {
                // Removing now because from the parent's point of view,
                // the index is about to change.
                otherParent.removeChild(newChild, isElement);
            }
            else
                // Has no effect.
                return;
        }
        
        // Add to children list.
        if (newChild.getNodeType() == Node.DOCUMENT_FRAGMENT_NODE)
        {
            // Insert the children of the fragment one by one.
            STree fragment = (STree) newChild;
            // The loop ends only because each insertion detaches that child from the fragment.
            // Index 0 then always holds the next child, and the children keep their order.
            while (newChild.hasChildNodes())
            {
                insertBefore(fragment.getNodeAt(0), 
                    refChild, isElement);
            }
            return;
        }

        STree cursor;
        int insertIndex;
        if (refChild == null)
        {
            // Appending descends the rightmost filled branch, unsharing each node on the way
            // because it is about to change. At the bottom, the slot after the last one is the
            // insertion point.
            cursor = this;
            while (cursor.myChildCount > 5)
            {
                // Descend along the rightmost branch.
                if (cursor.myBranch3 == null)
                {
                    if (cursor.myBranch2 == null)
                        cursor = (STree) (cursor.myBranch1 = 
                            cursor.unshareBranch(cursor.myBranch1));
                    else
                        cursor = (STree) (cursor.myBranch2 = 
                            cursor.unshareBranch(cursor.myBranch2));
                }
                else if (cursor.myBranch4 == null)
                    cursor = (STree) (cursor.myBranch3 = 
                        cursor.unshareBranch(cursor.myBranch3));
                else
                    cursor = (STree) (cursor.myBranch4 = 
                        cursor.unshareBranch(cursor.myBranch4));
            }
            insertIndex = cursor.myChildCount;
        }
        else
        {
            // Insert into parent.
            cursor = refChild.getTree(isElement);
            // The new branch goes into refChild's own bottom-level node at refChild's slot,
            // pushing refChild right. That node may lie several levels below this.
            insertIndex = cursor.getBranchNumber(refChild);
        }
        cursor.insertBranch(newChild, insertIndex);

        // A Document is its own owner.
        Document d;
        if (this instanceof Document)
            d = (Document) this;
        else
            d = (Document) getOwnerDocument();
        // Event objects are built only when the document has listeners.
        if ((d != null) && (d.getTotalListenerCount() > 0))
        {
            if (newChild instanceof Attr)
            {
                org.w3c.dom.Element ownerElement = ((Attr) newChild).getElement();
                if (ownerElement != null)
                    newChild.dispatchEvent(
                        new MutationEvent("DOMNodeInserted", 
                        true, false, (org.w3c.dom.Element) ownerElement, 
                        null, null, null));
                getParentNode(false).dispatchEvent(
                    new MutationEvent("DOMAttrModified", 
                    true, false, 
                    null, null, 
                    ((org.w3c.dom.Attr) newChild).getValue(), 
                    ((org.w3c.dom.Attr) newChild).getName()));
                getParentNode(false).dispatchEvent(
                    new MutationEvent("DOMSubtreeModified", 
                    true, false, 
                    null, null, null, null));
            }
            else if (this instanceof Node)
            {
                newChild.dispatchEvent(
                    new MutationEvent("DOMNodeInserted", 
                    true, false, 
                    (Node) this, 
                    null, null, null));
                dispatchEvent(
                    new MutationEvent("DOMSubtreeModified", 
                    true, false, 
                    null, null, null, null));
            }
        }
    }
    
    /**
     * <b>DOM:</b> Inserts the node <code>newChild</code> before the 
     * existing child node <code>refChild</code>. If <code>refChild</code> 
     * is <code>null</code>, insert <code>newChild</code> at the end of the 
     * list of children.
     * 
     * <p>If <code>newChild</code> is a <code>DocumentFragment</code> object, 
     * all of its children are inserted, in the same order, before 
     * <code>refChild</code>. If the <code>newChild</code> is already in the 
     * tree, it is first removed.
     * 
     * @param newChild The node to insert.
     * 
     * @param refChild The reference node, i.e., the node before which the new 
     * node must be inserted.
     * 
     * @return The node inserted.
     * 
     * @exception DOMException <code>refChild</code> is not a child of 
     * this node.
     */
    public Node insertBefore(Node newChild, Node refChild)
    {
        insertBefore((SNode) newChild, (SNode) refChild, true);
        return newChild;
    }
    
    /**
     * Inserts a branch at the given branch number, keeping the tree balanced.
     */
    void insertBranch(SNode newChild, int insertIndex)
    {
        // pollute() is called on every node whose branches are about to change, here and on
        // neighbors below.
        pollute();
        int count = newChild.getContribution();
        
        if (isRoot())
        {
            // The root keeps its identity, so a full root moves its five branches into a new child
            // and the tree grows a level. The root count stays the same, and the recursive call
            // then splits that child.
            if (myBranch4 != null)
            {
                // The root is full: move all branches into a new subtree
                // and insert there.
                STree c = new Tree(getOwnerDocument());
                c.myChildCount = myChildCount;
                c.myBranch0 = myBranch0;
                c.myBranch1 = myBranch1;
                c.myBranch2 = myBranch2;
                c.myBranch3 = myBranch3;
                c.myBranch4 = myBranch4;
                myBranch0.setTree(c);
                myBranch1.setTree(c);
                myBranch2.setTree(c);
                myBranch3.setTree(c);
                myBranch4.setTree(c);
                myBranch0 = c;
                myBranch1 = null;
                myBranch2 = null;
                myBranch3 = null;
                myBranch4 = null;
                c.setTree(this);
                c.insertBranch(newChild, insertIndex);
                return;
            }
            else
            {
                newChild.setTree(this);
                myChildCount += count;
            }
        }
        else
        {
            // Propagate the new count up to the root.
            STree cursor = this;
            // Counts are raised up to the root before any rebalancing; later moves between
            // siblings adjust only the nodes involved.
            myChildCount += count;
            newChild.setTree(this);
            do
            {
                cursor = cursor.getTree(false);
                cursor.myChildCount += count;
            } while (!cursor.isRoot());

            // A full node here means six branches with the new one. The first choice is to hand
            // branch 0 to a left neighbor with a free slot. Neighbors keep at least three
            // branches, so the free slot is 3 or 4.
            if (myBranch4 != null)
            {
                // Propagate to left neighbor if neighbor has space.
                cursor = getTree(false);
                int parentNumber = cursor.getBranchNumber(this);
                if (parentNumber > 0)
                {
                    STree neighbor = (STree) cursor.getBranch(parentNumber - 1);
                    if (neighbor.myBranch4 == null)
                    {
                        // Propagate the left-extreme branch to the left neighbor.
                        neighbor = (STree) cursor.getPreviousBranchNode(this);
                        neighbor.pollute();
                        // When inserting at slot 0, the new child is what goes to the neighbor,
                        // and the old branch 0 becomes the pending insertion at slot 0. Otherwise
                        // every slot shifts left, so insertIndex drops by one.
                        if (insertIndex == 0)
                        {
                            SNode old = myBranch0;
                            myBranch0 = newChild;
                            newChild = old;
                        }
                        else
                            insertIndex--;
                        if (neighbor.myBranch3 == null)
                            neighbor.myBranch3 = myBranch0;
                        else
                            neighbor.myBranch4 = myBranch0;
                        // Both nodes share a parent, so only their own counts change.
                        neighbor.myChildCount += myBranch0.getContribution();
                        myChildCount -= myBranch0.getContribution();
                        myBranch0.setTree(neighbor);
                        myBranch0 = myBranch1;
                        myBranch1 = myBranch2;
                        myBranch2 = myBranch3;
                        myBranch3 = myBranch4;
                        myBranch4 = null;
                    }
                }
                if (myBranch4 != null)
                {
                    // Insert a new right sibling in the parent, then move
                    // branches 2-4 into it.
                    STree sibling = new Tree(getOwnerDocument());
                    // The empty sibling is inserted first so that no counts move. The parent may
                    // split in turn, which can leave the sibling under a different parent.
                    cursor.insertBranch(sibling, parentNumber + 1);
                    
                    // The case labels fall through. For slots 3 to 5, the new child is placed
                    // among branches 2 to 4, and the displaced branch 2 becomes the pending
                    // insertion at slot 2. Example: insertIndex 5 leaves slots 2 to 4 as old 3,
                    // old 4, new, with old 2 pending. In every case this node ends with three
                    // branches and the sibling with three.
                    switch (insertIndex)
                    {
                    case 5:
                    {
                        SNode old = myBranch4;
                        myBranch4 = newChild;
                        newChild = old;
                        insertIndex--;
                    }
                    case 4:
                    {
                        SNode old = myBranch3;
                        myBranch3 = newChild;
                        newChild = old;
                        insertIndex--;
                    }
                    case 3:
                    {
                        SNode old = myBranch2;
                        myBranch2 = newChild;
                        newChild = old;
                        insertIndex--;
                        break;
                    }
                    }
        
                    // count is the number of leaves moving to the sibling. The loop below shifts
                    // it along both ancestor paths in step until they meet, since the sibling may
                    // sit under another parent.
                    count = myBranch2.getContribution() + 
                        myBranch3.getContribution() + 
                        myBranch4.getContribution();
                    sibling.myBranch0 = myBranch2;
                    sibling.myBranch1 = myBranch3;
                    sibling.myBranch2 = myBranch4;
                    myBranch2.setTree(sibling);
                    myBranch3.setTree(sibling);
                    myBranch4.setTree(sibling);
                    myBranch2 = null;
                    myBranch3 = null;
                    myBranch4 = null;
                    // Move the counts up both paths until they join.
                    for (cursor = this; sibling != cursor; 
                        cursor = cursor.getTree(false), sibling = sibling.getTree(false))
                    {
                        cursor.myChildCount -= count;
                        sibling.myChildCount += count;
                    }
                }
            }
        }
        // This shifts right from insertIndex. Slot 4 is free by now because full nodes were
        // rebalanced above.
        if (insertIndex == 4)
            myBranch4 = newChild;
        else
        {
            myBranch4 = myBranch3;
            if (insertIndex == 3)
                myBranch3 = newChild;
            else
            {
                myBranch3 = myBranch2;
                if (insertIndex == 2)
                    myBranch2 = newChild;
                else
                {
                    myBranch2 = myBranch1;
                    if (insertIndex == 1)
                        myBranch1 = newChild;
                    else
                    {
                        myBranch1 = myBranch0;
                        myBranch0 = newChild;
                    }
                }
            }
        }
    }
    
    /**
     * <b>Independent:</b> Returns whether this node has no children.
     * 
     * @return Tests whether this node has no children.
     */
    public boolean isEmpty()
    {
        return myChildCount == 0;
    }
    
    /**
     * DOM: (virtual) Tests whether the children of this node are the same,
     * in order, as those of the given tree.
     */
    boolean isRegisteredAs(STree other)
    {
        // Child counts are compared first; depth is compared only for non-root nodes.
        if ((getChildCount() != other.getChildCount()) ||
            ((!isRoot()) && (getDepth() != other.getDepth())))
            return false;
        int i = getNextDifference(0, other, 0);
        if (i < 0)
            return true;
        else if (getSNodeAt(i) == other.getSNodeAt(i))
        {
            i = getNextDifference(0, other, 0);
            throw new RuntimeException("Bad difference computed.");
        }
        else
            return false;
    }
    
    /**
     * <b>Independent:</b> Tests whether the children of this node are the
     * same, in order, as those of the given object.
     * 
     * @param other The given object to test, which must be an STree.
     * 
     * @return Whether the children are the same.
     */
    public boolean isRegisteredAs(Object other)
    {
        return isRegisteredAs((STree) other);
    }
    
    /**
     * <b>DOM:</b> flag to test if the node is at a root level.
     */
    boolean isRoot()
    {
        return false;
    }
    
    /**
     * <b>Independent:</b> Returns a copy of this node whose branches are the
     * shared nodes of this node's branches.
     * 
     * @return The copy.
     */
    public Object register()
    {
        Object result;
        // A deep copy, so its branches are the shared nodes of this node's branches.
        result = new STree(this, true);
        return result;
    }
    
    /**
     * Destructive method to remove all children from the interior.
     */
    void removeAllChildNodes()
    {
        if (myBranch0 != null)
        {
            Document d;
            if (this instanceof Document)
                d = (Document) this;
            else
                d = (Document) getOwnerDocument();
            // Removal events go out while the children are still linked, since the walk uses
            // getNextSibling.
            if ((d != null) && (d.getTotalListenerCount() > 0) && (this instanceof Node))
            {
                Node pivot;
                pivot = getFirstChild();
                while (pivot != null)
                {
                    ((com.bellenix.dom.Node) pivot).dispatchEvent(
                        new MutationEvent("DOMNodeRemoved",
                        true, false,
                        (Node) this,
                        null, null, null));
                    pivot = pivot.getNextSibling();
                }
            }
            pollute();
            myChildCount = 0;
            // Only the direct branches are detached. Branches fill from the left, so the first
            // empty slot ends the chain.
            myBranch0.setTree(null);
            myBranch0 = null;
            if (myBranch1 != null)
            {
                myBranch1.setTree(null);
                myBranch1 = null;
                if (myBranch2 != null)
                {
                    myBranch2.setTree(null);
                    myBranch2 = null;
                    if (myBranch3 != null)
                    {
                        myBranch3.setTree(null);
                        myBranch3 = null;
                        if (myBranch4 != null)
                        {
                            myBranch4.setTree(null);
                            myBranch4 = null;
                        }
                    }
                }
            }
            
            if ((d != null) && (d.getTotalListenerCount() > 0))
            {
                dispatchEvent(
                    new MutationEvent("DOMSubtreeModified", 
                    true, false, 
                    null, null, null, null));
            }
        }
    }
    
    /**
     * Removes a branch, keeping the tree balanced.
     */
    private void removeBranch(SNode oldChild)
    {
        // Get the branch number, remove
        int number = getBranchNumber(oldChild);
        int count;
        
        pollute();
        // Cascade branches down...
        switch (number)
        {
        // The case labels fall through, shifting every branch after the removed one left by one
        // slot.
        case 0:
            myBranch0 = myBranch1;
        case 1:
            myBranch1 = myBranch2;
        case 2:
            myBranch2 = myBranch3;
        case 3:
            myBranch3 = myBranch4;
        case 4:
            myBranch4 = null;
        }
        
        oldChild.setTree(null);
        count = oldChild.getContribution();
        myChildCount -= count;

        if (isRoot())
        {
            // A root left with one branch and more than one leaf has a subtree as that branch. Its
            // branches are pulled up, so the root keeps its identity and the tree loses a level.
            if ((myBranch1 == null) && (myBranch0 != null) && (myChildCount > 1))
            {
                // Remove the pass-through level.
                STree old = (STree) myBranch0;
                old.pollute();
                myBranch0 = old.myBranch0;
                myBranch1 = old.myBranch1;
                myBranch2 = old.myBranch2;
                myBranch3 = old.myBranch3;
                myBranch4 = old.myBranch4;
                // childcount hasn't changed.
                myBranch0.setTree(this);
                myBranch1.setTree(this);
                myBranch2.setTree(this);
                myBranch3.setTree(this);
                myBranch4.setTree(this);
                old.myChildCount = 0;
                old.myBranch0 = null;
                old.myBranch1 = null;
                old.myBranch2 = null;
                old.myBranch3 = null;
                old.myBranch4 = null;
                old.setTree(null);
            }
            return;
        }
        
        // Update ancestry.
        STree cursor = this;
        do
        {
            cursor = cursor.getTree(false);
            cursor.myChildCount -= count;
        } while (!cursor.isRoot());
        
        // A non-root node drops below three branches only from exactly three, so branches 0 and 1
        // are both present. The left neighbor is preferred; getPreviousBranchNode unshares it in
        // the parent before it is changed.
        if (myBranch2 == null)
        {
            // The node contains at most 2 branches; merge with or borrow
            // from a neighbor.
            cursor = getTree(false);
            if (this != cursor.myBranch0)
            {
                // Branch is not left-most; use the left neighbor.
                STree neighbor = (STree) cursor.getPreviousBranchNode(this);
                neighbor.pollute();
                // A neighbor with three branches takes both and ends with five. A neighbor with
                // four or five lends its last branch, leaving this node with three.
                if (neighbor.myBranch3 == null)
                {
                    // Merge remaining branches 0/1 with left neighbor.
                    neighbor.myBranch3 = myBranch0;
                    neighbor.myBranch4 = myBranch1;
                    neighbor.myChildCount += myChildCount;
                    myBranch0.setTree(neighbor);
                    myBranch1.setTree(neighbor);
                    myChildCount = 0;
                    myBranch0 = null;
                    myBranch1 = null;
                }
                else
                {
                    // Borrow the last branch of the left neighbor.
                    myBranch2 = myBranch1;
                    myBranch1 = myBranch0;
                    if (neighbor.myBranch4 != null)
                    {
                        myBranch0 = neighbor.myBranch4;
                        neighbor.myBranch4 = null;
                    }
                    else
                    {
                        myBranch0 = neighbor.myBranch3;
                        neighbor.myBranch3 = null;
                    }
                    myBranch0.setTree(this);
                    myChildCount += myBranch0.getContribution();
                    neighbor.myChildCount -= myBranch0.getContribution();
                }
            }
            else
            {
                // Branch is left-most; use the right neighbor.
                STree neighbor = (STree) cursor.getNextBranchNode(this);
                if (neighbor != null)
                {
                    neighbor.pollute();
                    // The same rule applies with the right neighbor. Merged branches go in front
                    // to keep leaf order.
                    if (neighbor.myBranch3 == null)
                    {
                        // Merge remaining branches 0/1 with right neighbor.
                        neighbor.myBranch4 = neighbor.myBranch2;
                        neighbor.myBranch3 = neighbor.myBranch1;
                        neighbor.myBranch2 = neighbor.myBranch0;
                        neighbor.myBranch1 = myBranch1;
                        neighbor.myBranch0 = myBranch0;
                        neighbor.myChildCount += myChildCount;
                        myBranch0.setTree(neighbor);
                        myBranch1.setTree(neighbor);
                        myChildCount = 0;
                        myBranch0 = null;
                        myBranch1 = null;
                    }
                    else
                    {
                        // Borrow the first branch of the right neighbor.
                        myBranch2 = neighbor.myBranch0;
                        neighbor.myBranch0 = neighbor.myBranch1;
                        neighbor.myBranch1 = neighbor.myBranch2;
                        neighbor.myBranch2 = neighbor.myBranch3;
                        neighbor.myBranch3 = neighbor.myBranch4;
                        neighbor.myBranch4 = null;
                        myBranch2.setTree(this);
                        myChildCount += myBranch2.getContribution();
                        neighbor.myChildCount -= myBranch2.getContribution();
                    }
                }
            }
        }
        // After a merge this node is empty and removes itself from its parent, which may in turn
        // underflow and rebalance.
        if (myChildCount == 0)
        {
            // The node is empty; remove it from its parent.
            cursor = getTree(false);
            cursor.removeBranch(this);
            setTree(null);
        }
    }
    
    /**
     * <b>DOM:</b> Removes the child node indicated by <code>oldChild</code> 
     * from the list of children.
     * 
     * @param oldChild The node being removed.
     * 
     * @exception DOMException If the node to be removed is not a child of this 
     * node.
     */
    void removeChild(SNode oldChild, boolean isElement)
    {
        // Check for validity of ref.
        if (oldChild.getParentNode(isElement) != this)
            throw new DOMException((short) 8, 
                "Node not child of specified parent");
        org.w3c.dom.Element ownerElement = null;
        Document d;
        if (this instanceof Document)
            d = (Document) this;
        else
            d = (Document) getOwnerDocument();
        // DOMNodeRemoved is sent before the removal, while the child is still attached;
        // DOMSubtreeModified is sent after. For an attribute, the owner element is kept so the
        // later events can reach it.
        if ((d != null) && (d.getTotalListenerCount() > 0))
        {
            if (oldChild instanceof Attr)
            {
                ownerElement = ((Attr) oldChild).getElement();
                if (ownerElement != null)
                    oldChild.dispatchEvent(
                        new MutationEvent("DOMNodeRemoved", 
                        true, false, (org.w3c.dom.Element) ownerElement, 
                        null, null, null));
            }
            else if (this instanceof Node)
            {
                oldChild.dispatchEvent(
                    new MutationEvent("DOMNodeRemoved", 
                    true, false, 
                    (Node) this, 
                    null, null, null));
            }
        }
        // The branch is removed from the bottom-level node holding it, which may lie below this.
        oldChild.getTree(isElement).removeBranch(oldChild);
        if ((d != null) && (d.getTotalListenerCount() > 0))
        {
            if (ownerElement != null)
            {
                ((com.bellenix.dom.Node) ownerElement).dispatchEvent(
                    new MutationEvent("DOMAttrModified", 
                    true, false, 
                    null, 
                    ((org.w3c.dom.Attr) oldChild).getValue(), 
                    null, 
                    ((org.w3c.dom.Attr) oldChild).getName()));
                ((com.bellenix.dom.Node) ownerElement).dispatchEvent(
                    new MutationEvent("DOMSubtreeModified", 
                    true, false, 
                    null, null, null, null));
            }
            else if (this instanceof Node)
            {
                dispatchEvent(
                    new MutationEvent("DOMSubtreeModified", 
                    true, false, 
                    null, null, null, null));
            }
        }
    }
    
    /**
     * <b>DOM:</b> Removes the child node indicated by <code>oldChild</code> 
     * from the list of children, and returns it. 
     * 
     * @param oldChild The node being removed.
     * 
     * @return The node removed.
     * 
     * @exception DOMException If the node to be removed is not a child of this 
     * node.
     */
    public Node removeChild(Node oldChild)
    {
        removeChild((SNode) oldChild, true);
        return oldChild;
    }
    
    /**
     * DOM: (virtual) Replaces the given child node with the new node.
     */
    void replaceChild(SNode newChild, SNode oldNode, boolean isElement)
    {
        if (newChild == oldNode)
            // Perform no operation.
            return;
        // The next sibling is taken before removal, while oldNode still has one; null means
        // oldNode was last and the new node is appended. If newChild is that sibling, the
        // insertion below does nothing and newChild keeps its place, which is already correct.
        SNode refsibling = oldNode.getNextSibling(isElement);
        removeChild(oldNode, isElement);
        insertBefore(newChild, refsibling, isElement);
    }
    
    /**
     * <b>DOM:</b> Replaces the child node <code>oldNode</code> with 
     * <code>newChild</code> in the list of children, and returns the 
     * <code>oldNode</code> node.
     * If the <code>newChild</code> is already in the tree, it is first removed.
     * 
     * @param newChild The new node to put in the child list.
     * @param oldNode The node being replaced in the list.
     * 
     * @return The node replaced.
     * 
     * @exception DOMException <code>oldNode</code> is not a child of 
     * this node.
     */
    public Node replaceChild(Node newChild, Node oldNode)
    {
        replaceChild((SNode) newChild, (SNode) oldNode, true);
        return oldNode;
    }
    
    /**
     * DOM: (virtual) Interior nodes hold no data.
     * 
     * @exception DOMException Always.
     */
    public void setNodeValue(String value)
    {
        throw new DOMException((short) 6, 
            "No data may be set on this node type");
    }
    
    /**
     * Unshares a branch for this node; the caller assigns the result to the branch.
     */
    private SNode unshareBranch(SNode q)
    {
        // The result may be a different object; callers must store it in the slot that held q.
        return q.unshare(this);
    }

    /**
     * Access leading SNode, unsharing the branches along the path.
     */
    private SNode unshareLead()
    {
        STree cursor = this;
        // Each slot on the leftmost path is replaced by its unshared copy before the descent
        // enters it, so the leaf returned lies in nodes held by this tree.
        myBranch0 = unshareBranch(myBranch0);
        while (cursor.myChildCount > 5)
        {
            cursor = (STree) cursor.myBranch0;
            cursor.myBranch0 = cursor.unshareBranch(cursor.myBranch0);
        }
        return cursor.myBranch0;
    }
}
