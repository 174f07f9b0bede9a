/*
 * Serves a single HTTP exchange on a background thread. It accepts one connection on the given
 * port, reads header lines until the blank line while noting Content-Length, reads that many
 * characters of body, and answers 200 OK with the body framed between the BEGIN and END markers.
 * Both the server socket and the client socket are closed in finally, so each run handles exactly
 * one connection.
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

public class GoChargeItListener2 extends Thread
{
  static final String beginMarker = "--BEGIN[";
  static final String endMarker = "]END--";
  
  /**
   * The only constructor shown replaces this default with its argument.
   */
  private int port = 61355;
  
  public GoChargeItListener2(int port)
  {
    this.port = port;
  }
  
  public void run()
  {
    ServerSocket  svrSocket = null;
    Socket        socket = null;
    
    try
    {
      svrSocket = new ServerSocket(port);
      socket = svrSocket.accept();
      
      InputStream     ins = socket.getInputStream();
      BufferedReader  reader = new BufferedReader(new InputStreamReader(ins));

      String  line = null;
      String  body = null;
      int     contentLength = 0;
      
      // Here we read the header and get the content length
      while ((line = reader.readLine()) != null) 
      {
        // Matches "content-length" anywhere in the lowercased line, not only as the header name.
        if (line.toLowerCase().indexOf("content-length") >= 0)
        {
          // Takes everything after the first space, so "Content-Length: 42" gives 42. A value with
          // trailing text or no space throws NumberFormatException, which ends the run before any
          // reply is written.
          contentLength = Integer.parseInt(line.substring(line.indexOf(" ") + 1));
        }

        // Without a Content-Length header contentLength stays 0, nothing is read, body stays null,
        // and the reply carries no body.
        if (line.length() == 0) 
        {
          // This is the empty line separating our header from body.
          
          char[] buf = new char[contentLength];
          int n = 0;
          int r;
          // Loops because a single read may return fewer characters than requested.
          while (n < contentLength && (r = reader.read(buf, n, contentLength - n)) > 0)
            n += r;
          
          if (n > 0)
            body = new String(buf, 0, n);
          break;
        }
      }
      
      // write our OK response
      PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));
      out.print("HTTP/1.0 200 OK\r\n");
      if (body != null)
      {
        // Computes the length from the bytes of exactly the framed text printed below, including
        // the trailing CRLF.
        out.print("Content-Length: " + (beginMarker + body + endMarker + "\r\n").getBytes().length + "\r\n");
        out.print("\r\n");
        out.print(beginMarker);
        out.print(body);
        out.print(endMarker + "\r\n");
      }
      else
      {
        out.print("\r\n");
        System.out.println("Failed to get GoChargeIt server response");
      }
      
      out.flush();
      
    }
    catch(Exception ex)
    {
      System.out.println("GoChargeIt Listener interrupted.");
      ex.printStackTrace();
    }
    finally
    {
      try
      {
        if (svrSocket != null)
          svrSocket.close();
        if (socket != null)
          socket.close();
      }
      catch(IOException ioe)
      {
        // ignore here
      }
    }
    
  }
}
