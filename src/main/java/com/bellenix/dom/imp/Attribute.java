/*
 * Attribute node that stores its owner document directly and holds whatever tree setTree last gave
 * it. Event listeners live in a hash that addEventListener creates on first use and
 * removeEventListener discards once the last one is removed, so getEventListenerList returns null
 * whenever none are registered. getSNode fills a cached node from the static registry when it is
 * empty, and pollute marks the tree dirty and clears that cache.
 */
package com.bellenix.dom.imp;

import com.bellenix.dom.Attr;
import com.bellenix.dom.events.EventGroup;
import com.bellenix.dom.imp.events.EventListenerHash;
import com.bellenix.dom.imp.events.EventListenerList;

import org.w3c.dom.events.EventListener;

final
class Attribute extends SAttribute implements Attr, Registry.Candidate
{
/////////////////////////////
/////////////////////////////
/////////////////////////////
  public static final
  String CVSVersion = "$Id: Attribute.java,v 1.4 2000/02/08 21:46:45 devuser Exp $";
/////////////////////////////
/////////////////////////////
/////////////////////////////
// Private data
  private STree myTree;
  private org.w3c.dom.Document myOwner;

/////////////////////////////
  private SNode mySNode;
/////////////////////////////
// Statics
  private static final Registry registry = new Registry();
/////////////////////////////
// For Events
  private EventListenerHash listenerHash = null;

  Attribute(SAttribute attribute, boolean tree, org.w3c.dom.Document own)
  {
    super(attribute, tree);
    myOwner = own;
    
/////////////////////////////
    if (tree)
      mySNode = attribute;
/////////////////////////////
  }
  
  Attribute(String name, org.w3c.dom.Document own)
  { 
    super(name);
    myOwner = own;
  }  

/////////////////////////////
  public void addEventListener(String type,
                               EventListener listener,
                               boolean useCapture,
                               EventGroup group)
  {
    if (listenerHash == null)
      listenerHash = new EventListenerHash(this);

    listenerHash.put(type, listener, useCapture, group); 
  }

  protected EventListenerList getEventListenerList(String type)
  {
    if (listenerHash == null)
      return null;
    return listenerHash.getEventListenerList(type);
  }

  public org.w3c.dom.Document getOwnerDocument()
  { return myOwner; }

/////////////////////////////
  SNode getSNode()
  {
    if (mySNode == null)
      mySNode = getSNode(0, registry);
    return mySNode;
  }

  STree getTree(boolean tree)
  {
    // A true argument always yields null, even when a tree has been set.
    if (tree) return null;
    return myTree;
  }

  void pollute()
  {
    if (myTree != null)
      myTree.pollute();
    mySNode = null;
  }

/////////////////////////////
  public void removeEventListener(String type,
                                  EventListener listener,
                                  boolean useCapture,
                                  EventGroup group)
  {
    if (listenerHash == null)
      return;

    // Asking to remove a combination that was never added leaves the hash untouched.
    if (listenerHash.contains(type, listener, useCapture, group))
    {
      listenerHash.remove(type, listener, useCapture, group);
      // Dropping the empty hash restores the null state that getEventListenerList and
      // addEventListener both test for.
      if (listenerHash.size() == 0)
        listenerHash = null;
    }
  }

  void setTree(STree tree)
  { myTree = tree; }

  SNode unshare(STree tree)
  { return this; }
/////////////////////////////
}
