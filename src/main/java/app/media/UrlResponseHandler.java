/*
 * Extracts the url string from a JSON success response and passes it to the callback.
 */
package app.media;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.media.api.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class UrlResponseHandler extends JsonHttpResponseHandler {
    public final ApiCallback callback;

    public UrlResponseHandler(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Log.d("MediaApp", "NO");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            // If the url key is missing or not a string, the exception is printed and the callback
            // is not called, just as on HTTP failure.
            this.callback.onResult(response.getString("url"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
