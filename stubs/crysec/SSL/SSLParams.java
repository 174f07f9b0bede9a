/*
 * Stands in for the SSLParams class of the crysec SSL library (not served by any registry), with
 * the members telvofen.ssl.JTransport uses.
 */
package crysec.SSL;

/**
 * Settings for an SSLSocket: the client certificate to present and the debug switch.
 */
public class SSLParams {
	boolean debug;
	SSLCertificate clientCert;

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setClientCert(SSLCertificate clientCert) {
		this.clientCert = clientCert;
	}
}
