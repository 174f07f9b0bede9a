package com.syvenia.xmlgw.sdk;

import javax.net.ssl.HttpsURLConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The Passthru class provides a simple test bed to create your requests
 * and see your results.  It will send an XML request to either the real
 * or the testing payment gateway and return the XML response.  You provide
 * the XML request.
 */
public class Passthru {
    /**
     * The main() method creates a connection to the payment gateway, and on
     * that connection sends the request that it reads from standard input.
     * @param args This supports the arguments "-test" or "-real".  If -test
     * is specified, the request will be sent to the test server.  If -real is
     * provided, it will instead go to the normal operations server.
     * <p>The request should be provided on standard input. It will be read from
     * standard input until an end of file is detected, and thus it can be
     * redirected from a file, or can be supplied from the keyboard.</p>
     */
    public static void main(String args[]) {
        // Exactly one argument is accepted, either "-test" or "-real" in any letter case; anything
        // else prints the usage line and sends nothing.
        if ((args.length != 1) || (!(args[0].equalsIgnoreCase("-test")) && !(args[0].equalsIgnoreCase("-real")))) {
            System.out.println("USAGE:\tPassthru {-test | -real} <xmlfile");
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

            String server = "/";                                    // path on server (root) to the request
            int port = 443;                                         // default secure socket port (SSL)
            String host;                                            // this is where we need to connect to
            // Any case of "-real" selects the operations server; the check above leaves "-test" as
            // the only other possible value.
            if (args[0].equalsIgnoreCase("-real"))
                host = "xml.gateway.example";                       // the operations server
            else
                host = "xml.test.gateway.example";                  // the testing server

            // A plain TCP socket is opened first and then wrapped in SSL for the same host and
            // port; passing true makes closing the SSL socket also close the plain one.
            Socket s = HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(new Socket(host, port), host, port, true);

            System.out.println("Result: ");
            System.out.println(send(s, server, reader));
        }
        catch (Exception e) {
            // Any failure, including connection and SSL errors, is only printed; main still
            // returns normally.
            e.printStackTrace();
        }
    }

    /**
     * Read the XML text from a BufferedReader, and send it to the payment gateway using the socket provided.
     *
     * @param socket The socket to send the request on.  This must be a connection to the payment gateway.
     *              It is not validated, so the request is sent to whatever server the socket is connected to.
     * @param server The path on the server where the request will be posted.
     * @param input A BufferedReader used to read the request data.
     * @return Returns the body of the response from the server.
     * @throws IOException An IOException will be thrown if there's an error reading the data from the input BufferedReader, or with the communication with the server.
     */
    public static String send(Socket socket, String server, BufferedReader input) throws IOException {
        // read the data provided...
        String s;
        StringBuffer req = new StringBuffer();
        // readLine drops line terminators, so each line gets a '\n' back, even the last line when
        // the input did not end with one. Empty input gives an empty request.
        while ((s = input.readLine()) != null) {
            req.append(s);
            req.append('\n');
        }
        // ...and send it as a String
        return(send(socket,server,req.toString()));
    }

    /**
     * Send the XML text to the payment gateway using the socket provided.
     *
     * @param socket The socket to send the request on.  This must be a connection to the payment gateway.
     *              It is not validated, so the request is sent to whatever server the socket is connected to.
     * @param server The path on the server where the request will be posted.
     * @param req The request to send to the server.
     * @return Returns the body of the response from the server.
     * @throws IOException An IOException will be thrown if there's an error with the communication to the server 
     */
    public static String send(Socket socket, String server, String req) throws IOException {
        // Build the full request.
        // We do this because we care especially about the content length.
        int l = req.length();
        // The extra 100 is only an initial capacity. The buffer grows as escapes expand the text:
        // one character becomes three, or up to fourteen for characters above '~'.
        StringBuffer xml = new StringBuffer(l + 100);
        xml.append("xml=");
        for (int i = 0; i < l; i++) {
            char c = req.charAt(i);
            // Only letters and digits pass through unchanged. Every other character up to '~',
            // including space and newline, becomes %XX; for example '<' (0x3C) gives "%3C" and
            // '\n' gives "%0A".
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
                xml.append(c);
            else if (c <= '~') {
                // other ASCII characters are percent-encoded
                xml.append('%');
                xml.append(hexdigits[(c >> 4) & 15]);
                xml.append(hexdigits[c & 15]);
            } else {
                // Unicode euro goes to "%26%238364%3b"
                xml.append("%26%23");
                // Characters above '~', DEL included, are sent as a percent-encoded numeric
                // character reference using their decimal code.
                xml.append((int) c);
                xml.append("%3b");
            }
        }
        req = xml.toString();
        // After encoding every character is ASCII, so with an ASCII-compatible default charset
        // this count equals the number of body bytes written below.
        l = req.length();

        OutputStream out = socket.getOutputStream();
        // A blank line ends the headers; the line break written after the body is not counted in
        // Content-length.
        out.write(
                new StringBuffer("POST ").append(server).append(" HTTP/1.0\n").append("Content-type: application/octet-stream\n").append("Content-length: ").append(l).append("\n").append("\n").append(req).append("\n").toString().getBytes()
        );

        /* Get the reply, skipping the headers */
        StringBuffer response = new StringBuffer();
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        String s;
        boolean header = true;
        // Everything up to the first empty line is taken as the status line and headers and
        // dropped. Body lines are joined without their line breaks, and reading ends only when the
        // server closes the stream.
        while ((s = in.readLine()) != null) {
            if (header) {
                if (s.length() == 0) header = false;
                continue;
            }
            response.append(s);
        }

        // Closing a socket's stream closes the socket, so the socket cannot be used again after
        // this call.
        in.close();
        out.close();
        return response.toString();
    }

    // used in encoding the string into a URL string
    private static final char hexdigits[]={'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
}
