/*
 * Wraps an SDefList for a DocumentType, taking its owner document and tree from that doctype.
 * getSNode caches a node built from the static registry, pollute marks the doctype dirty and
 * clears the cache, and setTree and unshare leave the list as it is.
 */
package com.bellenix.dom.imp;

final
class DefList extends SDefList implements Registry.Candidate
{
///////////////////////////////
///////////////////////////////
///////////////////////////////
  public static final
  String CVSVersion = "$Id: DocumentType.java,v 1.3 2000/02/08 21:46:45 devuser Exp $";
///////////////////////////////
///////////////////////////////
///////////////////////////////
// Private data
  private DocumentType myDocumentType;

///////////////////////////////
  private SNode mySNode;
///////////////////////////////
// Statics
  private static final Registry registry = new Registry();
///////////////////////////////

  DefList(DocumentType o)
  { myDocumentType = o; }
  
  DefList(SDefList elementData, DocumentType o)
  {
    super(elementData);
    myDocumentType = o;

///////////////////////////////
    mySNode = elementData;
///////////////////////////////
  }

  public org.w3c.dom.Document getOwnerDocument()
  {
    return myDocumentType.getOwnerDocument();
  }

///////////////////////////////
  SNode getSNode()
  {
    if (mySNode == null)
      mySNode = getSNode(0, registry);
    return mySNode;
  }

  STree getTree(boolean unused)
  {
    if (unused) return null;
    return myDocumentType;
  }

  void pollute()
  {
    if (myDocumentType != null)
      myDocumentType.pollute();
    mySNode = null;
  }

  void setTree(STree tree)
  { }

  SNode unshare(STree owner)
  { return this; }
///////////////////////////////
}
