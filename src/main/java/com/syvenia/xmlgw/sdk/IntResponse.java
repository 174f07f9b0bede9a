/*
 * Parses an internal reply by walking the root's direct element children once in the constructor
 * and sorting each known "pp.*response" element into its own list, wrapped in the matching
 * response type. Unknown element names and non-element nodes are ignored, and getters copy each
 * list into a fresh typed array, so callers get an empty array when none arrived.
 */
package com.syvenia.xmlgw.sdk;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IntResponse extends Response {

  private Vector updateMerchantResponses = new Vector();
  private Vector pingResponses = new Vector();
  private Vector settleNowResponses = new Vector();
  private Vector clearOpenBatchResponses = new Vector();
  private Vector removeTransactionResponses = new Vector();

  public IntResponse(String tag) {
    super(tag);
    // When the base constructor leaves doc null, parsing is skipped and every getter returns an
    // empty array.
    if (doc == null)
      return;
    // Order within each list follows document order; only direct children are examined, not nested
    // ones.
    for (Node child = doc.getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        String t = child.getNodeName();
        if (t.equals("pp.updatemerchantresponse")) {
          updateMerchantResponses.addElement(new UpdateMerchantResponse((Element)child));
        } else if (t.equals("pp.pingresponse")) {
          pingResponses.addElement(new PingResponse((Element)child));
        } else if (t.equals("pp.settlenowresponse")) {
          settleNowResponses.addElement(new SettleNowResponse((Element)child));
        } else if (t.equals("pp.clearopenbatchresponse")) {
          clearOpenBatchResponses.addElement(new ClearOpenBatchResponse((Element)child));
        } else if (t.equals("pp.removetransactionresponse")) {
          removeTransactionResponses.addElement(new RemoveTransactionResponse((Element)child));
        }
      }
    }
  }

  /**
   * Each call builds a new array, so changes to it do not affect the stored list.
   */
  public ClearOpenBatchResponse[] getClearOpenBatchResponse() {
    return (ClearOpenBatchResponse[])clearOpenBatchResponses.toArray(new ClearOpenBatchResponse[clearOpenBatchResponses.size()]);
  }

  public PingResponse[] getPingResponse() {
    return (PingResponse[])pingResponses.toArray(new PingResponse[pingResponses.size()]);
  }

  public RemoveTransactionResponse[] getRemoveTransactionResponse() {
    return (RemoveTransactionResponse[])removeTransactionResponses.toArray(new RemoveTransactionResponse[removeTransactionResponses.size()]);
  }

  public SettleNowResponse[] getSettleNowResponse() {
    return (SettleNowResponse[])settleNowResponses.toArray(new SettleNowResponse[settleNowResponses.size()]);
  }

  public UpdateMerchantResponse[] getUpdateMerchantResponse() {
    return (UpdateMerchantResponse[])updateMerchantResponses.toArray(new UpdateMerchantResponse[updateMerchantResponses.size()]);
  }

}
