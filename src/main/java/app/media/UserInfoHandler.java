/*
 * Parses the "user" object of a JSON response into a UserProfile with Jackson, starts the Session
 * with a User built from its id and name, and hands the profile to the callback when one is given.
 */
package app.media;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.media.api.ApiCallback;
import app.media.model.Session;
import app.media.model.User;
import app.media.model.UserProfile;

import org.json.JSONObject;

public final class UserInfoHandler extends JsonHttpResponseHandler {

    public final ApiCallback callback;

    public UserInfoHandler(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // Any failure in parsing or session setup is only printed and the callback is not called
        // at all; HTTP failures below likewise only log.
        try {
            ObjectMapper mapper = new ObjectMapper(null, null, null);
            UserProfile profile = mapper.readValue(response.get("user").toString(), UserProfile.class);
            User user = new User(profile.getId(), profile.getName());

            Session.init(user);
            if (this.callback != null) {
                this.callback.onResult(profile);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        Log.d("MediaApp", "NO");
    }
}
