package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLContext;
import iaik.security.ssl.SSLSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
  * Custom gateway class for GoChargeIt.
  *
  * While the charge is posted, a listener thread runs on the configured
  * listen port; its address on this host is sent to GoChargeIt as the
  * remote URL.
  */

public class GoChargeItGateway extends AbstractGateway
  implements Runnable
{
  final String host = "www.gochargeit.com";
  final String demoPath = "/cgi-bin/remotedemo.cgi";
  final String livePath = "/cgi-bin/remote.cgi";

  // Request fields
  static final String listenPortKey = "plugin.CCAuth.gochargeit.listenport";
  /**
   * This default is used when neither the properties file nor the config properties give a port.
   */
  static       int    listenPort = 61355;
  /**
   * The constructor re-reads the port from config only while this is false.
   */
  static       boolean listenPortLoaded = false;

  protected URL remoteUrl;
  protected StringBuffer requestBody = null;
  protected StringBuffer debugRequest = null;

  private  GoChargeItListener2 listenerThread = null;


  /**
   * This runs once, at class load. A missing file or a non-numeric port keeps the default; the
   * error is only printed.
   */
  static
  {
    try
    {
      java.util.Properties props = FMPluginBroker.JCGetProperties("Acme CCAuth.properties");
      String s = props.getProperty(listenPortKey, null);

      if (s != null)
        listenPort = Integer.parseInt(s);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * listenPort is static, so the value read here replaces the one every instance uses.
   */
  public GoChargeItGateway()
  {
    // Read the listen port for GoChargeIt
    try
    {
      if (!listenPortLoaded)
      {
        java.util.Properties props = getConfigProperties();
        String s = props.getProperty(listenPortKey, null);

        if (s != null)
          listenPort = Integer.parseInt(s);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * The reference is cleared only when the thread is still alive; a finished thread stays
   * referenced until the next charge replaces it.
   */
  public void stopListener()
  {
    try
    {
      if (listenerThread != null && listenerThread.isAlive())
      {
        listenerThread.stop();
        listenerThread = null;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }


  /**
    * Adds a parameter the a URL-encoded gateway request.
    *
    * @param name Parameter name.
    * @param value Parameter value.
    * @param prependAmpersand True to include an ampersand delimeter.
    */
  private void appendParam(String name, String value, boolean prependAmpersand)
  {
    // A null or empty value drops the whole pair, name included. Only ROUTE is sent without an
    // ampersand, and it is checked non-empty first, so the body never starts with "&".
    if (value != null && !value.equals(""))
      requestBody.append(
        (prependAmpersand ? "&" : "") +
        URLEncoder.encode(name) +
        "=" +
        URLEncoder.encode(value));
  }


  /**
   * run and buildRequest both perform the whole charge; run discards the response.
   */
  public void run()
  {
    postCharge();
  }

  public GatewayResponseBase buildRequest()
  {
    return postCharge();
  }


  // Error response if we can't build a GoChargeIt request
  public GoChargeItResponse errorResponse(String msg)
  {
    GoChargeItResponse resp = new GoChargeItResponse();
    // -1 marks a request that was rejected before anything was sent.
    resp.applyResult(-1, msg);
    return resp;
  }

  private boolean isNonEmpty(String s)
  {
    return (s != null && s.length() != 0);
  }


  /**
    * Builds the GoChargeIt request, sends it as an HTTPS post and returns
    * the response.
    *
    * @return A transaction result object
    */
  public GoChargeItResponse postCharge()
  {
    final String amount  = this.amount;
    final String merch   = shippingName;
    final String rurl    = "http://www.gochargeit.com/" + serialNumber + "/chargelink.htm?returning";
    final String name    = firstName + " " + lastName;
    int    port;

    try
    {
      // The static port is copied once, so the remote URL and the listener use the same port even
      // if listenPort changes meanwhile.
      port = listenPort;

      // A fresh body is built on each call. An early return below leaves a partial body visible
      // through getRequestText.
      requestBody = new StringBuffer();

      if (!isNonEmpty(serialNumber))
        return errorResponse("Invalid Login (ROUTE) parameter");
      else
        appendParam("ROUTE",    serialNumber, false);

      if (!isNonEmpty(amount))
        return errorResponse("Invalid charge amount");
      else
        appendParam("AMOUNT",   this.amount, true);


      if (!isNonEmpty(serialNumber))
        return errorResponse("Invalid Login (ROUTE) parameter");
      else
        appendParam("SID", merch, true);

      appendParam("F_TICKET",    invoiceNumber, true);
      appendParam("RETURNURL", rurl, true);
      // buildRemoteUrl returns "" on failure, and appendParam then leaves remoteurl out.
      appendParam("remoteurl", buildRemoteUrl(port), true);
      appendParam("TOTALLYREMOTE", "1", true);
      appendParam("F_CCADDR", address, true);
      appendParam("F_CCCITY", city, true);
      appendParam("F_CCSTATE", state, true);
      appendParam("F_CCZIP",  zipCode, true);
      appendParam("F_DESC", getComment(), true);

      appendParam("EXPIR", expirationDate, true);
      appendParam("F_CCNAME", name, true);

      if (!isNonEmpty(expirationDate))
        return errorResponse("Missing credit card expiration");

      if (!isNonEmpty(cardNumber))
        return errorResponse("Missing credit card account number");


      // Debug copy of the request with the card number hidden
      if (FMPluginBroker._debug)
      {
        // The copy is taken before CARD is appended, so the logged request never holds the card
        // number. CARD must stay the last field added.
        debugRequest = new StringBuffer(requestBody.toString());
        debugRequest.append("&CARD=HIDDEN");
      }

      appendParam("CARD",   cardNumber, true);
    }
    catch (Exception ex)
    {
      String error = "3,0,-1,Error while creating GoChargeIt URL:" + ex.getMessage() + ",0,0,0";
      System.out.println(error);
      // An exception while building the request is returned as a response, not thrown.
      return new GoChargeItResponse(error);
    }

    String content = new StringBuffer().toString();

    // Start the listener for the GoChargeIt callback.
    listenerThread = new GoChargeItListener2(port);
    listenerThread.start();

    try
    {
      // Ok, let's try to connect.
      GoChargeItResponse result = new GoChargeItResponse(
        postHttps(host,
                  443,
                  isTestMode() ? demoPath : livePath,
                  requestBody.toString()));

      return result;
    }
    catch (Exception e)
    {
      System.out.println(e);
      return new GoChargeItResponse(
        "3,0,-1,Exception thrown" + e.getMessage() + ",0,0,0");
    }
    finally
    {
      try
      {
        stopListener();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }


  /**
    * Builds the remote URL sent to GoChargeIt, pointing at the listener
    * port on this host.
    */
  private String buildRemoteUrl(int port)
  {
    try
    {
      InetAddress addr;
      String      remoteUrl;
      
      addr = InetAddress.getLocalHost();

      remoteUrl = "http://" + addr.getHostAddress() +
        ":" + String.valueOf(port) + "/foo";
      
      System.out.println("remoteURL = " + remoteUrl);

      return remoteUrl;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // Callers get an empty string, never null, when the local address can't be found.
    return "";
  }


  /**
    * Creates a socket over SSL, sends a post message and returns the
    * response hopefully.
    *
    * @param hostName Destination host.
    * @param serverPort Destination port.
    * @param path URL path.
    * @param data URL-encoded parameters and values.
    */
  private String postHttps(
    String hostName, int serverPort, String path, String data)
      throws IOException
  {
    SSLSocket s = null;
    InputStream inStream = null;
    OutputStream outStream = null;
    String answer = "";

    // Each post creates a new client context.
    SSLContext sslContext = new SSLClientContext();
    StringBuffer response = new StringBuffer();

    // create a socket over SSL and open it a client, i.e. start the SSL handshake

    try
    {
      s = new SSLSocket(hostName, serverPort, sslContext);

      inStream = s.getInputStream();
      outStream = s.getOutputStream();
      // Send the POST and receive the response.
      String postRequest =
        "POST " + path + " HTTP/1.0"+
        "\r\nHost: " + hostName +
        "\r\nContent-Length: " + data.length() +
        "\r\nContent-Type: application/x-www-form-urlencoded" +
        "\r\nAgent: JavaClient" +
        "\r\n\r\n";

      // debugRequest is set only when debugging was on in postCharge. Only the copy with the card
      // hidden is logged, never data.
      if (debugRequest != null)
        FMPluginBroker.debug(this,
          (postRequest + debugRequest.toString() + "\r\n"));

      // The body is URL-encoded ASCII, so the bytes written match the Content-Length character
      // count.
      outStream.write((postRequest + data + "\r\n").getBytes());

      outStream.flush();
      Thread.yield();

      // read loop
      char buf[] = new char[1024];
      int nr;
      InputStreamReader in = new InputStreamReader(inStream);
      try
      {
        int responseCount = 0;

        // With HTTP/1.0 the server closes the connection after replying, which ends this loop. The
        // raw text, status line and headers included, is returned.
        while ((nr = in.read(buf, 0, buf.length)) != -1)
        {
          String s1 = new String(buf, 0, nr);
          response.append(s1);
        }
      }
      catch (SocketException e)
      {
        // A "closed" socket error ends the read quietly and keeps what was read.
        if (!e.getMessage().toLowerCase().endsWith("closed"))
        {
          System.out.println("Read exception");
          e.printStackTrace();
        }
      }
      // Keep what was read; only report the error if nothing arrived.
      catch (IOException e)
      {
        if (response.length() == 0)
        {
          System.out.println(e.getMessage());
          try
          {
            s.close();
          }
          catch (IOException e2) { }
          return e.getMessage();
        }
      }

      if (FMPluginBroker._debug)
        FMPluginBroker.debug(this, "Response:\r\n" + response.toString());

      try
      {
        s.close();
      }
      catch (IOException e) { }

      return response.toString();
    }
    catch (IOException ioe)
    {
      if (s != null)
      {
        try
        {
          s.close();
        }
        catch (IOException e) { }
      }

      // The failure is passed on to postCharge, which reports it as an error response.
      if (!ioe.getMessage().toLowerCase().endsWith("closed connection"))
        System.out.println(ioe.getMessage());

      throw ioe;
    }
  }


  public String getRequestText()
  {
    if (requestBody != null)
      return requestBody.toString();
    else
      return "";
  }


  private final void printClassPath()
  {
    String cp = System.getProperty("java.class.path");
    StringTokenizer tok = new StringTokenizer(cp, ":");

    while (tok.hasMoreTokens())
    {
      System.out.println(tok.nextToken());
    }
  }


  public String toString()
  {
    return "GoChargeIt";
  }
}
