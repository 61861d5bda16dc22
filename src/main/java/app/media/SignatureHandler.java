/*
 * Takes the first string of the signature array in a JSON response and passes it to the callback,
 * or passes null when the field is missing or unreadable.
 */
package app.media;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.media.api.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class SignatureHandler extends JsonHttpResponseHandler {
    public final ApiCallback callback;

    public SignatureHandler(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        Log.d("MediaApp", response.toString());
        try {
            // getString(0) throws JSONException on an empty array, which also goes to the catch
            // below and passes null.
            String signature = response.getJSONArray("signature").getString(0);
            callback.accept(signature);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.accept(null);
        }
    }
}
