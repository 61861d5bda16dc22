/*
 * ImageDownloader uses this both as the SSLContext's trust manager and as OkHttp's trust manager.
 * Construction runs findPlatformManager. Each check method then delegates to the manager found or,
 * if none was found, rejects.
 */
package app.media;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Every check is handed to the platform's default X509 trust manager, looked up once per instance.
 * This class accepts no certificate on its own.
 */
public final class PlatformTrustManager implements X509TrustManager {
    // Platform trust manager that performs the actual certificate validation
    private final X509TrustManager platformManager = findPlatformManager();

    /**
     * Returns the first X509TrustManager that the default factory offers. Other kinds of
     * TrustManager are skipped.
     */
    private static X509TrustManager findPlatformManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // The error is printed, not rethrown, so construction never fails. The instance just
            // holds null.
            e.printStackTrace();
        }
        // Reached when no X509 manager is offered or the factory fails. Every check below then
        // throws, and no issuers are reported.
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (platformManager == null) {
            throw new CertificateException("No platform trust manager available");
        }
        // The platform manager throws CertificateException when it rejects the chain. Returning
        // normally means the chain was accepted.
        platformManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (platformManager == null) {
            throw new CertificateException("No platform trust manager available");
        }
        platformManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        if (platformManager == null) {
            // An empty array rather than null, so callers can iterate without a null check.
            return new X509Certificate[0];
        }
        return platformManager.getAcceptedIssuers();
    }
}
