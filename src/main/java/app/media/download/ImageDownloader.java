/*
 * Built once per context. The constructor configures the OkHttp client, load runs each Picasso
 * request through that client, and shutdown closes its cache.
 */
package app.media.download;

import android.content.Context;

import com.squareup.picasso.Downloader;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import app.media.PlatformHostnameVerifier;
import app.media.PlatformTrustManager;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads Picasso's images over OkHttp with a disk cache in the app's cache folder. Certificates and
 * host names are checked by the platform through PlatformTrustManager and PlatformHostnameVerifier.
 */
public class ImageDownloader implements Downloader {
    private final OkHttpClient client;

    public ImageDownloader(Context context) {
        // 50L * 1024 * 1024 is 52,428,800 bytes, about 50 MiB of cached responses.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cache(new Cache(new File(context.getCacheDir(), "picasso-cache"), 50L * 1024 * 1024))
                .hostnameVerifier(new PlatformHostnameVerifier());
        try {
            PlatformTrustManager trustManager = new PlatformTrustManager();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers and a null SecureRandom make the context use its defaults. Only
            // the trust manager is set here.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            // OkHttp also needs the trust manager that backs the factory, which is why it is
            // passed as the second argument.
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        client = builder.build();
    }

    @Override
    public Response load(Request request) throws IOException {
        // A blocking call that returns only once the response headers arrive.
        return client.newCall(request).execute();
    }

    @Override
    public void shutdown() {
        try {
            // cache() is not null here because the constructor always sets one. Errors on close
            // are dropped.
            client.cache().close();
        } catch (IOException ignored) {
        }
    }
}
