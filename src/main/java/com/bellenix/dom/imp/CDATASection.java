/*
 * CDATA section node holding its owner document and the tree last set by setTree. Listeners are
 * kept in a hash that exists only while at least one is registered: addEventListener creates it
 * and removeEventListener throws it away when it empties. getSNode fills a cached node from the
 * static registry when the cache is empty, and pollute notifies the tree before clearing that
 * cache so the next call rebuilds it.
 */
package com.bellenix.dom.imp;

import com.bellenix.dom.events.EventGroup;
import com.bellenix.dom.imp.events.EventListenerHash;
import com.bellenix.dom.imp.events.EventListenerList;

import org.w3c.dom.events.EventListener;

final
class CDATASection extends SCDATASection implements com.bellenix.dom.CDATASection,
                                                    Registry.Candidate
{
/////////////////////////////
/////////////////////////////
/////////////////////////////
  public static final
  String CVSVersion = "$Id: CDATASection.java,v 1.2 2000/02/04 17:40:05 devuser Exp $";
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
/////////////////////////////

  CDATASection(SCDATASection node, org.w3c.dom.Document owner)
  {
    super(node);
    myOwner = owner;
    
/////////////////////////////
    if (node != null)
      mySNode = node;
/////////////////////////////
  }
  
  CDATASection(String text, org.w3c.dom.Document own)
  { 
    super(text);
    myOwner = own;
  }  

/////////////////////////////
  public void addEventListener(String type,
                               EventListener listener,
                               boolean useCapture,
                               EventGroup group)
  {
    // Created on demand, so a node that never gets a listener never allocates a hash.
    if (listenerHash == null)
      listenerHash = new EventListenerHash(this);

    listenerHash.put(type, listener, useCapture, group);
  }
/////////////////////////////

  protected EventListenerList getEventListenerList(String type)
  {
/////////////////////////////
    if (listenerHash == null)
      return null;
    return listenerHash.getEventListenerList(type);
/////////////////////////////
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

  /**
   * Unlike Attribute, the argument is ignored and the stored tree is returned either way.
   */
  STree getTree(boolean unused)
  { return myTree; }

  void pollute()
  {
    // The tree is notified before the cache is cleared; with no tree set, only the cache is
    // cleared.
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
/////////////////////////////
    if (listenerHash == null)
      return;

    if (listenerHash.contains(type, listener, useCapture, group))
    {
      listenerHash.remove(type, listener, useCapture, group);
      // An emptied hash is released so later lookups return null again.
      if (listenerHash.size() == 0)
        listenerHash = null;
    }
/////////////////////////////
  }

  void setTree(STree tree)
  { myTree = tree; }

  SNode unshare(STree tree)
  { return this; }
/////////////////////////////
}
