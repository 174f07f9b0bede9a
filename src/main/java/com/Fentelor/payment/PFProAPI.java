package com.Fentelor.payment;

import com.Fentelor.PFProTransport;

/**
 * PFProAPI provides the payflow pro API to perform transaction with payflow pro.
 */
public final class PFProAPI extends PFProTransport {

    /**
     * Creates a context for the communication to the payflow pro server
     *
     * @param hostAddress IP address or DNS address of the server
     * @param port Socket port that the server is listening
     * @param timeout How long to wait for a server response
     * @param proxyAddress Use this proxy address for HTTP requests
     * @param proxyPort Use this proxy port for HTTP requests
     * @param proxyLogon Use this account for authenticating against the proxy
     * @param proxyPassword Use this password for authenticating against the proxy
     * @return int result code
     * @see #DestroyContext()
     */
    public int CreateContext(String hostAddress, int port, int timeout, String proxyAddress, int proxyPort, String proxyLogon, String proxyPassword) {
        // The seven arguments are forwarded in the same order and the inherited result code is
        // returned unchanged; nothing is validated here.
        return createContext(hostAddress, port, timeout, proxyAddress, proxyPort, proxyLogon, proxyPassword);
    }

    /**
     * Destroys the context created by CreateContext.
     *
     * @return int result code
     * @see #CreateContext(String, int, int, String, int, String, String)
     */
    public int DestroyContext() {
        return destroyContext();
    }

    /**
     * Returns the API/Payflow Pro version.
     *
     * @return String version number
     */
    public String Version() {
        return version();
    }

    /**
     * Sets the local path to where certificates are stored.
     *
     * @param path Local path on payment client to where certificates are stored
     */
    public void SetCertPath(String path) {
        // The path is passed on as given; null and empty strings are not rejected here.
        setCertPath(path);
    }

    /**
     * Submits a transaction and returns a nameValuePairs string.
     *
     * @param nameValuePairs nameValuePairs string
     * @return String
     */
    public synchronized String SubmitTransaction(String nameValuePairs) {
        // Synchronized on this instance, so concurrent submissions through one PFProAPI object run
        // one at a time; CreateContext, DestroyContext and SetCertPath are not synchronized.
        return submitTransaction(nameValuePairs);
    }

}
