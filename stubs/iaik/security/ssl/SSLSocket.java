// Stands in for the iaik SSL library's SSLSocket (not served by any registry).
// Opens a client connection through the JDK's default SSLSocketFactory, which
// honours javax.net.ssl.trustStore, and starts the handshake, which also checks that
// the server's certificate names the host.
package iaik.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocketFactory;

public class SSLSocket {

    private final javax.net.ssl.SSLSocket socket;

    public SSLSocket(String host, int port, SSLContext context) throws IOException {
        socket = (javax.net.ssl.SSLSocket) SSLSocketFactory.getDefault().createSocket(host, port);
        try {
            String[] p = allowed(context.protocols, socket.getEnabledProtocols());
            if (p.length > 0)
                socket.setEnabledProtocols(p);
            String[] c = allowed(context.cipherSuites, socket.getEnabledCipherSuites());
            if (c.length > 0)
                socket.setEnabledCipherSuites(c);
            SSLParameters params = socket.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");
            socket.setSSLParameters(params);
            socket.startHandshake();
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    /** The wanted names the JDK enables; empty when none was asked for or none is left. */
    private static String[] allowed(String[] wanted, String[] enabled) {
        List<String> l = new ArrayList<String>();
        if (wanted != null)
            for (String w : wanted)
                if (Arrays.asList(enabled).contains(w))
                    l.add(w);
        return l.toArray(new String[0]);
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public void close() throws IOException {
        socket.close();
    }
}
