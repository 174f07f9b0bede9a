/*
 * Creates documents and document types and answers feature queries against a fixed table. It also
 * keeps rules in myRules, a NamedArray tree keyed by document name, then rule type, then parent or
 * referent where the type has one, then rule name; registerRule fills it and getDocumentRules
 * returns one document's subtree. One shared instance is exposed as Implementation.
 */
package com.bellenix.dom.imp;

// This class can be initialized at load time...
public
class DOMImplementation implements com.bellenix.dom.DOMImplementation
{
//////////////////////////
//////////////////////////
//////////////////////////
  public static final
  String CVSVersion = "$Id: DOMImplementation.java,v 1.5 2000/02/08 21:46:45 devuser Exp $";
//////////////////////////
//////////////////////////
//////////////////////////
  static final String ChildOrder = "ChildOrder";
  static final String Resource   = "Resource";
  static final String Reference  = "Reference";

  /**
   * Each row holds a feature name followed by the versions it supports.
   */
  static final String[][] features =
    new String[][] { {"XML", "1.0", "2.0"},
                     {"Traversal", "2.0"},
                     {"Events", "2.0"},
                     {"MutationEvents", "2.0"} };


  public static final org.w3c.dom.DOMImplementation Implementation = 
    new com.bellenix.dom.imp.DOMImplementation();

////////////////////////////////////////////////////////////		

  private NamedArray myRules =
    new NamedArray("");

  public org.w3c.dom.Document createDocument(String namespaceURI,
					     String qualifiedName,
					     org.w3c.dom.DocumentType doctype)
			         throws org.w3c.dom.DOMException
  {
    qualifiedName = qualifiedName.intern();

    // doctype, when given, must be this package's DocumentType. Another implementation fails the
    // cast.
    Document document = new Document(this);
    if (doctype != null)
    {
      ((DocumentType)doctype).setOwnerDocument(document);
      document.appendChild(doctype);
    }

    document.appendChild(new Element(qualifiedName, document));
    document.setNamespaceURI(namespaceURI);

    return document;
  }
  
  public org.w3c.dom.DocumentType createDocumentType(String qualifiedName,
						     String publicID,
						     String systemID)
  {
    return createDocumentType(qualifiedName, publicID, systemID, null);
  }

  public org.w3c.dom.DocumentType createDocumentType(String qualifiedName,
						     String publicID,
						     String systemID,
						     String internalSubset)
  {
    return new DocumentType(qualifiedName, publicID, systemID,
			    internalSubset, null);
  }

  // Helper method
  private static
  NamedArray createNamedArray(NamedArray array, String name)
  {
    NamedArray named;
    int i = array.findIndex(name);
    if (i < 0) // Not found: ~i is the insertion point
    {
      named = new NamedArray(name);
      // For example, a result of -3 gives ~i = 2, so the new array goes in at index 2 and later
      // lookups find it.
      array.insert(~i, named);
    }
    else
      named = (NamedArray)array.get(i);
    return named;
  }

  public org.w3c.dom.Document createXMLDocument()
  {
    return new Document(this);
  }

  public
  org.w3c.dom.Document createXMLDocument(String type,
					 String pubid,
					 String sysid,
					 String intsubset)
  {
    // The type serves both as the doctype name and as the root element name given to
    // createDocument, with no namespace.
    type = type.intern();
    org.w3c.dom.DocumentType doctype =
      createDocumentType(type, pubid, sysid, intsubset);
    return createDocument(null, type, doctype);
  }

  NamedArray getDocumentRules(String name)
  {
    int i = myRules.findIndex(name);
    if (i >= 0)
      return (NamedArray)myRules.get(i);
    return null;
  }

  public
  Object getFeature(String feature, String version)
  {
    return hasFeature(feature, version) ? this : null;
  }

  public
  boolean hasFeature(String feature, String version)
  {
    for (int f = 0; f < features.length; ++f)
    {
      // Example: ("events", "2.0") matches the Events row and then 2.0, giving true; ("Traversal",
      // "1.0") finds the row but no such version, so the result is false.
      if (features[f][0].equalsIgnoreCase(feature))
      {
	// A null or empty version accepts any listed feature.
	if (version == null || version.length() == 0)
	  return true;

	for (int v = 1; v < features[f].length; ++v)
	  if (features[f][v].equalsIgnoreCase(version))
	    return true;
      }
    }
    return false;
  }

  // Parses a space-separated rule string and files it in myRules under
  // its document name and rule type.
  public
  void registerRule(String type, String ruleString)
  {
    NamedArray document;
    NamedArray name;
    NamedArray rule;
    NamedArray link;
    NamedArray pattern;
    int i, j, k;
    String doc;
    String parent;
    String ruleName;
    String regex;
    String referent;

    try
    {
      // Types are compared by reference, so only these constants or equal literals, which Java
      // interns, select a branch; other strings do nothing.
      if (type == ChildOrder)
      {
        // Parse for the key name, then use it
        i = 0;
        // A missing space makes indexOf return -1 and substring throw, which the catch below turns
        // into an IllegalArgumentException.
        j = ruleString.indexOf(" ", i);
        doc = ruleString.substring(0, j).intern();
        document = createNamedArray(myRules, doc);
        document = createNamedArray(document, type);

        // We used up " " as a delimiter, so we have a new i!
        i = j + 1;
        j = ruleString.indexOf(" ", i);
        parent = ruleString.substring(i, j).intern();
        name = createNamedArray(document, parent);
        
        i = j + 1;
        j = ruleString.indexOf(" ", i);
        ruleName = ruleString.substring(i, j);
        k = name.findIndex(ruleName);
        // A rule name already filed under this parent is rejected.
        if (k >= 0)
          throw new IllegalArgumentException("Redundant rule declaration");

        rule = new NamedArray(ruleName);
        name.insert(~k, rule);

        SElement.parseChildOrder(rule, ruleString.substring(j + 1));
      }
      else if (type == Reference)
      {
        // Parse for the key name, then use it
        i = 0;
        j = ruleString.indexOf(" ", i);
        doc = ruleString.substring(0, j).intern();
        document = createNamedArray(myRules, doc);
        document = createNamedArray(document, type);

        // We used up " " as a delimiter, so we have a new i!
        i = j + 1;
        j = ruleString.indexOf(" ", i);
        referent = ruleString.substring(i, j).intern();
        link = createNamedArray(document, referent);
        
        i = j + 1;
        j = ruleString.indexOf(" ", i);
        ruleName = ruleString.substring(i, j);
        k = link.findIndex(ruleName);
        if (k >= 0)
          throw new IllegalArgumentException("Redundant rule declaration");

        rule = new NamedArray(ruleName);
        link.insert(~k, rule);
        
        i = j + 1;
        int l = ruleString.length();
        int n = 0;
        // The rest is a run of groups, each a regex, a space, then a spec ending at an unescaped
        // comma or the string's end; groups are stored at indexes 0, 1, 2 and on.
        do
        {
          i = j + 1;
          j = ruleString.indexOf(" ", i);
	  regex = ruleString.substring(i, j);
	  
	  i = j + 1;
          for (j = ruleString.indexOf(",", i); j >= 0;
               j = ruleString.indexOf(",", j + 1))
          {
            // Skip back over preceding backslashes; an even number of
            // them means this comma is not escaped.
            for (k = j; ruleString.charAt(--k) == '\\'; );
            // j - k is one more than the backslashes before the comma: in a,b it is 1 so the comma
            // splits; in a\,b it is 2 and the scan goes on.
            if (((j - k) & 1) == 1)
              break;
          }

          // No unescaped comma is left, so this is the last group and j = l ends the loop.
          if (j < 0)
            j = l;

          pattern = new NamedArray(regex);
          SElement.parseChildOrder(pattern, ruleString.substring(i, j));
          rule.set(n++, pattern);

        } while (j < l);
      }
      else if (type == Resource)
      {
        // Parse for the key name, then use it
        i = 0;
        j = ruleString.indexOf(" ", i);
        doc = ruleString.substring(0, j).intern();
        document = createNamedArray(myRules, doc);
        document = createNamedArray(document, type);

        // We used up " " as a delimiter, so we have a new i!
        i = j + 1;
        j = ruleString.indexOf(" ", i);
        ruleName = ruleString.substring(i, j).intern();
        // Resource rules sit directly under the type node, with no parent level, and only this
        // branch interns the rule name.
        k = document.findIndex(ruleName);
        if (k >= 0)
          throw new IllegalArgumentException("Redundant rule declaration");

        rule = new NamedArray(ruleName);
        document.insert(~k, rule);

	// The rest of the rule string is not parsed.
	j++;
        i = j;
      }
    }
    catch (Throwable e)
    {
      // Every failure, including the redundant-rule check and any parse error, reaches the caller
      // as this one message.
      throw new IllegalArgumentException("Error processing rule");
    }

    return;
  }

  public
  void registryStatistics()
  {
  }
}
