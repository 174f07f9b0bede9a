/*
 * Builds a "pp.gift" element with to and from attributes and a message carried as a text node
 * directly inside the element.
 */
package com.syvenia.xmlgw.sdk;

import org.w3c.dom.Text;

public class Gift extends Request.RequestObject {

  public Gift (Request req, String to, String from2, String message2) {
    super(req, "pp.gift");
    setTo(to);
    setFrom(from2);
    setMessage(message2);
  }

  Text message = null;

  public String getFrom() {
    return element.getAttribute("from");
  }

  /**
   * null means no message was ever set.
   */
  public String getMessage() {
    if (message != null)
      return message.getNodeValue();
    else
      return null;
  }

  public String getTo() {
    return element.getAttribute("to");
  }

  public void setFrom(String from2) {
    element.setAttribute("from", from2);
  }

  /**
   * Creates and appends the text node lazily on first call, then reuses it, so repeated calls
   * replace the message rather than adding more text.
   */
  public void setMessage(String message2) {
    if (message == null) {
      message = element.getOwnerDocument().createTextNode("");
      element.appendChild(message);
    }
    message.setNodeValue(message2);
  }

  public void setTo(String to) {
    element.setAttribute("to", to);
  }

}
