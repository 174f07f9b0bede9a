/*
 * Builds a URL-encoded form body from the inherited order and card getters, posts it over an IAIK
 * SSL socket as a hand-written HTTP/1.0 request, and wraps either the reply or an error string in
 * a BluePayResponse2. Both run and buildRequest delegate to submitTransaction, and run discards
 * its result. The request body is held in a field that submitTransaction rebuilds at the start of
 * each call before posting it. The host is fixed and port 443 is used, while the path depends on
 * isTestMode. Failures are not thrown but returned as the query-like string that formatError
 * produces.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLContext;
import iaik.security.ssl.SSLSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URLEncoder;

public class BluePayTransaction extends AbstractGateway implements Runnable {
  protected String host = "bluepay.onlinedatacorp.com";
  protected String testPath = "/test/bluepaylitetest.asp";
  protected String prodPath = "/prod/bluepaylite.asp";
  protected StringBuffer requestBody = null;

  protected String getHost() {
    return host;
  }

  protected String getPath() {
    return isTestMode() ? testPath : prodPath;
  }

  /**
   * Null or empty values are skipped entirely, so optional fields simply vanish from the body.
   * Only the first parameter passes false, so the body does not start with "&". For example,
   * ("Name", "Jo Ann", true) appends "&Name=Jo+Ann".
   */
  private void appendParam(String name, String value, boolean prependAmpersand) {
    if ((value != null) && !value.equals("")) {
      requestBody.append ((prependAmpersand ? "&" : "") + name + "=" + URLEncoder.encode(value));
    }
  }

  public void run() {
    submitTransaction();
  }

  public GatewayResponseBase buildRequest() {
    return submitTransaction();
  }

  public BluePayResponse2 submitTransaction() {
    try {
      requestBody = new StringBuffer();
      appendParam("merchant", getSerialNumber(), false);
      appendParam("Amount", getAmount(), true);
      appendParam("CC_NUM", getCardNumber(), true);
      appendParam("CC_Expires", getExpirationDate(), true);
      String tType = getTransactionType();
      // AUTH_CAPTURE maps to SALE and AUTH_ONLY maps to AUTH, ignoring case. Any other type
      // returns an error response before any network call is made.
      if (tType.equalsIgnoreCase("AUTH_CAPTURE")) {
        appendParam("Transaction_Type", "SALE", true);
      } else if (tType.equalsIgnoreCase("AUTH_ONLY"))  {
        appendParam("Transaction_Type", "AUTH", true);
      } else {
        return new BluePayResponse2(formatError("Unsupported transation type; must be AUTH_CAPTURE or AUTH_ONLY"));
      }

      tType = getTransactionType();
      appendParam("CVCCVV2", nullToEmpty(getCvv()), true);
      appendParam("Order_id", getInvoiceNumber(), true);
      appendParam("Comment", getComment(), true);
      appendParam("Name", getFirstName() + " " + getLastName(), true);
      appendParam("Email", getEmail(), true);
      appendParam("Addr1", getAddress(), true);
      // Because the value is empty, appendParam never writes Addr2.
      appendParam("Addr2", "", true);
      appendParam("City", getCity(), true);
      appendParam("State", getState(), true);
      appendParam("ZipCode", getZipCode(), true);
      appendParam("Phone", nullToEmpty(getPhone()), true);
      // The debug copy masks the card number and CVV: each value up to the next "&" is replaced,
      // so "CC_NUM=4111..." is logged as "CC_NUM=****".
      if (FMPluginBroker._debug) FMPluginBroker.debug(this, requestBody.toString().replaceAll("(CC_NUM|CVCCVV2)=[^&]*", "$1=****"));
    } catch (Exception e) {
      String eMsg = formatError("Error while creating BluePay Transaction:"+e.getMessage());
      System.out.println(eMsg);
      return new BluePayResponse2(eMsg);
    }
    try {
      // The string returned here is the whole HTTP reply, with the status line and headers
      // included. Network failures become an error response.
      return new BluePayResponse2(postOverSsl(getHost(), 443, getPath(), requestBody.toString()));
    } catch (Exception ioe) {
      System.out.println(ioe);
      return new BluePayResponse2(formatError("Exception thrown"+ioe.getMessage()));
    }
  }

  private String postOverSsl(String host, int port, String path, String request)
    throws IOException {
    Object inStream = null;
    Object outStream = null;
    SSLSocket vSSLsocket = null;
    SSLContext vSSLcontext = new SSLClientContext();
    StringBuffer vBb1 = new StringBuffer();
    try {
      vSSLsocket = new SSLSocket(host, port, vSSLcontext);
      InputStream vIn = vSSLsocket.getInputStream();
      OutputStream vOut = vSSLsocket.getOutputStream();

      StringBuffer vSb = new StringBuffer();
      vSb.append((new StringBuffer("POST ")).append(path).append(" HTTP/1.0\r\n").append("Host: ").append(host).append("\r\n").toString());
      vSb.append((new StringBuffer("Content-type: ")).append("application/x-www-form-urlencoded").append("\r\n").toString());
      // Content-Length counts characters. The body is URL-encoded ASCII, so this count matches the
      // bytes that getBytes writes.
      vSb.append((new StringBuffer("Content-Length: ")).append(request.length()).append("\r\n\r\n").toString());
      vSb.append(request);
      vOut.write(vSb.toString().getBytes());
      vOut.flush();

      InputStreamReader vIr = new InputStreamReader(vIn);
      char vBuf[] = new char[1024];
      int vSize = 0;
      try {
        Object vSs = null;
        // Reads until end of stream, since an HTTP/1.0 server closes the connection after
        // replying.
        while (( vSize=vIr.read(vBuf, 0, vBuf.length)) != -1) {
          FMPluginBroker.debug(this, ">>" + new String(vBuf, 0, vSize));
          vBb1.append(new String(vBuf, 0, vSize));
        }
      }
      catch (SocketException se) {
        // A SocketException whose message ends with "closed" is treated as a normal end of stream,
        // and the text read so far is returned.
        if (!(se.getMessage().toLowerCase().endsWith("closed")) ) {
          System.out.println("Read exception");
          se.printStackTrace();
        }
      }
      catch (IOException ioe) {
        // For any other read error, the error message is returned as the body if nothing was read;
        // otherwise the partial text is kept.
        if (vBb1.length() == 0) {
          System.out.println(ioe.getMessage());
          return(ioe.getMessage());
        }
      }
      try {
        vSSLsocket.close();
      }
      catch(IOException ioe) {}
      return vBb1.toString();
    }
    catch (IOException ioe) {
      // When the connect or write fails and nothing was read, the exception is rethrown to
      // submitTransaction; otherwise the partial text is returned.
      if (! ioe.getMessage().toLowerCase().endsWith("closed connection")) {
        System.out.println(ioe.getMessage());
      }
      if (vBb1.length() == 0) {
        throw ioe;
      }
      return vBb1.toString();
    }
    finally {
      if (vSSLsocket != null) {
        try {
          vSSLsocket.close();
        }
        catch(IOException ioe) {}
      }
    }
  }

  /**
   * Returns the text after the first CR LF CR LF. vDl records whether the previous pair was a CR
   * LF. For "H\r\n\r\nabc", the first pair sets vDl to 1, and the second pair returns "abc", of
   * length vCc-vIx-1.
   */
  private String extractBody(String httpResponse) {
    char vCbf[] = null;
    if (httpResponse == null || httpResponse.length() == 0) {
      return httpResponse;
    }
    vCbf = httpResponse.toCharArray();

    // returns the text after the first blank line (two \r\n in a row);
    // without one the whole response is returned
    int vCc = vCbf.length - 1;
    int vDl = 0;
    for (int vIx = 0; vIx < vCc; vIx++) {
      if ((vCbf[vIx] == 0xD) && vCbf[vIx+1] == 0xA) {
        if (vDl != 0) {
          return new String(vCbf, vIx+2, vCc-vIx-1);
        }
        ++vIx;
        vDl = 1;
      } else {
        vDl = 0;
      }
    }
    return httpResponse;
  }

  private String formatError(String eMsg) {
    // The message is inserted without URL encoding.
    return "?Result=ERROR&missing="+eMsg+"\"";
  }

  public String toString() {
    return "BluePay";
  }
}
