/*
 * Delivers a list of users to an ApiCallback: the client parses the body and calls the JSONArray
 * overload of onSuccess, and Jackson re-reads the array into User objects.
 */
package app.media;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.media.api.ApiCallback;
import app.media.model.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

/**
 * Parses a top-level JSON array, not an object, into an ArrayList<User>.
 */
public final class UserListResponseHandler extends JsonHttpResponseHandler {
    public final ApiCallback callback;

    public UserListResponseHandler(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
                          Throwable throwable) {

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        // Logs the whole raw response body.
        Log.d("MediaApp", response.toString());
        // Parse errors are only logged and the callback is not called. Failed requests are also
        // silent.
        try {
            User[] users = new ObjectMapper(null, null, null).readValue(response.toString(), User[].class);
            // A new ArrayList, so the receiver can add or remove entries. An empty array gives an
            // empty list.
            callback.onResult(new ArrayList<>(Arrays.asList(users)));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
