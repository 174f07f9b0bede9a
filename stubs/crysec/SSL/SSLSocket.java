/*
 * Stands in for the SSLSocket class of the crysec SSL library (not served by any registry), with
 * the members telvofen.ssl.JTransport uses. The TLS work is handed on to the JDK (javax.net.ssl);
 * the server is checked against the JDK's default trust store (javax.net.ssl.trustStore).
 */
package crysec.SSL;

import crysec.X509;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A client TLS connection that presents the client certificate of its SSLParams. The
 * constructor connects (ConnectException when refused) and completes the handshake.
 */
public class SSLSocket {
	private static final char[] STORE_PASSWORD = "client".toCharArray();

	private final Socket plain;
	private final javax.net.ssl.SSLSocket ssl;

	public SSLSocket(String host, int port, SSLParams params) throws IOException, GeneralSecurityException {
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers(params.clientCert), null, null);
		plain = new Socket(host, port);
		try {
			ssl = (javax.net.ssl.SSLSocket) context.getSocketFactory().createSocket(plain, host, port, true);
			ssl.startHandshake();
		} catch (IOException e) {
			plain.close();
			throw e;
		}
		if (params.debug) {
			System.err.println("[SSLSocket] " + host + ":" + port + " " + ssl.getSession().getProtocol()
					+ " " + ssl.getSession().getCipherSuite());
		}
	}

	private static javax.net.ssl.KeyManager[] keyManagers(SSLCertificate cert) throws IOException, GeneralSecurityException {
		if (cert == null || cert.privateKey == null) {
			return null;
		}
		Certificate[] chain = new Certificate[cert.certificateList.size()];
		for (int i = 0; i < chain.length; i++) {
			chain[i] = ((X509) cert.certificateList.elementAt(i)).getCertificate();
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		store.setKeyEntry("client", cert.privateKey.getKey(), STORE_PASSWORD, chain);
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(store, STORE_PASSWORD);
		return factory.getKeyManagers();
	}

	public InputStream getInputStream() throws IOException {
		return ssl.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return ssl.getOutputStream();
	}

	/** Closes the connection after sending the TLS close notice. */
	public void close() throws IOException {
		ssl.close();
	}

	/** Closes the connection, sending the TLS close notice only when notify is true. */
	public void close(boolean notify) throws IOException {
		if (notify) {
			ssl.close();
		} else {
			plain.close();
		}
	}
}
