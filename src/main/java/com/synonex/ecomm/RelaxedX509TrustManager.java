/*
 * Implements X509TrustManager by passing every certificate check to the platform's default X509
 * trust manager. That manager is looked up once per instance through a TrustManagerFactory
 * initialized with a null KeyStore, which selects the default trust store. If no manager is found,
 * the private verify helpers throw CertificateException, so every check fails. isTrusted,
 * isServerTrusted and isClientTrusted turn any rejection into false, while checkServerTrusted and
 * checkClientTrusted rethrow it as an unchecked SecurityException.
 */
package com.synonex.ecomm;

import javax.net.ssl.X509TrustManager;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
* Certificate trust agent. Certificates are checked against the platform's default trust store.
*/
class RelaxedX509TrustManager implements X509TrustManager {

/**
 * Resolved when the instance is built, and stays null if the factory fails or offers no X509
 * manager.
 */
private final javax.net.ssl.X509TrustManager platformTrustManager = loadPlatformTrustManager();

private static javax.net.ssl.X509TrustManager loadPlatformTrustManager() {
    try {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        TrustManager[] managers = tmf.getTrustManagers();
        // The first X509 manager returned is used, and other manager types are skipped.
        for (int i = 0; i < managers.length; i++) {
            if (managers[i] instanceof javax.net.ssl.X509TrustManager) {
                return (javax.net.ssl.X509TrustManager) managers[i];
            }
        }
    } catch (GeneralSecurityException e) {
    }
    return null;
}

private void verifyServer(X509Certificate[] cert, String authType) throws CertificateException {
    if (platformTrustManager == null) {
        throw new CertificateException("No default X509 trust manager available");
    }
    platformTrustManager.checkServerTrusted(cert, authType);
}

private void verifyClient(X509Certificate[] cert, String authType) throws CertificateException {
    if (platformTrustManager == null) {
        throw new CertificateException("No default X509 trust manager available");
    }
    platformTrustManager.checkClientTrusted(cert, authType);
}

//--------------------------------------------------------------------------------
/**
* Determine whether the certificate chain is trusted.
*
* @param cert              certificate chain
* @return                  true if the chain is accepted by the default trust store
*/
public boolean isTrusted(X509Certificate[] cert){
    return isServerTrusted(cert);
}


//--------------------------------------------------------------------------------

public boolean isServerTrusted(X509Certificate [] node) {

    try {
        // A fixed "UNKNOWN" auth type is passed because there is no handshake to supply one. An
        // IllegalArgumentException, which the platform manager throws for a null or empty chain,
        // also counts as untrusted.
        verifyServer(node, "UNKNOWN");
        return true;
    } catch (CertificateException e) {
        return false;
    } catch (IllegalArgumentException e) {
        return false;
    }

}

public boolean isClientTrusted(X509Certificate [] node) {

    try {
        verifyClient(node, "UNKNOWN");
        return true;
    } catch (CertificateException e) {
        return false;
    } catch (IllegalArgumentException e) {
        return false;
    }

}

public X509Certificate [] getAcceptedIssuers() {

    return null;

}

/**
* Server check against the default trust store.
*
* @param cert              server's certificate chain
*/
public void checkServerTrusted(X509Certificate[] cert, String authType) {
    try {
        verifyServer(cert, authType);
    } catch (CertificateException e) {
        // SecurityException is unchecked, so callers that catch only CertificateException will not
        // intercept this rejection.
        throw new SecurityException(e.getMessage());
    }
}



//--------------------------------------------------------------------------------
/**
* Client check against the default trust store.
*
* @param cert              client's certificate chain
*/
public void checkClientTrusted(X509Certificate[] cert, String authType) {

    try {
        verifyClient(cert, authType);
    } catch (CertificateException e) {
        // Converted the same way as the server check, so a rejected client chain surfaces as
        // SecurityException.
        throw new SecurityException(e.getMessage());
    }
    return;
}




//--------------------------------------------------------------------------------
/**
* To string method.
*
* @return                  string represtation of this object
*/
public String toString(){
    return "RelaxedX509TrustManager";
}



}
