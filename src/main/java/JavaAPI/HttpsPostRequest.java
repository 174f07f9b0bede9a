package JavaAPI;

import com.synonex.ecomm.HttpsRequest;
import com.sun.net.ssl.HttpsURLConnection;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

/**
* Sends Requests to MPG
*/
public class HttpsPostRequest extends Request {
  private static final String MONERIS_PROTOCOL = "https";
  private static final String MONERIS_HOST = "www3.moneris.com";
  private static final int MONERIS_PORT = 43924;
  private static final String MONERIS_FILE = "/gateway2/servlet/MpgRequest";
  private static final String API_VERSION = "MPG Version 2.01";
  private static final String CLIENT_TIMEOUT = "30";
  private boolean isTestRequest = false;
  /**
   * This is an instance field, so choosing the test host affects only this object. Protocol, port
   * and path are shared by every request.
   */
  private String ACTUAL_HOST = "www3.moneris.com";
  
  //Response fields
  Response response = null;
  /**
   * After doRequest, either response is set and inError is false, or inError is true and
   * errorMessage is set. getReceipt relies on exactly one of these holding.
   */
  boolean inError = false;
  String errorMessage = null;

  /**
   ** HttpsPost Constructor taking in one XMLable request.
   * @params: storeId & storeKey Strings identifying the store.
   *          XMLable request to be sent to Moneris
   *          useTestHost sends the request to the test host instead
  */
  public HttpsPostRequest (String storeId, String storeKey, XMLable request, boolean useTestHost) {
    super (storeId, storeKey, request);
    // This must run before doRequest, because the URL is built from ACTUAL_HOST there. The array
    // constructor has no such flag and always uses the default host.
    if (useTestHost) {
		ACTUAL_HOST = "esqa.moneris.com";
	}		
    // Creating the object sends the request. Any Exception is recorded in inError and errorMessage
    // rather than thrown, so callers must check the result through getReceipt.
    doRequest();
  }

  /**
   ** HttpsPost Constructor taking in one XMLable array.
   * @params: storeId & storeKey Strings identifying the store.
   *          XMLable array to be sent to Moneris
  */
  public HttpsPostRequest (String storeId, String storeKey, XMLable[] request) {
    super (storeId, storeKey, request);
    doRequest();
  }

  /**
   * Send the request data to the MONERIS server via HTTPS post and parse
   * its reply into a Response. On failure, inError and errorMessage are set.
   */
  void doRequest() {
    new ByteArrayOutputStream();
    try {
      URL server = new URL(MONERIS_PROTOCOL, ACTUAL_HOST, MONERIS_PORT, MONERIS_FILE);
      URLConnection connection = server.openConnection();
      ((HttpsURLConnection)connection).setSSLSocketFactory(HttpsRequest.sslSF);
      connection.setDoOutput(true); // So that we can send data
      connection.setUseCaches (false); // Don't store anything in local cache
      connection.setRequestProperty("Content-Type",
                                    "application/x-www-form-urlencoded");
      connection.setRequestProperty ("User-Agent", API_VERSION);
      connection.setRequestProperty ("Timeout", CLIENT_TIMEOUT);
      connection.setConnectTimeout(Integer.parseInt(CLIENT_TIMEOUT) * 1000);
      connection.setReadTimeout(Integer.parseInt(CLIENT_TIMEOUT) * 1000);
      DataOutputStream printout = new DataOutputStream(connection.getOutputStream());
      /*
       * Thanks to the Xmlable interface, the object can be written directly to the
       * DataOutputStream
       */
      try {
        doXml (printout);
        // The body is flushed and closed before the reply is read, so the whole request is sent
        // first.
        printout.flush();
      } finally {
        printout.close();
      }
      InputStream is = connection.getInputStream();
      // This is assigned last, so response stays null whenever any earlier step throws.
      try {
        response = new Response(is);
      } finally {
        is.close();
      }
    }
    catch (MalformedURLException mue) {
      inError = true;
      errorMessage = new StringBuffer ("Bad URL: ").append(mue.getMessage())
                     .toString();
    }
    catch (IOException ioe) {
      inError = true;
      errorMessage = new StringBuffer ("Input/Output Error: ")
                     .append(ioe.getMessage())
                     .toString();
    }
    catch (XMLableException xmle) {
      inError = true;
      errorMessage = new StringBuffer ("XML Parse Error in Response: ")
                     .append(xmle.getMessage())
                     .toString();
    }
    catch (Exception e) {
      // This is the catch-all that keeps the constructors from throwing. If the exception has no
      // message, append writes the text "null".
      inError = true;
      errorMessage = new StringBuffer ("Unknown Error: ")
                     .append(e.getMessage())
                     .toString();
    }
  }

  /**
   * Returns a Receipt whose ReceiptId is "Global Error Receipt", carrying the
   * error message; the other fields are set to "null" and Complete to "false".
   */
  private Receipt getGlobalErrorReceipt () {
    Hashtable receiptTable = new Hashtable();
    receiptTable.put("ReceiptId","Global Error Receipt");
    receiptTable.put("ReferenceNum","null");
    receiptTable.put("ResponseCode","null");
    receiptTable.put("ISO","null");
    receiptTable.put("AuthCode","null");
    receiptTable.put("TransTime","null");
    receiptTable.put("TransDate","null");
    receiptTable.put("TransType","null");
    receiptTable.put("Complete","false");
    // errorMessage is the only entry that varies; every other field is a fixed placeholder.
    receiptTable.put("Message",errorMessage);
    receiptTable.put("TransAmount","null");
    receiptTable.put("CardType","null");
    receiptTable.put("TransID","null");
    receiptTable.put("TimedOut","null");
    receiptTable.put("BankTotals","null");
    receiptTable.put("Ticket","null");
    return new Receipt(receiptTable);
  }
  /**
   * Get the receipt from the xml response.
   *
   * @return the global error receipt if the request failed,
   *              otherwise the first receipt of the response.
   */
  public Receipt getReceipt() {
    // Only the first receipt is returned, even if the response holds more.
    if (inError)
      return getGlobalErrorReceipt();
    else
      return response.getReceipts()[0];
  }
}
