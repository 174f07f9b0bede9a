// Stands in for the iaik SSL library's SSLContext (not served by any registry).
// Holds the protocol versions and cipher suites a connection asks for; SSLSocket
// applies those the JDK still enables and keeps the JDK defaults otherwise.
package iaik.security.ssl;

public class SSLContext {

    private static final String[] VERSIONS = { "SSLv3", "TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3" };

    String[] protocols;
    String[] cipherSuites;

    /** Versions as on the wire: 0x300 is SSLv3, 0x301 TLS 1.0 ... 0x304 TLS 1.3. */
    public void setAllowedProtocolVersions(int min, int max) {
        java.util.List<String> l = new java.util.ArrayList<String>();
        for (int v = Math.max(min, 0x300); v <= Math.min(max, 0x304); v++)
            l.add(VERSIONS[v - 0x300]);
        protocols = l.toArray(new String[0]);
    }

    public void setEnabledCipherSuites(CipherSuite[] suites) {
        cipherSuites = new String[suites.length];
        for (int i = 0; i < suites.length; i++)
            cipherSuites[i] = suites[i].jdkName;
    }
}
