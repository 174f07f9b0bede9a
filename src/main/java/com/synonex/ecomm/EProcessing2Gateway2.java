/*
 * Posts a card sale to the payment gateway as a URL-encoded form over a hand-built HTTP/1.0
 * request on an SSL socket, and wraps the reply in an EProcessing2Response2. buildRequest runs
 * processSale, which validates inherited order fields, fills requestBuffer through appendField and
 * then calls postOverSsl. postOverSsl reads until the stream ends and strips the headers with
 * extractBody. Failures come back as error lines from formatError with codes -1, -2, -4 or -5
 * rather than as exceptions. requestBuffer is rebuilt on each call, so an instance handles one
 * sale at a time.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import iaik.security.ssl.CipherSuiteList;
import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLContext;
import iaik.security.ssl.SSLSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;

public class EProcessing2Gateway2 extends AbstractGateway {

  /**
   * testHost is chosen when isTestMode() is true, but both fields hold the same host, so test mode
   * alone does not change the destination.
   */
  protected String liveHost = "www.eProcessingNetwork.Com";
  protected String transactPath = "/cgi-bin/tdbe/transact.pl";

  protected String testHost = "www.eProcessingNetwork.Com";

  protected URL url;
  protected StringBuffer requestBuffer = null;

  /**
   * Null or empty values are skipped, so optional fields are left out rather than sent blank, and
   * only the value is URL-encoded. For example, appendField("Zip", "12345", true) adds
   * "&Zip=12345".
   */
  private void appendField(String name, String value, boolean and) {
    if (value == null || value.equals(""))
      return;
    requestBuffer.append(
      new StringBuffer().append(String.valueOf(and ? "&" : "")).append(
        name).append("=").append(URLEncoder.encode(value)).toString());
  }

  public GatewayResponseBase buildRequest() {
    return processSale();
  }

  public EProcessing2Response2 processSale() {

    try {
      requestBuffer = new StringBuffer();

      // only sales (authorize+capture) are supported
      if (!getTransactionType().equalsIgnoreCase("AUTH_CAPTURE"))
        return new EProcessing2Response2(
          formatError(
            "[Internall Errror] Invalid transaction type: eProcessing Network only supports type Sale (authorize+capture)",
            "-1"));

      // check required fields: address, zipcode, amount, expiration, account
      if (isEmpty(getAddress())
        || isEmpty(getZipCode())
        || isEmpty(getAmount())
        || isEmpty(getExpirationDate())
        || isEmpty(getSerialNumber())
      ) {
        // Every required field is checked before any field is appended, so a gap returns code -4
        // without contacting the gateway.
        return new EProcessing2Response2(
          formatError(
            "[Internal Error] Missing required information. Required: Street Address, ZIP, Email, Account Number, Expiration and Total.",
            "-4"));
      }

      appendField("Total", getAmount(), false);
      appendField("ExpMonth", parseExpMonth(getExpirationDate()), true);
      // Only two year digits are sent: if parseExpYear gives "2027", substring(2) yields "27". A
      // shorter year throws here and ends in the -5 error below.
      appendField(
        "ExpYear",
        parseExpYear(getExpirationDate()).substring(2),
        true);
      appendField("Address", getAddress(), true);
      appendField("Zip", getZipCode(), true);
      appendField("Email", getEmail(), true);

      // add CVV2 info if theres a number
      String cvv2 = getCvv();
      if (!isEmpty(cvv2)) {
        appendField("CVV2", cvv2, true);
        appendField("CVV2Type", "1", true);
      }

      // use track data when present
      String trackData = getRegion();
      // getRegion carries swiped track data, which is sent as CardNo with Swiped=1 in place of the
      // typed number. Each branch logs the buffer before CardNo and ePNAccount are appended, with
      // placeholders standing in for them.
      if (!isEmpty(trackData) ){
        FMPluginBroker.debug(this,
          new StringBuffer()
            .append(requestBuffer.toString())
            .append("&CardNo=SWIPE_DATA_XX&ePNAccount=XXXXX")
            .append("&Swiped=1")
            .toString());
        appendField("Swiped", "1", true);
        appendField("CardNo", trackData, true);
      } else {
        FMPluginBroker.debug(this,new StringBuffer()
            .append(requestBuffer.toString())
            .append("&CardNo=XXX&ePNAccount=XXXXX")
            .toString());

        appendField("CardNo", getCardNumber(), true);
      }

      appendField("ePNAccount", getSerialNumber(), true);
    } catch (Exception e) {
      String s =
        new StringBuffer()
          .append("Error while creating eProcessing2 request:")
          .append(e.getMessage())
          .toString();
      System.out.println(s);
      return new EProcessing2Response2(formatError(s, "-5"));
    }
    try {
      String response = null;
      response =
        postOverSsl(
          isTestMode() ? testHost : liveHost,
          443,
          transactPath,
          requestBuffer.toString(),
          null);
      return new EProcessing2Response2(response);
    } catch (Exception e) {
      System.out.println(e);
      return new EProcessing2Response2(
        formatError(
          new StringBuffer()
            .append("Exception thrown: ")
            .append(e.getMessage())
            .toString(),
          "-2"));
    }
  }

  /**
   * HTTP/1.0 without keep-alive makes the server close the stream, and that close is what ends the
   * read loop. Content-Length counts characters, which equals the byte count when the default
   * charset writes ASCII one byte per character, since the form is ASCII after URL encoding.
   */
  private String postOverSsl(String host, int port, String path, String data, String referer) throws IOException {
    SSLSocket sslsocket = null;
    InputStream istream = null;
    OutputStream ostream = null;

    // create SSLContext and override protocol and cipher suite settings
    SSLContext sslContext = new SSLClientContext();
    // restrict to protocol versions 769 (TLS 1.0) to 771 (TLS 1.2)
    sslContext.setAllowedProtocolVersions(
      769,
      771);
    // use cipher suite list 2
    sslContext.setEnabledCipherSuites(new CipherSuiteList(
      2).toArray());

    StringBuffer sb = new StringBuffer();
    // read response from sslsocket
    try {
      sslsocket = new SSLSocket(host, port, sslContext);

      istream = sslsocket.getInputStream();
      ostream = sslsocket.getOutputStream();

      ostream.write(
        new StringBuffer()
          .append("POST ")
          .append(path)
          .append(" HTTP/1.0\r\n")
          .append("Host: ")
          .append(host)
          .append("\r\n")
          .append(referer == null ? "" : new StringBuffer().append("Referer: ").append(referer).append("\r\n").toString())
          .append("Content-Length: ")
          .append(data.length())
          .append("\r\n\r\n")
          .append(data)
          .toString()
          .getBytes());
      ostream.flush();
      // read the response
      InputStreamReader isr = new InputStreamReader(istream);
      char buffer[] = new char[1024];
      int len = 0;
      try {
        String s = null;
        while ((len = isr.read(buffer, 0, buffer.length)) != -1) {
          FMPluginBroker.debug( this,new StringBuffer().append(">>").append(new String(buffer, 0, len)).toString());
          sb.append(new String(buffer, 0, len));
        }
      } catch (SocketException se) {
        if (se.getMessage().toLowerCase().endsWith("closed") == false) {
          System.out.println("Read exception");
          se.printStackTrace();
        }
      } catch (IOException ioe) {
        // If nothing was read, the exception message itself is returned as the response. If some
        // data arrived, the error is dropped and that partial data is used.
        if (sb == null || sb.length() == 0) {
          System.out.println(ioe.getMessage());
          return ioe.getMessage();
        }
      }

      // close the socket
      try {
        sslsocket.close();
      } catch (IOException e) {
      }
      // Return response
      return extractBody(sb.toString());
    } catch (IOException e) {
      // Connect or write failures are rethrown if nothing was read. Otherwise the raw text is
      // returned with its headers, without passing through extractBody.
      if (e.getMessage().toLowerCase().endsWith(
        "closed connection")
        == false)
        System.out.println(e.getMessage());

      if (sb.length() == 0)
        throw e;
      return sb.toString();
    } finally {
      if (sslsocket != null) {
        try {
          sslsocket.close();
        } catch (IOException e) {
        }
      }
    }
  }

  /**
   * Commas become spaces so the message cannot split the three quoted fields. For example,
   * formatError("bad, x", "-2") gives "Ebad  x","Internal Error: -2","".
   */
  private String formatError(String response, String errNumber) {
    response = response.replace(',', ' ');
    return new StringBuffer()
    .append("\"E")
    .append(response)
    .append("\",\"Internal Error: ")
    .append(errNumber)
    .append("\",\"\"")
    .toString();
  }

  // returns the text after the first blank line (the HTTP body), or the whole text if there is none
  private String extractBody(String sb) {
    String result = null;
    if (sb == null || sb.length() == 0)
      return sb;
    char chars[] = sb.toCharArray();
    int len = chars.length - 1;
    boolean bTerm = false;
    int i = 0;
    // len stops one short so chars[i + 1] stays in range. The first CRLF sets bTerm and skips its
    // LF, and any other character clears it. For "H\r\n\r\nbody" (len 8), the second CRLF is at i
    // = 3, giving count 8 - 3 - 1 = 4 and the result "body".
    for (i = 0; i < len; i++) {
      if (chars[i] == '\r' && chars[i + 1] == '\n') // find two consecutive \r\n
        if (bTerm)
          return new String(chars, i + 2, len - i - 1);
        else {
          bTerm = true;
          i++;
          continue;
        } else //reset bTerm flag
        bTerm = false;

    }
    return sb;

  }

  public String toString() {
    return "eProcessing2";
  }

}
