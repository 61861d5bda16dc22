package app.media;

import android.util.Log;

import c.f.a.b.s;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.media.callbacks.ApiCallback;
import app.media.model.StreamSettings;

import org.json.JSONObject;

public final class StreamingDetailsHandler extends JsonHttpResponseHandler {
    public final ApiCallback callback;

    public StreamingDetailsHandler(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Failure is only logged and the callback is never invoked, so requestStreamDetails leaves
        // streamDetails unchanged.
        Log.d("MediaApp", responseString);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        s jsonMapper = new s(null, null, null);

        // Mapping errors and exceptions thrown inside the callback are both caught here and only
        // printed.
        try {
            StreamSettings settings = jsonMapper.a(response.toString(), StreamSettings.class);
            this.callback.onResult(settings);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
