// Stands in for the iaik SSL library's CipherSuiteList (not served by any registry).
// The numbered lists name suites that current JDKs no longer enable, so every list
// stands for the JDK's own defaults: toArray() gives an empty array, which
// SSLContext.setEnabledCipherSuites reads as "keep the defaults".
package iaik.security.ssl;

public class CipherSuiteList {

    public CipherSuiteList(int list) {
    }

    public CipherSuite[] toArray() {
        return new CipherSuite[0];
    }
}
