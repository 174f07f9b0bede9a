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
import java.net.URL;
import java.net.URLEncoder;

/**
 *  Implements the eMatters Gateway commands.
 *
 *
 * @see PaymentGateway
 * @see EMattersResponse
 * @see PaymentResponse
 */
public class EMattersGateway extends PaymentGateway implements Runnable {

	/** var gateway_host  GATEWAY URL to connect to in order to communicate with the gateway */
	protected String gateway_host = "https://merchant.ematters.com.au/cmaonline.nsf/ePayForm?OpenForm&amp;Seq=1";
	/**
	 *  var gateway_hostname  GATEWAY host name to connect to in order to communicate with the gateway
	 */
	protected String gateway_hostname = "merchant.ematters.com.au";
	/**
	 *  var gateway_filepath  path to the form used to communicate with the gateway
	 */
	protected String gateway_filepath = "/cmaonline.nsf/ePayForm/ePayForm?OpenForm&amp;Seq=1";
	protected URL authnet;
	protected StringBuffer ReqBuff = null;

	/**
	 *  Adds a parameter to the request buffer.
	 *
	 * @param name  The name to add to the buffer
	 * @param value The value to add to the buffer.
	 * @param addpipe Whether to begin the string with an ampersand
	 */
	private void addReqParam(String name, String value, boolean addpipe) {
		if ((value==null) || value.equals("")) {
			return; //<=-- we cant add a null or zero length string
		}
		//<=-- add an ampersand as the separator if we need it
		String pipe = (addpipe)? "&" : "";

		ReqBuff.append(pipe+name+"="+URLEncoder.encode(value));
	}

	public void run() {
		authorize();
	}

	public PaymentResponse sendTransaction() {
		return (PaymentResponse) authorize();
	}

	/**
	 *  Method formats the authorization string and sends it to the gateway. Uses 'POST' command over 
	 *  https://
	 *
	 * @return    EMattersResponse
	 */
	public EMattersResponse authorize() {
		//<==----------------------------------
		// BUILD REQUEST STRING
		//
		try {
			ReqBuff=new StringBuffer();
			//
			//  Set up response type
			//
			addReqParam("__Click","0",false);
			addReqParam("Platform","PlainText",true);
			addReqParam("ReturnHTTP","*",true);
			addReqParam("MultiBank","No",true);
			//
			//  Now add merchant ID (Account Id) to send to gateway
			addReqParam("MerchantID",this.fLogin,true);
			addReqParam("Readers",this.getEmptyStringIfNull(this.getExtraParameter("Readers")),true);
			//
			// Required
			addReqParam("FinalPrice",this.getAmount(),true);
			String mode=this.sendTestRequest()?"Test":"Live";
			addReqParam("Mode",mode,true);
			//
			//<=--	Get the expiration date and format it to match eMatters specs (MM)

			addReqParam("CreditCardExpiryMonth",this.monthFromDate(this.getExp()),true); //This returns the month from our expiration string
			//
			// Required
			addReqParam("CreditCardExpiryYear",this.yearFromDate(this.getExp()),true); //This returns the year from our expiration string
			addReqParam("SendEmail","No",true);
			addReqParam("UID",this.getInvoiceNum(),true);
			addReqParam("Bank",this.getEmptyStringIfNull(this.getExtraParameter("Bank")),true);
			addReqParam("ABN","",true);
			addReqParam("CompanyName","",true);
			String name = this.getEmptyStringIfNull(getFirstName()) + " " + this.getEmptyStringIfNull(getLastName());
			addReqParam("Name", name,true);
			addReqParam("CreditCardHolderName", name,true);
			// Required
			addReqParam("Email",this.getEmptyStringIfNull(this.getEmail()),true);
			//
			//
			FMPluginBroker.debug(this,ReqBuff.toString()+"CreditCardNumber=XXX");
			addReqParam("CreditCardNumber",this.getCC(),true);
			//<=-----------------------------------------------
			// <--- Put in CC Number after logging or debug line
			//
		} catch (Exception eXp) {
			String eString="Error while creating eMatters request:"+eXp.getMessage();
			System.out.println(eString);
			return new EMattersResponse(makeEMattersResponse(eString,"-1"));
		}
		try {

			return new EMattersResponse(
				processTransaction(this.gateway_hostname,443,this.gateway_filepath,this.ReqBuff.toString(),null)
			);
		} catch (Exception exp) {
			System.out.println(exp);
			return new EMattersResponse(makeEMattersResponse("Exception thrown: "+exp.getMessage(),"-2"));
		}
	}

	/**
	 *    Get an HTTPS url and post data to it, and
	 *    then return the response.
	 * @param  host     host name to communicate with using HTTPS
	 * @param  port     https port
	 * @param  path     path to resource to communicate with
	 * @param  data     data to POST to the server
	 * @param  referer  referer to use in the header
	 * @return          response from the server
	 * @throws IOException an IOException
	 */
	private String processTransaction(String host, int port, String path, String data, String referer) throws IOException {
		InputStream reader = null;
		OutputStream writer = null;
		SSLSocket socket = null;
		SSLContext ctx = new SSLClientContext();
		//0x301 == TLS 1.0, 0x303 == TLS 1.2
		ctx.setAllowedProtocolVersions(0x301, 0x303);
		StringBuffer resp = new StringBuffer();
		try {
			socket = new SSLSocket(host, port, ctx);
			reader = socket.getInputStream();
			writer = socket.getOutputStream();
			String bodyProlog = "POST " + path + " HTTP/1.0\r\n" +
				"Host: " + host + "\r\n" +
				((referer == null) ? "" : ("Referer: " + referer + "\r\n")) +
				"Content-Length: " + data.length() + "\r\n\r\n";
			writer.write((bodyProlog + data).getBytes());
			writer.flush();
			char[] buffer = new char[1024];
			int numRead = 0;
			InputStreamReader sReader = new InputStreamReader(reader);
			while (true) {
				try {
					numRead = sReader.read(buffer, 0, buffer.length);
					if (numRead == -1) {
						break;
					}
					FMPluginBroker.debug(this,">>" + new String(buffer, 0, numRead));
					resp.append(new String(buffer, 0, numRead));
				} catch (SocketException se) {
					if (!se.getMessage().toLowerCase().endsWith("closed")) {
						System.out.println("Read exception");
						se.printStackTrace();
					}
					break;
				} catch (IOException ie) {
					if (resp.length() == 0) {
						System.out.println(ie.getMessage());
						return ie.getMessage();
					} else {
						break;
					}
				}
			}
			//close the socket - we have finished getting data.
			try {
				socket.close();
			} catch (IOException e) {}
		} catch (IOException e) {
			if (!e.getMessage().toLowerCase().endsWith("closed connection")) {
				System.out.println(e.getMessage());
			}
			if (resp.length() == 0) {
				throw e;
			}
			return resp.toString();
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {}
			}
		}


		return stripHeaders(resp.toString());
	}

	/**
	 *    Creates a response string when we have an exception
	 *
	 * @param  msg  the message to place in the response code
	 * @return      The response string suitable for parsing by the EMattersResponse parser
	 */
	private String makeEMattersResponse(String msg, String code) {
		return "&payment_number=0=end\r<br>" + "&payment_reference=0=end<br>" + "&bank_reference=0=end<br>"
			 + "&summary_code=0=end<br>"
			 + "&response_code=" + code + "=end"
			 + "<br>&response_text=" + msg + "=end<br>" + "&rcode=" + code + "=end";
	}

	/**
	 *  Removes the HTTP header from a raw server response.
	 *
	 * @param  s  String to strip header from
	 * @return    The String without the HTTP header
	 */
	private String stripHeaders(String s) {
		if (s == null || s.length() == 0) {
			return s;
		}

		char[] c = s.toCharArray();
		int crlf = 0;
		int len = c.length - 1;

		for (int i = 0; i < len; i++) {
			if (c[i] == '\r' && c[i + 1] == '\n') {
				if (crlf == 1) {
					return new String(c, i + 2, len - i - 1);
				} else {
					crlf = 1;
					i++;
				}
			} else {
				crlf = 0;
			}
		}

		return s;
	}

	/**
	 *  Returns the name of the Gateway type
	 *
	 * @return    a String representation of the Gateway type
	 */
	public String toString() {
		return "eMatters";
	}
}
