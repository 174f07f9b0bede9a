/*
 * Builds and reads a DOM document through paths such as order/item.id, where slash or backslash
 * separates element names and a final .name picks an attribute. setValue, addValue and getValue
 * start at the root, while the Child variants start at a current element positioned by resetToRoot
 * or ensureElement. putValue, findText and findElement split a path the same way and recurse one
 * segment at a time, and each falls back to the root when handed a null element.
 */
package securepay.jxa.xml;

import java.io.StringWriter;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XmlTree {
  Element       current   = null;
  Element       root      = null;
  org.w3c.dom.Document document  = null;

// Constructors
  public XmlTree(String rootName) {
    current   = null;
    document  = null;
    root      = null;
    // current stays null here, so the Child methods work from the root until resetToRoot or
    // ensureElement sets it.
    document  = new org.apache.xerces.dom.DocumentImpl();
    root      = document.createElement(rootName);
    document.appendChild(root);
    }
  
  public XmlTree(org.w3c.dom.Document document) {
    current      = null;
    this.document  = null;
    root        = null;
    this.document  = document;
    root        = this.document.getDocumentElement();
    }
  
  public String toString() {
    try {
      StringWriter       wr = new StringWriter();
      XMLSerializer ser=new XMLSerializer(wr,new OutputFormat(document));
      ser.asDOMSerializer();
      ser.serialize(document.getDocumentElement());
      return wr.toString();
      }
    catch(Exception e) {
      e.printStackTrace();
      // On a serialization error the stack trace is printed and the default Object string is
      // returned instead of XML.
      return super.toString();
      }
    }
  
  public void setValue(String path,String value) {
    this.putValue(null,path,value,true);
    }
  
  public void addValue(String path,String value) {
    this.putValue(null,path,value,false);
    }
  
  public String getValue(String path) {
    return this.findText(null,path);
    }
  
  public void addChildValue(String path,String value) {
    this.putValue(current,path,value,false);
    }
  
  public void setChildValue(String path,String value) {
    this.putValue(current,path,value,true);
    }
  
  public String getChildValue(String path) {
    return this.findText(current,path);
    }
  
  public void resetToRoot() {
    current = root;
    }
  
  /**
   * Positions current on the element at path whose text, or attribute for a final .name, equals
   * key. If none matches, current is null, so putValue writes key at path under the root,
   * replacing the first matching element's value or creating the elements, and the search repeats
   * from the root.
   */
  public void ensureElement(String path,boolean fromRoot,String key) {
    if(fromRoot) {
      current = root;
      }
    current = this.findElement(current,path,key);
    if(current == null) {
      this.putValue(current,path,key,true);
      current = this.findElement(current,path,key);
      }
    }

  public String getRootName() {
    return root.getNodeName();
    }
  
  public org.w3c.dom.Document getDocument() {
    return document;
    }
  
// Internal helper methods
  private void putValue(Element e,String path,String value,boolean xText) {
    Element     node  = null;
    
    // Only the segment before the first separator is handled at this level. With no separator, a
    // dot splits element from attribute: order.id gives str order and attr id, while .id (dot at
    // index 0) means attribute id on e itself.
    int     pos   = this.indexOfAny(path,"\\/");
    int     dpos  = -1;
    
    String str   = null;
    String attr  = null;
    boolean IsSelf= false;
    
    if(pos == -1 ) {
      str   = path;
      dpos  = this.indexOfAny(path,".");
      if( dpos != -1 ) {
        str = new String(path.toCharArray(),0,dpos);
        attr= new String(path.toCharArray(),dpos+1,path.length() - dpos - 1);
        if(dpos == 0) IsSelf = true;
        }
      }
    else {
      str = new String(path.toCharArray(),0,pos);
      }
    
    if(e == null) e = root;
    
    NodeList        nl  = null;
    // With xText true an existing element is reused, taking the first descendant of e with that
    // tag in document order, not only direct children. With xText false nl stays null, so a new
    // element is always created, which is how addValue appends repeated elements.
    if(xText == true) {
      nl = e.getElementsByTagName(str);
      }

    if(nl == null || nl.getLength() == 0) {
      if(IsSelf) {
        node = e;
        }
      else {
        node  =
          document.createElement(str);
        }
      if(pos == -1) {
        if(dpos == -1) {        
          node.appendChild(document.createTextNode(value));
          }
        else {
          node.setAttribute(attr,value);
          }
        }
      if(IsSelf==false) e.appendChild(node);
      }
    else {
      
      if(IsSelf) {
        node = e;
        }
      else {
        node = (Element)nl.item(0);
        }
      
      if(pos == -1) {                
        
        if(dpos == -1) {                
          // Only the first child is removed before the new text is appended: setting 10 on
          // <amount>5</amount> gives <amount>10</amount>.
          Node n = node.getFirstChild();
          Text txt=document.createTextNode(value);
          if(n!=null) node.removeChild(n);
          node.appendChild(txt);
          }
        else {
          node.setAttribute(attr,value);
          }
        }
      }
    
    // For order/amount, order was found or created above and amount is now handled under it with
    // the same value and mode.
    if(pos!=-1)
      {
        this.putValue(node,
                      new String(path.toCharArray(),pos+1,path.length() - pos - 1),
                      value,
                      xText);
      }
    }

  
  private String findText(Element e,String path) {
    String text = null;
    Element node = null;
    
    if(e == null) e = root;
    int pos = this.indexOfAny(path,"\\/");
    int dpos  = -1;
    
    String str  = null;
    String attr = null;
    
    if(pos == -1) {
      str = path;
      dpos = this.indexOfAny(path,".");
      if( dpos != -1 ) {
        str = new String(path.toCharArray(),0,dpos);
        attr= new String(path.toCharArray(),dpos+1,path.length() - dpos - 1);
        }
      }
    else {                        
      str = new String(path.toCharArray(),0,pos);
      }
    
    NodeList n1  = e.getElementsByTagName(str);
    // A missing element gives null, and an empty segment from a leading dot reads from e itself.
    if(n1.getLength()==0 && str.length()!=0) return null;

    if(pos == -1) {
      if(str.length() != 0) {
        node  = (Element)n1.item(0);
        }
      else {
        node = e;
        }
      if(dpos == -1) {
        Node tn = node.getFirstChild();

        // Only the first child's value is read, and an element with no children gives null.
        if(tn == null) return null;

        text = tn.getNodeValue();
        }
      else {
        text = node.getAttribute(attr);
        }
      }
    
    if(pos != -1) {
      Element nd = (Element)n1.item(0);
      text = this.findText(nd,new String(path.toCharArray(),pos+1,path.length() - pos - 1));
      }
    return text;
    }
  
  private Element findElement(Element e,String path,String key) {
    Element node = null;
    if(e == null) e = root;
    int pos = this.indexOfAny(path,"\\/");
    int dpos  = -1;
    
    String str  = null;
    String attr = null;
    
    if(pos == -1) {
      str = path;
      dpos = this.indexOfAny(path,".");
      if( dpos != -1 ) {
        str = new String(path.toCharArray(),0,dpos);
        attr= new String(path.toCharArray(),dpos+1,path.length() - dpos - 1);
        }
      }
    else {                        
      str = new String(path.toCharArray(),0,pos);
      }

    NodeList n1 = null;

    // An empty segment lists e's children, and each loop pass then tests e itself.
    if(str.length()!=0) 
      n1 = e.getElementsByTagName(str);
    else
      n1 = e.getChildNodes();

    int Max = n1.getLength();
    
    if(Max == 0 && str.length()!=0) return null;

    if(pos == -1) {
      // Elements with the tag are tested in document order, and the first whose first-child text
      // (empty if absent) or named attribute equals key is returned.
      for(int Iloop=0;Iloop<Max;Iloop++) {
        
        if(str.length()!=0) 
          node = (Element)n1.item(Iloop);
        else 
          node = e;

        if(dpos == -1) {
          Node tn = node.getFirstChild();

          String dtext = null;
          if(tn != null) dtext = tn.getNodeValue();
          if(dtext == null) dtext = "";

          if(key.compareTo(dtext) == 0) return node;
          }
        else {
          String str1=node.getAttribute(attr);
          if(key.compareTo(str1) == 0) return node;
          }
        }
      }
                    
    if(pos != -1) {
      // Intermediate segments descend only into the first element with that tag.
      Element nd = (Element)n1.item(0);
      return this.findElement(nd,new String(path.toCharArray(),pos+1,path.length() - pos - 1),key);
      }
    return null;
    }
  
  /**
   * Tests the search characters in order and returns the index of the first one that occurs
   * anywhere, not the earliest match. With "\\/" a backslash therefore wins over an earlier slash,
   * and -1 means none occur.
   */
  private int indexOfAny(String null_terminated_string,String chars_to_search_for) {
    int ps = -1;
    
    for(int Iloop=0;Iloop<chars_to_search_for.length();Iloop++) {
      ps = null_terminated_string.indexOf(chars_to_search_for.charAt(Iloop));
      if(ps != -1) return ps;
      }
    return -1;
    }
  
  public static void main(String[] args) {
    
    }
  }
