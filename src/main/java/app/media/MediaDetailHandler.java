/*
 * Turns a successful JSON response into a video Media through MediaDetailFactory and passes it to
 * the callback. On failure only a log line is written and the callback is not called, so a waiting
 * caller gets no result.
 */
package app.media;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.media.api.ApiCallback;
import app.media.model.Media;
import app.media.model.MediaDetailFactory;
import app.media.model.MediaItem;

import org.json.JSONObject;

public final class MediaDetailHandler extends JsonHttpResponseHandler {
    public final ApiCallback callback;

    public MediaDetailHandler(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        Media media = MediaDetailFactory.createMediaDetail(response, MediaItem.MediaType.VIDEO);
        callback.accept(media);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        Log.d("MediaApp", "NO");
    }
}
