// Stands in for the iaik SSL library's CipherSuite (not served by any registry).
// Only the constants the tree names; each carries the JDK's name of the suite.
package iaik.security.ssl;

public class CipherSuite {

    public static final CipherSuite TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384 = new CipherSuite("TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384");
    public static final CipherSuite TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 = new CipherSuite("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256");

    final String jdkName;

    CipherSuite(String jdkName) {
        this.jdkName = jdkName;
    }

    public String toString() {
        return jdkName;
    }
}
