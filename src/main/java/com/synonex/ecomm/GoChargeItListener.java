/*
 * Serves one HTTP-style exchange on a local port. run() accepts a single connection, reads header
 * lines up to the blank line and takes the body length from a content-length header. It reads that
 * many characters and answers with HTTP/1.0 200 OK, whose body is the received text wrapped
 * between the two delimiters. Both sockets are closed when run() ends, so each thread handles at
 * most one connection.
 */
package com.synonex.ecomm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class GoChargeItListener extends Thread
{
	private	int	port	=	61355;

	static final String BeginResponseDelimiter = "--BEGIN[";
	static final String EndResponseDelimiter = "]END--";

	public GoChargeItListener(int port)
	{
		this.port	=	port;
	}
	
	public void run()
	{
		ServerSocket	serverSocket	=	null;
		Socket			socket			=	null;

		try
		{
			serverSocket	=	new	ServerSocket(port);
			socket			=	serverSocket.accept();

			InputStream	is	=	socket.getInputStream();
			BufferedReader	br	=	new BufferedReader(new InputStreamReader(is));

			int contentLength = 0;

			char[]		responseChars	=	null;
			String		tmpS			=	null;
			int			readCount		=	0;

			String	ln	=	null;
			while ((ln = br.readLine())	!=	null)
			{
				if (ln.toLowerCase().indexOf("content-length") >= 0)
				{
					// Any line containing content-length in any case matches, and the value is
					// everything after the first space, so "Content-Length: 42" yields 42. A
					// non-numeric value throws and ends in the catch below.
					int spaceIndex = ln.indexOf(" ");
					contentLength = Integer.parseInt(ln.substring(spaceIndex+1));
				}
														
				if (ln.length() == 0)
				{
					// break out of while loop.  the next line in the input stream
					// should now be the response data.
					responseChars	=	new char[contentLength];
					int n;
					// A single read may return fewer characters than asked, so the loop repeats
					// until contentLength arrive or the stream ends. Without a content-length
					// header contentLength is 0, nothing is read and tmpS stays null.
					while (readCount < contentLength
							&& (n = br.read(responseChars, readCount, contentLength - readCount)) > 0)
					{
						readCount	+=	n;
					}

					if (readCount > 0)
					{
						tmpS	=	new String(responseChars,0,readCount);
					}
					break;
				}
			}

			PrintWriter	pw	=	new	PrintWriter(new	OutputStreamWriter(socket.getOutputStream()));

			pw.print("HTTP/1.0 200 OK\r\n");

			// The advertised length covers the delimiters, the text and the closing CRLF: for a
			// body "abc" it is 8 + 3 + 6 + 2 = 19 characters.
			if (tmpS != null)
			{
				// attach the recieved GoChargeIt response to this request's response,
				// wrapped in the begin and end delimiters.
				pw.print("Content-Length: "	+	(BeginResponseDelimiter.length()	+	tmpS.length()
						+	EndResponseDelimiter.length()	+	2)	+	"\r\n");
				pw.print("\r\n");
				pw.print(BeginResponseDelimiter);
				pw.print(tmpS);
				pw.print(EndResponseDelimiter	+	"\r\n");
			}
			else
			{
				pw.print("\r\n");
				System.out.println("Failed to get GoChargeIt server response");
			}

			pw.flush();

			return;
		}
		catch (Exception e)
		{
			System.out.println("GoChargeIt Listener interrupted.");
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(serverSocket != null)
					serverSocket.close();

				if(socket	!= null)
					socket.close();
			}
			catch (IOException e)
			{
				;
			}
		}
	}

}
