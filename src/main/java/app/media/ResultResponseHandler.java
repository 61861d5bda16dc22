/*
 * Reduces a JSON response to a boolean for the callback, which is true only when the result field
 * equals "success". A missing result field and an HTTP failure both report false, so each path
 * shown calls the callback once.
 */
package app.media;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.media.api.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResultResponseHandler extends JsonHttpResponseHandler {
    public final ApiCallback callback;

    public ResultResponseHandler(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        Log.d("MediaApp", response.toString());
        try {
            String result = response.getString("result");
            // The comparison is exact and case-sensitive, so "Success" or "ok" gives false.
            callback.accept(result.equals("success"));
        } catch (JSONException e) {
            e.printStackTrace();
            callback.accept(false);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        // String.valueOf prints "null" instead of failing when there is no response body.
        Log.d("MediaApp", String.valueOf(response));
        throwable.printStackTrace();
        callback.accept(false);
    }
}
