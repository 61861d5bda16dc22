/*
 * Reads two arrays from one JSON response, "index" as Conversation objects and "friends" as User
 * objects, and delivers them together to the ApiCallback. Both are parsed before the callback
 * runs, so a missing or malformed array in either one means neither list is delivered. HTTP
 * failures do nothing.
 */
package app.media;

import android.util.Pair;

import com.fasterxml.jackson.databind.ObjectMapper;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.media.api.ApiCallback;
import app.media.model.Conversation;
import app.media.model.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class IndexFriendsResponseHandler extends JsonHttpResponseHandler {
    public final ApiCallback callback;

    public IndexFriendsResponseHandler(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {}

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            // A fresh default mapper is built for each array, and no unknown-enum handling is
            // enabled here.
            Conversation[] index = new ObjectMapper(null, null, null).readValue(response.getJSONArray("index").toString(), Conversation[].class);
            User[] friends = new ObjectMapper(null, null, null).readValue(response.getJSONArray("friends").toString(), User[].class);
            // The Pair's first holds the conversations and its second the users, each as an
            // ArrayList; receivers cast the Object result back to this shape.
            callback.onResult(new Pair<>(new ArrayList<>(Arrays.asList(index)), new ArrayList<>(Arrays.asList(friends))));

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
