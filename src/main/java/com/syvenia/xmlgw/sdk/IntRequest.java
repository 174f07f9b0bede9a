/*
 * Extends the base request with internal operations: each add method appends an already-built
 * operation element to the document root, and a root attribute "internal" carries an extra value.
 * Sending delegates to the inherited sendIt and wraps the reply text in an IntResponse.
 */
package com.syvenia.xmlgw.sdk;

import java.io.IOException;
import java.net.Socket;

public class IntRequest extends Request {

  /**
   * No parent check here, so DOM appendChild moves an element already placed elsewhere rather than
   * rejecting it.
   */
  public void addClearOpenBatch (ClearOpenBatch clearopenbatch) {
    doc.getDocumentElement().appendChild(clearopenbatch.element);
  }

  public void addFraudOption (FraudOption fraudoption) {
    doc.getDocumentElement().appendChild(fraudoption.element);
  }

  public void addPing (Ping ping) {
    doc.getDocumentElement().appendChild(ping.element);
  }

  public void addRemoveTransaction (RemoveTransaction removetransaction) {
    doc.getDocumentElement().appendChild(removetransaction.element);
  }

  public void addSettleNow (SettleNow settlenow) {
    doc.getDocumentElement().appendChild(settlenow.element);
  }

  public void addUpdateMerchant (UpdateMerchant updatemerchant) {
    doc.getDocumentElement().appendChild(updatemerchant.element);
  }

  public String getInternal() {
    return doc.getDocumentElement().getAttribute("internal");
  }

  public IntResponse intSend(Socket sock, String tag) throws IOException {
    return new IntResponse(sendIt(sock, tag));
  }

  /**
   * Prints the XML of a sample request; one argument is required but only "remove" changes the
   * output.
   */
  public static void main(String[] args) {
    if (args.length != 1) {
      System.out.println("USAGE: IntRequest {all|update|fraud|ping|settle|clear|remove}");
      return;
    }
    IntRequest intr = new IntRequest();
    intr.setInternal("elmer");
    intr.setMerchant("1001");
    intr.setPassword("fudd");
    // only the "remove" option adds anything to the request
    if (args[0].equals("remove")) {
      intr.addRemoveTransaction(new RemoveTransaction(intr, "CC_TU12F34D98"));
    }
    System.out.println(intr.toString());
  }

  /**
   * Same as intSend but typed as the base Response, so callers through the base class still get an
   * IntResponse.
   */
  public Response send(Socket sock, String tag) throws IOException {
    return new IntResponse(sendIt(sock, tag));
  }

  public void setInternal(String internal) {
    doc.getDocumentElement().setAttribute("internal", internal);
  }

}
