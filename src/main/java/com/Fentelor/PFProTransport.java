package com.Fentelor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManagerFactory;

/**
 * The transport behind com.Fentelor.payment.PFProAPI. A context holds the server, the timeout and
 * the proxy; a transaction is one HTTPS POST of the name=value string, and the reply body is the
 * name=value answer. The server is trusted when its chain ends in a certificate found in the files
 * of the certificate folder. A failure is answered as <code>RESULT=-n&amp;ERRMSG=...</code>:
 * -1 connection refused, -2 unknown host, -8 SSL failure, -9 other I/O failure, -12 timeout,
 * -23 no host, -30 timeout not positive, -31 no certificate in the folder.
 */
public class PFProTransport {

    private String host;
    private int port;
    private int timeout;
    private Proxy proxy;
    private String proxyLogon;
    private String proxyPassword;
    private String certPath;

    /**
     * Creates the context (CreateContext): server host and port, timeout in seconds, and an HTTP
     * proxy when proxyAddress is not empty (proxyLogon/proxyPassword answer its authentication).
     *
     * @return 0
     */
    protected int createContext(String hostAddress, int port, int timeout, String proxyAddress,
                                int proxyPort, String proxyLogon, String proxyPassword) {
        this.host = hostAddress;
        this.port = port;
        this.timeout = timeout;
        this.proxy = (proxyAddress == null || proxyAddress.length() == 0) ? Proxy.NO_PROXY
            : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyAddress, proxyPort));
        this.proxyLogon = proxyLogon;
        this.proxyPassword = proxyPassword;
        return 0;
    }

    /**
     * Destroys the context (DestroyContext).
     *
     * @return 0
     */
    protected int destroyContext() {
        host = null;
        proxy = null;
        return 0;
    }

    /**
     * The API version (Version).
     */
    protected String version() {
        return "3.0";
    }

    /**
     * Sets the folder whose files hold the trusted certificates (SetCertPath).
     */
    protected void setCertPath(String path) {
        certPath = path;
    }

    /**
     * Submits one transaction (SubmitTransaction) and returns the reply's name=value string.
     */
    protected String submitTransaction(String parmList) {
        if (host == null || host.length() == 0) {
            return failure(-23, "no host");
        }
        if (timeout <= 0) {
            return failure(-30, String.valueOf(timeout));
        }
        try {
            HttpsURLConnection connection = (HttpsURLConnection)
                new URL("https", host, port, "/").openConnection(proxy);
            if (certPath != null) {
                KeyStore trusted = readCertificates(new File(certPath));
                if (trusted.size() == 0) {
                    return failure(-31, certPath);
                }
                TrustManagerFactory tmf =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(trusted);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, tmf.getTrustManagers(), null);
                connection.setSSLSocketFactory(context.getSocketFactory());
            }
            if (proxyLogon != null && proxyLogon.length() > 0) {
                connection.setAuthenticator(new Authenticator() {
                    protected PasswordAuthentication getPasswordAuthentication() {
                        if (getRequestorType() != RequestorType.PROXY) {
                            return null;
                        }
                        return new PasswordAuthentication(proxyLogon,
                            (proxyPassword == null ? "" : proxyPassword).toCharArray());
                    }
                });
            }
            connection.setConnectTimeout(timeout * 1000);
            connection.setReadTimeout(timeout * 1000);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "text/namevalue");
            connection.setRequestProperty("X-VPS-Request-ID", UUID.randomUUID().toString().replace("-", ""));
            connection.setRequestProperty("X-VPS-Timeout", String.valueOf(timeout));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(parmList.getBytes("ISO-8859-1"));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) != -1; ) {
                    reply.write(buf, 0, n);
                }
            }
            return reply.toString("ISO-8859-1").trim();
        }
        catch (ConnectException e) {
            return failure(-1, e.toString());
        }
        catch (UnknownHostException e) {
            return failure(-2, e.toString());
        }
        catch (SSLException e) {
            return failure(-8, e.toString());
        }
        catch (SocketTimeoutException e) {
            return failure(-12, e.toString());
        }
        catch (Exception e) {
            return failure(-9, e.toString());
        }
    }

    /**
     * Every certificate in the files of the folder; a file that holds none is passed over.
     */
    private static KeyStore readCertificates(File dir) throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            try (InputStream in = new FileInputStream(files[i])) {
                for (Certificate cert : factory.generateCertificates(in)) {
                    store.setCertificateEntry("cert" + store.size(), cert);
                }
            }
            catch (Exception e) {
                // not a certificate file
            }
        }
        return store;
    }

    private static String failure(int result, String message) {
        try {
            return "RESULT=" + result + "&ERRMSG=" + URLEncoder.encode(message, "ISO-8859-1");
        }
        catch (IOException e) {
            return "RESULT=" + result;
        }
    }
}
