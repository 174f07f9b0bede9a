/*
 * Turns the GET helper into a POST by overriding the three hooks doRequest() calls: the method
 * name, the output flag, and writeOutput(), which sends postData as the request body.
 */
package com.synonex.ecomm;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

public class HttpsPostRequest extends HttpsRequest
{

	public HttpsPostRequest(URL uriResource, String postData, Hashtable postReqHeaders) 
	{
		// getFile() keeps any query string in the path, so reqQuery is null here and doRequest()
		// appends nothing.
		super(uriResource.getHost(),uriResource.getFile(), uriResource.getPort(), null, postData, postReqHeaders);
		protocol	=	uriResource.getProtocol();
	}

	public HttpsPostRequest(String httpsServer, String reqPath, int httpsPort, String reqQuery,
							String postData, Hashtable postReqHeaders) 
	{
		super(httpsServer, reqPath, httpsPort, reqQuery, postData, postReqHeaders);
	}

	protected String getRequestMethod() {
		return "POST";
	}


	protected boolean getDoOutput() {
		return true;
	}


	protected void writeOutput(URLConnection con) throws IOException 
	{
		DataOutputStream out;
		OutputStream	os = null;

		if(postData == null)
		{
			System.out.println("NULL Post Data!!");
			return;
		}

		// A Content-Type supplied through the request headers is kept; form encoding is only the
		// fallback.
		if (con.getRequestProperty("Content-Type") == null)
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// writeBytes() emits one byte per char, dropping the high byte, so postData.length()
		// equals the number of bytes written.
		con.setRequestProperty("Content-Length", String.valueOf(postData.length()));

		try
		{
			os = con.getOutputStream();
			if(os == null)
				System.out.println("HttpsPost:writeOutput: Null output stream");
		}
		catch(IOException ioe)
		{
			System.out.println("Failed to get output stream");
			ioe.printStackTrace();
			throw ioe;
		}
		// the post data may carry card details, so only its length is logged
		System.out.println("PostData length:"+postData.length());
		out = new DataOutputStream(os);
		out.writeBytes(postData);
		out.flush();
	}

	public String toString()
	{
		return "HttpsPostRequest";
	}
}
