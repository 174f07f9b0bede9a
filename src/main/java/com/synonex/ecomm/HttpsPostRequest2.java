/*
 * Turns HttpsRequest2 into a form POST. requestMethod and doesOutput report POST with an output
 * body, and customizeConnection sets headers and writes requestBody onto the connection.
 */
package com.synonex.ecomm;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

public class HttpsPostRequest2 extends HttpsRequest2 {

  public HttpsPostRequest2(
    URL url,
    String postData,
    Hashtable headers) {
    super(url.getHost(), url.getFile(), url.getPort(), null, postData, headers);
    // The superclass receives only host, file and port, so the URL's protocol is copied here.
    // getPort() is -1 when the URL has no explicit port.
    protocol = url.getProtocol();
  }

  public HttpsPostRequest2(String host,
    String file,
    int port,
    String usernPass,
    String postData,
    Hashtable headers) {
    super(host, file, port, usernPass, postData, headers);
  }

  protected String requestMethod() {
    return "POST";
  }

  protected boolean doesOutput() {
    return true;
  }

  protected void customizeConnection(URLConnection c) throws IOException {
    if (requestBody == null) {
      System.out.println("NULL Post Data!!");
      return;
    }
    // A Content-Type that was already set is kept, and only a missing one defaults to form
    // encoding.
    if (c.getRequestProperty("Content-Type") == null)
      c.setRequestProperty(
        "Content-Type",
        "application/x-www-form-urlencoded");
    // writeBytes emits the low byte of each char, so the byte count equals requestBody.length(),
    // but characters above 255 lose their high bits.
    c.setRequestProperty(
      "Content-Length",
      String.valueOf(requestBody.length()));

    OutputStream out = null;
    try {
      out = c.getOutputStream();
      if (out == null) {
        System.out.println("HttpsPost:writeOutput: Null output stream");

      }
    } catch (IOException ioe) {
      System.out.println("Failed to get output stream");
      ioe.printStackTrace();
      throw ioe;
    }
    System.out.println( new StringBuffer().append("PostData length:").append(requestBody.length()).toString());
    DataOutputStream printout = new DataOutputStream(out);
    printout.writeBytes(requestBody);
    printout.flush();
  }

  public String toString() {
    return "HttpsPostRequest";
  }

}
