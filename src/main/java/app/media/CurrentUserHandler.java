/*
 * Turns the current-user JSON response into a User, stores it with Session.init and reports a
 * boolean to the ApiCallback: true after the session is set, and false on a parse error or on an
 * HTTP failure handled below.
 */
package app.media;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.media.api.ApiCallback;
import app.media.model.Session;
import app.media.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public final class CurrentUserHandler extends JsonHttpResponseHandler {
    public final ApiCallback callback;

    public CurrentUserHandler(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

        // Both id and name are required; if either key is missing or has the wrong type, getInt or
        // getString throws, and the callback gets false before the session is initialised.
        try {
            User user = new User(
                    response.getInt("id"),
                    response.getString("name")
            );
            Session.init(user);

            this.callback.onResult(true);

        } catch (JSONException e) {
            e.printStackTrace();
            this.callback.onResult(false);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        Log.d("MediaApp", "getCurrentUser" + response);
        this.callback.onResult(false);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // JSON error bodies are passed on to the String overload, where a null body appears in the
        // log as the text "null".
        onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
    }
}
