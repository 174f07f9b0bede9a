package com.synonex.ecomm;

import com.synonex.fm.FMPluginBroker;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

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
 * This class manages and performs an HTTPS request.
 */
public class HttpsRequest2
{
	//
	// Private/Protected Fields
	//	
	public static SSLSocketFactory sslSocketFactory = null; 
	protected static boolean initialized = false;
	
	/**
	 * Java Secure Socket Extension Certificates File
	 */
	static final String trustStoreName = "jssecacerts";
	
	/* 
	 * Fields for tracking success/failure and nature of any resulting exceptions.
	 */
	protected boolean hasError = false;
	protected Exception exception = null;
	
	/*
     * HTTP stuff.
     */
	protected String host = null;
	protected String protocol = "https";
	protected String path = null;
	protected String query = null;
	protected int port = 443;
	protected Hashtable requestHeaders = null;
	protected Hashtable responseHeaders = null;
	protected String requestBody = null;
	protected StringBuffer responseBody = null;
	protected int responseCode = 0;
	protected int contentLength = -1;
	private boolean useSsl = true;
	protected static final String userAgentHeader = "User-Agent";

	/**
	 * The simplest GET request.
	 */
	public HttpsRequest2(String server, String path, int port, String query, Hashtable requestHeaders )
	{
		this(server, path, port, query, null, requestHeaders);
	}
	/**
	 * Easy construction from a URL instance.  No authentication.
	 *
	 * @param u URL object - its path part is used as the path and its query part as the query
	 */
	public HttpsRequest2(URL u, Hashtable requestHeaders)
	{
		this(u.getHost(), u.getPath(), u.getPort(), u.getQuery(), null, requestHeaders);
		protocol = u.getProtocol();
	}
	
	
	
	/**
	 * Constructor.  Set to a GET request by default.
	 *
	 * @param host          - IP address of target server.
	 * @param path          - The page being requested
	 * @param portNumber    - The TCP port to connect on
	 * @param query         - The query string, or null for none
	 * @param requestString - The request body, or null for none
	 */
	public HttpsRequest2(String host, String path, int portNumber, String query, String requestString, Hashtable requestHeaders)
	{
		this.hasError = false;
		this.exception = null;

		// Store all of our arguments.
		this.host = host;
		this.path = path;
		this.port = portNumber;
		this.requestHeaders = requestHeaders;
		this.requestBody = requestString;
		this.query = query;

		initSsl();
	}

	/**
	 * return the request method.
	 * Here for subclasses to override.
	 */
	protected String requestMethod()
	{
		return "GET";
	}
	
	protected boolean doesOutput()
	{
		return false;
	}
	
	protected void customizeConnection( URLConnection connection ) throws IOException
	{
		// do nothing.
	}
	
	/**
	 * The method that actually makes the request and handles the response.
	 */
	public void doRequest2() throws ProcessingError
	{
		HttpURLConnection connection = null;
		
		try
		{
			URL url = new URL( this.protocol, host, port, path + (query==null ? "" : "?"+query));
			connection = (HttpURLConnection)url.openConnection();
			
			if( useSsl )
			{
				if (url.getProtocol().equalsIgnoreCase( "https" ))
					((HttpsURLConnection)connection).setSSLSocketFactory(sslSocketFactory);
			}
			
			connection.setDoOutput( doesOutput() );
			connection.setDoInput ( true );
			connection.setUseCaches ( false );
			connection.setRequestMethod( requestMethod() );
			
			applyRequestHeaders( connection );
			
			if (connection.getRequestProperty( userAgentHeader ) ==  null)
				connection.setRequestProperty( userAgentHeader, "CCAuthorize" );
			else {
				String userAgent = connection.getRequestProperty( userAgentHeader );
				connection.setRequestProperty( userAgentHeader, "CCAuthorize " + userAgent );
			}
					
			
			if( doesOutput() )
				customizeConnection( connection );
            
			/*
             * We get the responseCode.  If we see a bad code, we log the server's
             * response message.
             */
			responseCode = connection.getResponseCode();
			if (responseCode<200 || responseCode >= 300)
			{
				Object stream=null;
				try
				{
					{
						String errorMessage=connection.getResponseMessage();
						if(errorMessage!=null)
							if( FMPluginBroker._debug )
								FMPluginBroker.debug(this, "Server Error Message: HTTP/1.1 " + responseCode +"-"+ errorMessage);
					}
				}
				catch( IOException e )
				{
				}
			}
			
			/*
             * We read the response headers and the response body, and note the content length.
             * If the response is an error, we read it from the error stream and throw a ProcessingError.
             */
			try
			{
				readHeaders( connection );
				contentLength = connection.getContentLength();
				if (responseCode<200 || responseCode >= 300) 
				{
					if( connection.getErrorStream() != null )
						readBody( connection.getErrorStream() );
					throw new ProcessingError( "Server response: " + Integer.toString(responseCode) + "-" + connection.getResponseMessage() );
				}
				readBody( connection.getInputStream() );
			}
			catch( IOException e )
			{
				FMPluginBroker.debug( this, "Exeption at doRequest(): " + e.toString());
				e.printStackTrace();
				throw new ProcessingError( "IOException in doRequest(); " + e.getMessage() );
			}
			/*
			 * Catch all kinds of exceptions from lower-level code.  The storage of exceptions allows a
             * caller to achieve access to the specifics of the error.
			 */
		}
		catch( MalformedURLException e )
		{
			this.hasError = true;
			this.exception = e;
		}
		catch( IOException e )
		{
			this.hasError = true;
			this.exception = e;
		}
		catch( ProcessingError e1 )
		{
			this.hasError = true;
			this.exception = e1;
			e1.fillInStackTrace();
			throw e1;
		}
		catch( Exception e )
		{
			this.hasError = true;
			this.exception = e;
		}
		/*
         * Always release the connection.
         */
		finally
		{
			if (connection != null)
			{
				try
				{
					connection.disconnect();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}	
			}
		}
	}
	
	/**
	 * Reads the body of the http response.
	 *
	 * @param stream - the stream to read the response body from
	 */
	private void readBody( InputStream stream ) throws IOException
	{
		String textRead = null;
		
		
		BufferedReader t = new BufferedReader( new InputStreamReader( stream ) );
		String temp = null;
				
		responseBody = new StringBuffer();
		
		try
		{
			while ((temp = t.readLine()) != null)
			{
				responseBody.append(temp + "\r\n");
				if( FMPluginBroker._debug )
				FMPluginBroker.debug(this, temp);
			}
		}
		catch( EOFException eofe )
		{
			eofe.printStackTrace();
		}
	}
	
	/**
	 * Read the headers and place them into a field called responseHeaders, a Hashtable.
	 */
	private void readHeaders( URLConnection connection )
	{
		boolean done = false;
		responseHeaders = new Hashtable();
		
		if( connection == null )
			return;
		
		/*
         * Iterate over headers and store into Hashtable.
         */
		
		int ii = 1;
		while (!done)
		{
			String key = connection.getHeaderFieldKey( ii );
			
			/*
             * At the end, the keys return null, so this is our termination condition.
             */
			if( key == null )
				done = true;
			else
			{
				String entry = connection.getHeaderField( key );
				responseHeaders.put( key, entry );
				if( FMPluginBroker._debug )
					FMPluginBroker.debug(this, key+" = "+entry);
			}
			
			ii++;
		}
	}
	
	/**
	 * Get the value corresponding to a named header.
	 *
	 * This method is designed to simplify client access to an HTTP response from
	 * a request.
	 */
	public String getHeader( String name )
	{
		String value = null;
		if( responseHeaders != null )
			value = (String)responseHeaders.get( name );
		
		return value;
	}
	
	/**
	 * Constructs a Hashtable with a single entry, or returns null if the key
	 * or the value is null.
	 */
	public static Hashtable singletonHeader( String key, String value )
	{
		Hashtable hash = new Hashtable();
		
		if (key != null && value != null)
		{
			/* 
		     * Both key and value are non-null, so we can build this entry in the table.
		     */
			
			hash.put( key, value );
		}
		else
			hash = null;
		
		return hash;
	}
	
	/**
	 * @return the Hashtable of response headers.
	 */
	public Hashtable getResponseHeaders()
	{
		return responseHeaders;
	}
    
    /**
	 * @return the StringBuffer that contains the entire response body.
	 */
	public StringBuffer getResponseBody()
	{
		return responseBody;
	}
	
	/**
	 * @return the HTTP result code
	 */
	public int getResponseCode()
	{
		return responseCode;
	}
	
	/**
	 * @return the length of the response content--doesn't count headers.
	 */
	public int getContentLength()
	{
		return contentLength;
	}
	
	public void setUseSsl( boolean b )
	{
		useSsl = b;
	}
	
	public String toString()
	{
		return "HttpsRequest";
	}
	
	/*
     * Apply the headers in our hash table to the URLConnection
     * if there are any. 
     */
	private void applyRequestHeaders( URLConnection connection )
	{
		if( requestHeaders == null )
			return;
		
		String key = null;
		String entry = null;
		Enumeration eee = requestHeaders.keys();
		
		while (eee.hasMoreElements())
		{
			key = (String)eee.nextElement();
			entry = (String)requestHeaders.get( key );
			
			connection.setRequestProperty( key, entry );
		}
	}
	/**
	 * @return true if either an error or an HTTP error code occurred.
	 */
	public boolean hasFailed()
	{
		return this.hasError;
	}
	
	/**
	 * @return the exception that may have occurred.
	 */
	public Exception getException()
	{
		return this.exception;
	}
	
	static File findTrustStoreFile() {

		try {

			File configHome = FMPluginBroker.getPreferencesDir();
			if( configHome == null) return null;
			File trustStore = new File(configHome, trustStoreName);
			if( trustStore.exists() )
				return trustStore;		

		} catch( Exception e ) { e.printStackTrace();  }
		
		return null;
		
	}
	
	public static synchronized void initSsl() 
	{
		if( initialized ) return;
	
		FMPluginBroker.debug( "SSLTransport", "Initializing SSLTransport" );
		
		
		// This is how we enable https URLs to be created by the URL Handler.
		System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
		
		initialized = true;
		
		File trustStore = findTrustStoreFile();
		if( trustStore != null )
		{
			System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
			System.out.println( "Using cacerts file: " + trustStore.getAbsolutePath() );
		}
        
        System.out.println("[SSLTransport] Initialization finished. https URLs are enabled.");
		// Use the default trust managers, which honour the trust store set above.
		try
		{
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, null, new SecureRandom());
			sslSocketFactory  = sc.getSocketFactory();

		}
		catch(Exception e)
		{
			System.out.println("Exception in HttpsRequest.java");
			e.printStackTrace();
	    }
	}
}
