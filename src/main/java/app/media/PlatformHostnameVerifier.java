/*
 * Gives ImageDownloader's OkHttp client a HostnameVerifier that passes each check unchanged to
 * HttpsURLConnection's default, so host names pass or fail exactly as the platform decides.
 */
package app.media;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class PlatformHostnameVerifier implements HostnameVerifier {
    // Platform verifier, captured before any default could be replaced
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Every decision goes to the platform default verifier, read when this class was loaded.
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
