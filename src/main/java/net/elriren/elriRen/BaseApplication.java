package net.elriren.elriRen;

import android.app.Application;
import android.content.Context;

import com.squareup.picasso.Picasso;

import app.media.ElrirenApi;
import app.media.download.ImageDownloader;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Context context = getApplicationContext();
        // The null check runs before any object below is built, so onCreate stops before anything
        // is installed.
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        // Build the shared image loader and install it as the default instance
        Context applicationContext = context.getApplicationContext();
        ImageDownloader downloader = new ImageDownloader(getApplicationContext());
        Picasso picasso = new Picasso.Builder(applicationContext).downloader(downloader).build();

        Picasso.setSingletonInstance(picasso);

        // ElrirenApi.init runs after the default instance is installed. It gets the application
        // context, which outlives any single activity.
        ElrirenApi.init(getApplicationContext());
    }
}
