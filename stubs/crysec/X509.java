/*
 * Stands in for the X509 class of the crysec SSL library (not served by any registry), with the
 * members telvofen.ssl.JTransport uses. Reads the certificate through the JDK.
 */
package crysec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * An X.509 certificate read from a DER (or PEM) file.
 */
public class X509 {
	private final X509Certificate certificate;

	public X509(File file) throws IOException, CertificateException {
		try (InputStream in = new FileInputStream(file)) {
			certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
	}

	public X509Certificate getCertificate() {
		return certificate;
	}
}
