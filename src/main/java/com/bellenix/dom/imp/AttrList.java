/*
 * Wraps an SAttrList for a given Element, so the list reports that element's owner document and
 * returns it as its tree. It keeps a cached SNode: getSNode builds it from the static registry
 * only when the cache is empty, and pollute marks the owning element dirty and then drops the
 * cache so the next getSNode rebuilds it.
 */
package com.bellenix.dom.imp;

final
class AttrList extends SAttrList implements Registry.Candidate
{
/////////////////////////////
/////////////////////////////
/////////////////////////////
  public static final
  String CVSVersion = "$Id: Element.java,v 1.2 2000/02/04 17:40:06 devuser Exp $";
/////////////////////////////
/////////////////////////////
/////////////////////////////
// Private data
  private Element myElement;

/////////////////////////////
  private SNode mySNode;
/////////////////////////////
// Statics
  private static final Registry registry = new Registry();
/////////////////////////////

  AttrList(Element o)
  { myElement = o; }
  
  AttrList(SAttrList elementData, Element o)
  {
    super(elementData);
    myElement = o;

/////////////////////////////
    mySNode = elementData;
/////////////////////////////
  }

  public org.w3c.dom.Document getOwnerDocument()
  {
    return myElement.getOwnerDocument();
  }

/////////////////////////////
  SNode getSNode()
  {
    if (mySNode == null)
      mySNode = getSNode(0, registry);
    return mySNode;
  }

  STree getTree(boolean unused)
  {
    // A true argument always yields null; only false returns the owning element.
    if (unused) return null;
    return myElement;
  }

  void pollute()
  {
    if (myElement != null)
      myElement.pollute();
    mySNode = null;
  }

  void setTree(STree tree)
  { }

  SNode unshare(STree owner)
  { return this; }
/////////////////////////////
}
