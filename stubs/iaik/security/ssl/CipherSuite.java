// Stands in for the iaik SSL library's CipherSuite (not served by any registry).
// Only the constants the tree names; each carries the JDK's name of the suite.
package iaik.security.ssl;

public class CipherSuite {

    public static final CipherSuite SSL_RSA_WITH_3DES_EDE_CBC_SHA = new CipherSuite("SSL_RSA_WITH_3DES_EDE_CBC_SHA");
    public static final CipherSuite SSL_RSA_WITH_RC4_SHA = new CipherSuite("SSL_RSA_WITH_RC4_128_SHA");
    public static final CipherSuite SSL_RSA_WITH_RC4_MD5 = new CipherSuite("SSL_RSA_WITH_RC4_128_MD5");

    final String jdkName;

    CipherSuite(String jdkName) {
        this.jdkName = jdkName;
    }

    public String toString() {
        return jdkName;
    }
}
