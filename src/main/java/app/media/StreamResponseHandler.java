/*
 * Maps a successful JSON response to one Stream and delivers it to the held ApiCallback. On HTTP
 * failure it only logs the response text.
 */
package app.media;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.media.api.ApiCallback;
import app.media.model.Stream;

import org.json.JSONObject;

public final class StreamResponseHandler extends JsonHttpResponseHandler {
    public final ApiCallback callback;

    public StreamResponseHandler(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Failure is only logged and the callback is never invoked, so a caller waiting for a
        // result gets nothing.
        Log.d("MediaApp", responseString);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // A new mapper is created for every response.
        ObjectMapper jsonMapper = new ObjectMapper(null, null, null);

        // Both mapping errors and exceptions thrown inside the callback are caught here and only
        // printed.
        try {
            // The JSONObject is written back to text for Jackson. onResult runs only after mapping
            // succeeds.
            Stream stream = jsonMapper.readValue(response.toString(), Stream.class);
            this.callback.onResult(stream);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
