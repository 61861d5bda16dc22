package net.elriren.elriRen;

import android.app.Application;
import android.content.Context;

import c.l.a.b0;
import c.l.a.i_2;
import c.l.a.n;
import c.l.a.u;
import c.l.a.w;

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
        n memoryCache = new n(applicationContext);
        w stats = new w();
        u.e_2 listener = u.e_2.a;
        b0 requestHandler = new b0(memoryCache);
        i_2 dispatcher = new i_2(applicationContext, stats, u.o, downloader, memoryCache, requestHandler);
        // The same memoryCache and requestHandler objects go to both i_2 and u, so the two share
        // one cache and one handler.
        u picasso = new u(applicationContext, dispatcher, memoryCache, listener, null, requestHandler, null, false, false);

        u.a(picasso);

        // ElrirenApi.init runs after the default instance is installed. It gets the application
        // context, which outlives any single activity.
        ElrirenApi.init(getApplicationContext());
    }
}
