/*
 * Performs one HTTP or HTTPS request per doRequest() call through HttpURLConnection and keeps the
 * outcome on the instance: status code, response headers, content length and body text. Subclasses
 * change the method and body through getRequestMethod(), getDoOutput() and writeOutput(). Every
 * constructor calls INIT(), which runs its body once to point the trust store at a jssecacerts
 * file when one exists and to build the shared socket factory sslSF. Some failures throw
 * GatewayException and others are only recorded in inError and errorException, so callers check
 * hadErrors() as well as catching.
 */
package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.SSLSocketFactory;

/**
 * This class is used to get information from a web server.  It's a helper class used to
 * do a post or get.
 */
public class HttpsRequest {

	// SSL trustmanager context and socket factory
	public static SSLSocketFactory sslSF = null;
	
	/** 
	 * Set once <code>INIT()</code> has run, so later calls skip the initialization.
	 */
	protected static boolean INITIALIZED = false;
		
	/**
	 * Name of the trust store file looked up in the preferences directory.
	 */
	static final String CACertsFileName = "jssecacerts";
	
	/**
	 * doRequest() never clears this, so after one failed call it stays true for the rest of the
	 * instance's life.
	 */
	protected boolean	inError	=	false;
	protected Exception errorException	=	null;
	
	protected String httpsServer = null;
	protected String protocol = "https";
	protected String reqPath = null;
	protected String reqQuery = null;
	/**
	 * A value of -1, as from a URL without a port, makes the URL constructor in doRequest() use
	 * the protocol's default port.
	 */
	protected int httpsPort = 443;
	protected Hashtable postReqHeaders = null;
	/**
	 * These four response fields are filled by doRequest() and stay null, 0 or -1 until it has
	 * run.
	 */
	protected Hashtable responseHeaders = null;
	protected String postData = null;
	protected StringBuffer postResponse = null;
	protected int	httpResponseCode = 0;
	protected int	responseContentLength = -1;
	
    /**
     * When set, https connections use the socket factory built in <code>INIT()</code>.
     */	
    private boolean useRelaxedTrustManager = true;	
	    
	protected static final String REQ_PROP_USERAGENT = "User-Agent";


	public HttpsRequest(String httpsServer, String reqPath, int httpsPort, String reqQuery, Hashtable postReqHeaders) 
	{
		this(httpsServer, reqPath, httpsPort, reqQuery, null, postReqHeaders);
	}

	/**
	 * The URL's path and query are split here so doRequest() can join them again as path?query.
	 */
	public HttpsRequest(URL uriResource, Hashtable postReqHeaders) 
	{
		this(uriResource.getHost(),uriResource.getPath(), uriResource.getPort(), uriResource.getQuery(), null, postReqHeaders);
		protocol	=	uriResource.getProtocol();
	}

	public HttpsRequest(String httpsServer, String reqPath, int httpsPort, String reqQuery, 
						String postData, Hashtable postReqHeaders) 
	{
		inError			=	false;
		errorException	=	null;

		this.httpsServer	= httpsServer;
		this.reqPath		= reqPath;
		this.httpsPort		= httpsPort;
		this.postReqHeaders = postReqHeaders;
		this.postData		= postData;
		this.reqQuery		= reqQuery;
		
		INIT();
	}


	protected String getRequestMethod() {
		return "GET";
	}


	protected boolean getDoOutput() {
		return false;
	}


	protected void writeOutput(URLConnection con) throws IOException {}
	
	


	/**
	 * Order matters here. The method and headers must be set before writeOutput() opens the output
	 * stream. The body must be written before getResponseCode() sends the request, because a
	 * connection refuses new request properties once connected.
	 */
	public void doRequest() throws GatewayException
	{
        HttpURLConnection con = null;

        try 		
        {
            // For path "/p" and query "a=1" the file part becomes "/p?a=1"; a null query adds
            // nothing.
            URL url					=	 new URL(protocol, httpsServer, httpsPort, reqPath + ((reqQuery == null)? "" : "?" + reqQuery) );
            con						=	(HttpURLConnection)url.openConnection();
            
            // sslSF is used only for https URLs while the flag is true; otherwise the connection
            // keeps the platform's default socket factory.
            if (useRelaxedTrustManager && url.getProtocol().equalsIgnoreCase("https" )) 
            {
            	((HttpsURLConnection)con).setSSLSocketFactory(sslSF);
            }

            con.setDoOutput(getDoOutput());
            con.setDoInput(true);
            con.setUseCaches(false);

            con.setRequestMethod(getRequestMethod());
            setRequestHeaders(con);

            // A caller-supplied agent "Foo" is sent as "CCAuthorize Foo"; without one the agent is
            // just "CCAuthorize".
            if (con.getRequestProperty(REQ_PROP_USERAGENT) == null)
            	con.setRequestProperty(REQ_PROP_USERAGENT, "CCAuthorize");
			else
				con.setRequestProperty(REQ_PROP_USERAGENT, "CCAuthorize " + con.getRequestProperty(REQ_PROP_USERAGENT));

			if (getDoOutput())
			{
				writeOutput(con);
			}
			// An IOException here is not converted: it reaches the outer catch and is only
			// recorded, not thrown.
			httpResponseCode	=	con.getResponseCode();
			if (httpResponseCode >= 200 && httpResponseCode < 300)
			{
				;
			}
			else
			{
				String	tmpStr	=	null;
				try
				{
					tmpStr	=	con.getResponseMessage();
					if (tmpStr != null && FMPluginBroker._debug)
					{
						FMPluginBroker.debug(this, "Server Error Message: HTTP/1.1 " + httpResponseCode + "-" + tmpStr);
					}
				}
				catch (IOException e)
				{
					// can't get response ??
				}
			}

			try
			{
				readResponseHeaders(con);
				responseContentLength	=	con.getContentLength();
				
				// For a non-2xx status the error body, when present, is stored in postResponse
				// before the GatewayException is thrown, so getResponse() still shows the server's
				// reply.
				if (httpResponseCode >= 200 && httpResponseCode < 300)
				{
					readResponse(con.getInputStream());
				}
				else
				{
					if (con.getErrorStream() != null)
						readResponse(con.getErrorStream());

					throw (new GatewayException("Server response: " + String.valueOf(httpResponseCode) + "-" + con.getResponseMessage()));
				}
			}
			catch (IOException e)
			{
				FMPluginBroker.debug(this,"Exeption at doRequest(): " + e.toString());
				e.printStackTrace();

				throw new GatewayException("IOException in doRequest(); " + e.getMessage());
			}
        } 
        catch( MalformedURLException mue )
        {
	        inError			=	true;
	        errorException	=	mue;
        } 
        catch( IOException ioe ) 
        {
	        inError			=	true;
	        errorException	=	ioe;
        } 
        catch( com.synonex.ecomm.GatewayException gex )
        {
	        // GatewayException is the only exception that leaves this method. Malformed URLs,
	        // connect failures and any other exception are recorded and swallowed.
	        inError			=	true;
	        errorException	=	gex;

	        gex.fillInStackTrace();
	        throw gex;
        } 
        catch( Exception ex )
        {
	        inError			=	true;
	        errorException	=	ex;
        }
		finally
		{
			if (con != null)
			{
				try
				{
			        con.disconnect(); 
				}
				catch (Exception ignoreE)
				{
			        ignoreE.printStackTrace();
				}
			}
		}
	}

	/**
	 * Replaces postResponse with the whole stream read line by line, ending every line, the last
	 * included, with CRLF whatever the server used.
	 */
	private void readResponse(InputStream is) throws IOException
	{
		String	ln	=	null;

		BufferedReader br;
		br	=	new BufferedReader(new InputStreamReader(is));

		postResponse	=	new StringBuffer();

		try
		{
			while ((ln = br.readLine())	!=	null)
			{
				postResponse.append(ln	+	"\r\n");

				if (FMPluginBroker._debug)	FMPluginBroker.debug(this,ln);
			}
		}
		catch(EOFException eofe)
		{
			eofe.printStackTrace();
		}

		return;
	}

	/**
	 * Index 0 is skipped because HttpURLConnection reports the status line there without a key;
	 * the loop stops at the first null key after it. A repeated header name keeps only the single
	 * value getHeaderField(name) returns, and keys keep the server's case, so getResponseField()
	 * lookups are case-sensitive.
	 */
	private void readResponseHeaders(URLConnection con)
	{
		boolean	done	=	false;
		int	i	=	1;
		String	hdrKey	=	null;
		String	hdrVal	=	null;

		responseHeaders	=	new Hashtable();
		if (con == null)
		{
			return;
		}

		while(!done)
		{
			hdrKey	=	con.getHeaderFieldKey(i);
			if(hdrKey == null)
			{
				done	=	true;
			}
			else
			{
				hdrVal	=	con.getHeaderField(hdrKey);
				responseHeaders.put(hdrKey, hdrVal);
				if (FMPluginBroker._debug)	FMPluginBroker.debug(this, hdrKey  + " = " + hdrVal);
			}
			i++;
		}
	}

	public String getResponseField(String headerKey)
	{
		if (responseHeaders != null)
			return (String)responseHeaders.get(headerKey);	
		else
			return null;
	}

	/**
	 * Returns null rather than an empty table when either argument is null; setRequestHeaders()
	 * treats a null table as no extra headers.
	 */
	public static Hashtable bundleReqHeader(String key, String value)
	{
		Hashtable	h	=	new Hashtable();

		if (key != null && value != null)
			h.put(key, value);
		else
			h	=	null;

		return h;
	}

	public Hashtable getResponseFields()
	{
		return responseHeaders;
	}

	public StringBuffer getResponse()
	{
		return postResponse;
	}

	public int getServerResponseCode()
	{
		return httpResponseCode;
	}

	public int getContentLength()
	{
		return responseContentLength;
	}

	public void setUseRelaxedTrustManager(boolean value) {
		useRelaxedTrustManager = value;
	}
	
	public String toString()
	{
		return	"HttpsRequest";
	}


	private void setRequestHeaders(URLConnection con)
	{
		Enumeration	e;
		String		key	=	null;

		if (postReqHeaders == null)
		{
			return;
		}

		e	=	postReqHeaders.keys();

		while (e.hasMoreElements())
		{
			key	=	(String)e.nextElement();
			con.setRequestProperty(key, (String)postReqHeaders.get(key));
		}

		return;
	}

	public boolean hadErrors()
	{
		return inError;
	}

	public Exception getError()
	{
		return errorException;
	}
	
	/**
	 * Locates jssecacerts file in the FMPluginBroker preferences directory.
	 * @return null if not found 
	 */
	static File getJsseCertsStoreFile() {
		try {
			File preferencesDir = FMPluginBroker.getPreferencesDir();
			if (preferencesDir == null)
				return null;
    		File cacertsFile = new File(preferencesDir,CACertsFileName);
    		// Returns null both when the preferences directory is missing and when it holds no
    		// jssecacerts file; lookup errors are printed and also give null.
    		if (cacertsFile.exists())
    			return cacertsFile;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	

	/**
	 * Synchronized together with the flag check, so concurrent constructors initialize only once.
	 * The flag is set before the SSL context is built, so if building fails sslSF stays null and
	 * is not attempted again.
	 */
	public static synchronized void INIT()
	{
		if(INITIALIZED)
			return;
		
		FMPluginBroker.debug("SSLTransport","Initializing SSLTransport");
		System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
		INITIALIZED = true;
		File cacertsStoreFile = getJsseCertsStoreFile();
		if (cacertsStoreFile != null) {
			// The property is set before the context below is built; that context passes null key
			// and trust managers and so takes the provider's defaults.
			System.setProperty("javax.net.ssl.trustStore", cacertsStoreFile.getAbsolutePath());
			System.out.println("Using cacerts file: " + cacertsStoreFile.getAbsolutePath());
		} 
    	System.out.println("[SSLTransport] Initialization finished. https URLs are enabled.");   
    	
		SSLContext sc;
		try{
		sc = SSLContext.getInstance("SSL");
		sc.init(null, (TrustManager[]) null, new SecureRandom());
		
		sslSF = sc.getSocketFactory();
		}
		catch(Exception e){
			System.out.println("Exception in HttpsRequest.java");
			e.printStackTrace();
		}
		
	}    							


}
