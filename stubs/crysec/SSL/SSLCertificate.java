/*
 * Stands in for the SSLCertificate class of the crysec SSL library (not served by any registry),
 * with the members telvofen.ssl.JTransport uses.
 */
package crysec.SSL;

import crysec.RSAPrivateKey;

import java.util.Vector;

/**
 * A client certificate for the handshake: the chain (crysec.X509 entries, own certificate
 * first) and its private key.
 */
public class SSLCertificate {
	public Vector certificateList;
	public RSAPrivateKey privateKey;
}
