/*
 * Extends AuthnetGateway2, overriding getHost and getPath to return this class's own host and
 * order-path fields.
 */
package com.synonex.ecomm;

public class EProcessingGateway2 extends AuthnetGateway2 {

  /** URLS */
  protected String host = "www.eProcessingNetwork.com";
  protected String path = "/cgi-bin/an/order.pl";

  protected String getHost() {
    return host;
  }

  protected String getPath() {
    return path;
  }

  public String toString() {
    return "eProcessing";
  }

}
