// Stands in for the iaik SSL library's SSLClientContext (not served by any registry).
package iaik.security.ssl;

public class SSLClientContext extends SSLContext {
}
