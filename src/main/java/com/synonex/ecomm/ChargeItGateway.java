/*
 * Sends a card charge to a remote payment service over TLS and turns the reply into a
 * ChargeItResponse. authorize builds a URL-encoded form body in ReqBuff from the inherited order
 * fields, starts a listener thread on the shared static ListenPort, posts the body with
 * doENGetURL, and stops the listener in a finally block. The request asks the service to call back
 * to this host on that port through the remoteurl parameter, so the port must be settled before
 * authorize runs. Validation and encoding failures come back as error responses rather than
 * exceptions, and sendTransaction and run both go through authorize.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;

import iaik.security.ssl.CipherSuite;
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
import java.util.Properties;
import java.util.StringTokenizer;

public class ChargeItGateway extends PaymentGateway implements Runnable {
    final String ChargeItServer = "www.gochargeit.com";
    final String TestCGI        ="/cgi-bin/remotedemo.cgi";
    final String LiveCGI        ="/cgi-bin/remote.cgi";
                         
    /**
     * Property key whose integer value overrides the default callback port; it is read from a
     * properties file when the class loads and again from getPreferences in the constructor.
     */
    static final String ChargeItPortProp = "plugin.CCAuth.gochargeit.listenport";

    protected URL authnet;
    /**
     * Form body under construction; it is rebuilt at the start of each authorize and keeps the
     * last request for getRequestString, card number included once that step is reached.
     */
    protected StringBuffer ReqBuff = null;
    /**
     * Copy of the request with the card replaced by a placeholder; it is set only when the
     * broker's debug flag is on and is used only for logging the POST.
     */
    protected StringBuffer LogBuff = null;
    private GoChargeItListener listenerThread = null;
    
    /**
     * Static and shared by every instance, so a value read by one constructor changes the port
     * that all later authorize calls listen on and advertise; 61355 when no property is set.
     */
    static int ListenPort = 61355;
    /**
     * While this is false, every constructor rereads the port from getPreferences.
     */
    static boolean ReadPort = false;

    static {
        // A missing property keeps the default; a non-numeric one throws NumberFormatException,
        // which is printed and leaves the earlier value in place.
        try {
            Properties prop = FMPluginBroker.JCGetProperties("Acme CCAuth.properties");
            String portStr = prop.getProperty(ChargeItPortProp, null);
            if (portStr != null) ListenPort = Integer.parseInt(portStr);
        } catch (Exception e) { e.printStackTrace(); }
    }
    
    public  ChargeItGateway() { 
        try {
            if (!ReadPort) {
                Properties prop = getPreferences();
                String portStr = prop.getProperty(ChargeItPortProp, null);
                if (portStr != null) ListenPort = Integer.parseInt(portStr);        
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
    
    public void stopListener() {
        try {
            // Acts only on a live thread, so a second call or a listener that never started passes
            // through quietly; clearing the field marks it as gone.
            if ((listenerThread != null) && listenerThread.isAlive()) {
                listenerThread.stop();
                listenerThread = null;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
    
    private void addReqParam(String name, String val, boolean appendAmper) {
        // Null and empty values are dropped, so optional fields such as SID or an empty remote URL
        // never appear in the body. The flag adds the '&' separator and must be false only for the
        // first parameter; the single-argument encode uses the platform default charset.
        if (val == null  ||  val.equals(""))  return;
        ReqBuff.append((appendAmper?"&":"") + URLEncoder.encode(name) + "=" + URLEncoder.encode(val));
    }

    /**
     * Lets the gateway run on its own thread; the response is discarded there, so callers that
     * need it use sendTransaction.
     */
    public void run() {
        authorize();
    }
    
    public PaymentResponse sendTransaction() {
        return authorize();
    }
    
    /**
     * Response code 3 with reason -1 and the message as text, built without contacting the
     * service.
     */
    public ChargeItResponse errorResponse(String errMsg) {
        ChargeItResponse resp = new ChargeItResponse();
        resp.setError(-1, errMsg);
        return resp;
    }
    
    private boolean validInput(String s) {
        if (s == null  || s.length() == 0)  return false;
        return true;
    }
    
    public ChargeItResponse authorize() {
                
        // Read once so the listener and the callback URL in the request use the same port even if
        // the static field changes meanwhile.
        int port = ChargeItGateway.ListenPort;
        
        try {
            ReqBuff = new StringBuffer();
            
            if (!validInput(fLogin))
                return errorResponse("Invalid Login (ROUTE) parameter");
            // ROUTE must come first because it is the only parameter added without a leading '&'.
            addReqParam("ROUTE", fLogin, false);

            if (!validInput(fAmount))
                return errorResponse("Invalid charge amount");
            addReqParam("AMOUNT", fAmount, true);
            
            if (!validInput(fLogin))
                return errorResponse("Invalid Login (ROUTE) parameter");

            addReqParam("SID", fCustomerID, true);
            addReqParam("F_TICKET", fInvoice, true);
            
            // The login is inserted as a path segment of the return address.
            String returnurl = "http://www.gochargeit.com/"+fLogin+"/chargelink.htm?returning";
            
            addReqParam("RETURNURL", returnurl, true);
            
            // If the local address cannot be found this is empty, and addReqParam then leaves
            // remoteurl out of the request.
            String remoteurl = makeRemoteURL(port);

            addReqParam("remoteurl", remoteurl, true);
            addReqParam("TOTALLYREMOTE", "1", true);

            addReqParam("F_CCADDR", fAddress, true);
            addReqParam("F_CCCITY", fCity, true);
            addReqParam("F_CCSTATE", fState, true);
            addReqParam("F_CCZIP", fZip, true);
            addReqParam("F_DESC", getDescription(), true);
            addReqParam("EXPIR", fExp, true);
            addReqParam("F_CCNAME", fFname+" "+fLname, true);
            
            if (!validInput(fExp))
                return errorResponse("Missing credit card expiration");

            if (!validInput(fCc))
                return errorResponse("Missing credit card account number");

            // The log copy is taken before CARD is appended, so debug output shows CARD=HIDDEN
            // instead of the number.
            if (FMPluginBroker._debug) {
                LogBuff = new StringBuffer(ReqBuff.toString());
                LogBuff.append("&CARD=HIDDEN");
            }
            addReqParam("CARD", fCc, true);
        } catch (Exception e) {
            // Comma-separated error text; ChargeItResponse finds no result block in it and so
            // reports code 3 with this whole string as the text.
            String errStr = "3,0,-1,Error while creating GoChargeIt URL:" + e.getMessage() + ",0,0,0";
            System.out.println(errStr);
            return new ChargeItResponse(errStr);
        }
        
        StringBuffer respStr = new StringBuffer();
        ChargeItResponse ret;
        // Started before posting so the port is already open when the service calls back to the
        // remote URL; each call creates a new thread.
        listenerThread = new GoChargeItListener(port);
        listenerThread.start();

        try {
            // Port 443 over TLS; sendTestRequest picks the test CGI path instead of the live one.
            ret = new ChargeItResponse(doENGetURL(ChargeItServer,
                    443,
                    sendTestRequest()? TestCGI : LiveCGI,
                    ReqBuff.toString()));
        } catch (Exception e) {
            System.out.println(e);
            ret = new ChargeItResponse("3,0,-1,Exception thrown" + e.getMessage() +",0,0,0");
        } finally {
            try {
                stopListener();
            } catch (Exception e) { e.printStackTrace(); }
        }

        return ret;
    }    
    
    private String makeRemoteURL(int port) {
        try {
            InetAddress ia = InetAddress.getLocalHost();
            String url = "http://" + ia.getHostAddress() + ":" + 
                    String.valueOf(port) + "/foo";
            System.out.println("remoteURL = "+url);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ""; 
    }
    
    private String doENGetURL(String server, int port, String cgi, String params) throws IOException {
        SSLSocket sock = null;
        InputStream In = null;
        OutputStream Out = null;
        String Response = "";
        
        SSLContext sslc = new SSLClientContext();
        // Only these two ECDHE-RSA AES-GCM suites are enabled, so the handshake fails against a
        // server that offers neither.
        CipherSuite suites[] = { CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256
        };        
        sslc.setEnabledCipherSuites(suites);
        
        StringBuffer b = new StringBuffer();

        try {
            // Open the socket, get the streams
            sock = new SSLSocket(server, port, sslc);

            In = sock.getInputStream();

            Out = sock.getOutputStream();

            // HTTP/1.0 without keep-alive, so the server closes the connection after replying and
            // the read loop below ends at end of stream.
            String str1 = "POST "+cgi+" HTTP/1.0\r\n";
            String str2 = "Host: "+server+"\r\n";
            // Content-Length counts characters, which equals the byte count here because the
            // URL-encoded body is plain ASCII.
            String str3 = "Content-Length: " + params.length() + "\r\n";
            String str4 = "Content-Type: application/x-www-form-urlencoded\r\n";
            String str5 = "Agent: JavaClient\r\n\r\n";
            
            String hdrbody = str1+str2+str3+str4+str5;
            
            // Logs the masked LogBuff body rather than params, which carries the card number.
            if (LogBuff != null)
                FMPluginBroker.debug(this, hdrbody + LogBuff.toString() + "\r\n");
                
            Out.write((hdrbody + params + "\r\n").getBytes());

            Out.flush();
            Thread.yield();

            // Read all of the bytes into the buffer
            InputStreamReader isr = new InputStreamReader(In);
            char[] charbuff = new char[1024];

            int count = 0;
            try {
                int bytesRead = 0;

                // Collects headers and body together; ChargeItResponse later scans the lines for
                // its result marker.
                while ((bytesRead = isr.read(charbuff, 0, charbuff.length)) != (-1))
                    b.append(new String(charbuff, 0, bytesRead));
            } catch (java.net.SocketException e) {
                // A socket error whose message ends in 'closed' is taken as the normal end of the
                // reply and is not reported; the text read so far is kept.
                if (!e.getMessage().toLowerCase().endsWith("closed")) {
                    System.out.println("Read exception");
                    e.printStackTrace();
                }
            } 
            catch (IOException e) {
                // If nothing was read, the exception message itself becomes the response string,
                // which the parser then reports with code 3.
                if (b.length() == 0) {
                    System.out.println(e.getMessage());
                    return e.getMessage();
                }
            }

            if (FMPluginBroker._debug) {
                FMPluginBroker.debug(this, "Response:\r\n" + b.toString());
            }

            try {
                sock.close();
            } catch (IOException e1) {}
        } 
        catch (IOException e) {
            if (!e.getMessage().toLowerCase().endsWith("closed connection")) {
                System.out.println(e.getMessage());
            }
            
            // Rethrown so authorize reports code 3 with the message.
            throw e;
        }
        finally {
            // Closes the socket on every path, including the rethrow above; the earlier close
            // covers only the normal path.
            try {
                if (sock != null) sock.close();
            } catch (IOException e1) {}
        }

        return b.toString();
    }

    public String getRequestString() {
        // Empty string before the first authorize.
        if (ReqBuff != null)
            return ReqBuff.toString();
        return "";
    }
    
    private final void dumpClasspath() {
        String cp = System.getProperty("java.class.path");
        // Splits only on ':', the Unix path separator.
        StringTokenizer st = new StringTokenizer(cp,":");
        while (st.hasMoreTokens()) {
            System.out.println(st.nextToken());
        }
    }
    
    /**
     * Short name used when the gateway is printed.
     */
    public String toString() {
        return "GoChargeIt";
    }
}
