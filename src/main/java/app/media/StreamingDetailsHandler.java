/*
 * Maps a JSON success response onto a StreamSettings with Jackson and passes it to the callback;
 * on request failure the response text is only logged and the callback is not called.
 */
package app.media;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.media.api.ApiCallback;
import app.media.model.StreamSettings;

import org.json.JSONObject;

public final class StreamingDetailsHandler extends JsonHttpResponseHandler {
    public final ApiCallback callback;

    public StreamingDetailsHandler(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Log.d("MediaApp", responseString);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        ObjectMapper jsonMapper = new ObjectMapper(null, null, null);

        // Any mapping error is printed and swallowed, so the callback is never reached and the
        // caller keeps its previous settings.
        try {
            StreamSettings settings = jsonMapper.readValue(response.toString(), StreamSettings.class);
            this.callback.onResult(settings);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
