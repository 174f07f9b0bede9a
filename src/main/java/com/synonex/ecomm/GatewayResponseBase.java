package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;
import com.synonex.util.UrlCodec;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Base class for gateway responses: result codes, reference ids and extra response values.
 */
public abstract class GatewayResponseBase {

   protected String response         = "";    // response body
   protected String delimiter = ",";

   /**
    * resultCode takes the APPROVED, DECLINED and ERROR values below, while statusCode holds the
    * gateway's raw code.
    */
   protected int    resultCode       = 0;     // 1=approved, 2=declined, 3=error
   protected int    reasonCode       = 0;
   protected int    statusCode       = 0;
   protected boolean valid           = false;
   protected String avsCode          = "";
   protected String approvalCode     = "";
   protected String referenceId      = "";
   protected String batchId          = "";
   protected String captureReferenceId = "";
   protected String isoCode          = "";
   protected Hashtable extraResponses = new Hashtable(); // used for any  custom responses, such as CVV


   /**
    * These status constants share numbers with the result constants below (PENDING and APPROVED
    * are both 1), so compare each code only against its own set.
    */
   public final static int NONE       = 0;
   public final static int PENDING    = 1;
   public final static int RETRY      = 2;
   public final static int FAILED     = 3;
   public final static int TIMEOUT    = 4;
   public final static int CANCELLED  = 5;
   public final static int REJECTED   = 6;


   // Return values
   public final static int APPROVED   = 1;
   public final static int DECLINED   = 2;
   public final static int ERROR      = 3;

   /*
   *    native gateway response object, processed by processResponse()
   */
   protected Object nativeResponse = null;

   public GatewayResponseBase() {
   }

   /**
    * Calls the overridable processResponse from the constructor, so a subclass override runs
    * before the subclass's own field initializers and constructor body.
    */
   public GatewayResponseBase(String response) {
      setResponse(response);
      processResponse();
   }

   /*
   *   Obtain the response string and break into
   *   pieces of meaningful data. Overridden by subclasses.
   */
   protected void processResponse() { }

   public void setNativeResponse(Object nativeResponse) {
      this.nativeResponse = nativeResponse;
      // Re-derives all response fields whenever a new native object is set.
      processResponse();
   }

   public Object getNativeResponse() {
      return  this.nativeResponse;
   }

   /**
   *   this is the PRIMARY method for setting the result for this response
   */
   public void setResultCode(int resultCode) {
      this.resultCode = resultCode;
   }

   public String getExtraResponse(String name) {
      // Keys are stored lowercase, so lookups ignore case. A null name throws.
      return (String) extraResponses.get(name.toLowerCase());
   }

   public void setExtraResponse(String name, String value) {
      if (name != null) {
         FMPluginBroker.debug(this,"setExtraResponse: " + name + " = " + value);
      }
      // Hashtable rejects null keys and null values, so either one throws here.
      extraResponses.put(name.toLowerCase(),value);
   }

   public int getResultCode() {
      return this.resultCode;
   }

   public void setReasonCode(int reasonCode) {
      this.reasonCode = reasonCode;
   }

   public int getReasonCode() {
      return this.reasonCode;
   }

   public void setStatusCode(int statusCode) {
      this.statusCode = statusCode;
   }

   public int getStatusCode() {
      return this.statusCode;
   }

   public void setResponse(String response) {
      // Null is stored as an empty string. The other string setters below follow the same rule, so
      // their getters never return null.
      if (response == null) response = "";
      this.response = response;
   }

   public String getResponse() {
      return this.response;
   }

   public void setValid(boolean v) {
      this.valid = v;
   }

   public boolean isValid() {
      return this.valid;
   }

   public void setApprovalCode(String id) {
      if (id == null) id = "";
      this.approvalCode = id;
   }

   public String getApprovalCode() {
      return this.approvalCode;
   }

   public void setReferenceId(String id) {
      if (id == null) id = "";
      this.referenceId = id;
   }

   public String getReferenceId() {
      return this.referenceId;
   }

   public void setCaptureReferenceId(String refId) {
      if (refId == null) refId = "";
      this.captureReferenceId = refId;
   }

   public String getCaptureReferenceId() {
      return this.captureReferenceId;
   }

   public void setBatchId(String batchId) {
      if (batchId == null) batchId = "";
      this.batchId = batchId;
   }

   public String getBatchId() {
      return this.batchId;
   }

   public void setAvsCode(String avsCode) {
      if (avsCode == null) avsCode = "";
      this.avsCode = avsCode;
   }

   public String getAvsCode() {
      return this.avsCode;
   }

   public void setIsoCode(String isoCode) {
      if (isoCode == null) isoCode = "";
      this.isoCode = isoCode;
   }

   public String getIsoCode() {
      return this.isoCode;
   }

   /**
   * Return a very short, formatted transaction response code. Is overriden by subclasses.
   *
   * @return max 12 char string
   */
   public String formatCode(int resultCode) {
      // The base class returns an empty string; subclasses supply the actual code.
      String field = "";
      return field;
   }

   public boolean isApproved() {
      return resultCode == APPROVED;
   }

   public boolean isDeclined() {
      return resultCode == DECLINED;
   }

   public boolean isError() {
      return resultCode == ERROR;
   }

   /**
   *  @return a string containing only the digits (0-9) found in 'data'.
   */
   protected String extractDigits(String data) {
      // Null passes through as null. For example, "(555) 010-9999" gives "5550109999".
      // Character.isDigit also accepts non-ASCII Unicode digits.
      if (data == null) return data;
      int len = data.length();
      StringBuffer sb = new StringBuffer();
      for (int i=0; i<len; i++) {
         if (Character.isDigit(data.charAt(i))) sb.append(data.charAt(i));
      }
      return sb.toString();
   }

   /**
   * parse:  parse a query string into key/value pairs
   *
   * Parameters in the query string can be in the query_string in the form key=value
   *
   * @param    query_string        The URL query string to be parsed.
   * @param    reduceCase       when true, keys are all converted to lower case, otherwise, they are left as is.
   *
   * @returns        a Hashtable of all decoded keys and values
   */
   public Hashtable parseQueryString(String query_string, boolean reduceCase) {
   	  // query_string must not be null, because the tokenizer is built outside the try and a null
   	  // throws to the caller. An empty string gives an empty table.
   	  Hashtable q_hash = new Hashtable();

   	  String pair = null;
   	  String key = null;
   	  String key2 = null;
   	  String value = null;
   	  int equal_index = 0;

      // retrieve the query key name and value
   	  StringTokenizer qtk = new StringTokenizer(query_string, "&");
   	  while (qtk.hasMoreTokens()) {
   	      try {
   	    	  pair = qtk.nextToken();
   	          // Splits at the first "=", so "a=b=c" yields key "a" and value "b=c". A pair with no
   	          // "=" is skipped.
   	          equal_index = pair.indexOf("=");
      	      if (equal_index >= 0) {
		    	  key = pair.substring(0, equal_index);
	    	      value = pair.substring(equal_index + 1);
                  key2 = UrlCodec.decode(key);
                  value = UrlCodec.decode(value);
                  System.out.println(key2 + "=" + value);
	    	    	  // With lowercasing, keys that differ only in case collide. For any duplicate
	    	    	  // key the last value wins.
	    	    	  if (reduceCase) {
	    	    		  q_hash.put(key2.toLowerCase(), value);
      	      } else {
	    	    	  q_hash.put(key2, value);
      	      }
      	      } else {
	    	      System.out.println("Equal sign (=) not found");
	    	  }
	          } catch (Exception e) {
	    		  // A pair that fails to decode is skipped, and the remaining pairs still parse.
	    		  e.printStackTrace();
          }
      }

   	  return q_hash;
   }

    /**
     * extract: HTML-ish tags such as <a>b</a>
     */
    String extractTag(String text, String tagName) {
        // Matching ignores case, but the returned text keeps its original case; for example
        // "<Code>42</CODE>" with "code" gives "42". Only the first block is read, tags with
        // attributes are not matched, and null comes back if either tag is missing.
        int beginPos = 0, endPos = 0;
        String tagText = null;
        String beginTag = null;
        String endTag = null;

        // sanity checks
        if (tagName == null) return null;
        if (text == null) return null;

        // build begin and end tags
        beginTag = "<" +  tagName.toLowerCase() + ">";
        endTag =  "</" + tagName.toLowerCase() + ">";

        // get beginning and end positions of tag block
        beginPos = text.toLowerCase().indexOf(beginTag);
        if (beginPos >= 0) {

            // The end tag is searched for only after the begin tag, so an end tag earlier in the
            // text is ignored.
            endPos = text.toLowerCase().indexOf(endTag, beginPos+beginTag.length());
            if (endPos != -1) {
                tagText = text.substring(beginPos+beginTag.length(), endPos);
            }
        }
        return tagText;
    }

   protected void logDebug(Object _this, String message) {
      FMPluginBroker.debug(_this.toString(), message);
   }

   /**
    * Loads a resource through the system class loader. A missing resource or a load failure yields
    * an empty or partly filled Properties rather than an exception.
    */
   protected Properties loadProperties(String propName) {
      Properties properties = new Properties();
      InputStream is = null;
      try {
         is = ClassLoader.getSystemResourceAsStream(propName);
         if (is != null) {
            System.out.println("Got Prop Strings: ");
            properties.load(is);
         } else {
            System.out.println("Didn't load prop strings");
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      } finally {
         if (is != null) {
            try {
               is.close();
            } catch (Exception ignore) {
            }
         }
      }
      return properties;
   }

}
