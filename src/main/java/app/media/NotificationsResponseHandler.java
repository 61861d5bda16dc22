/*
 * Converts the "notifications" array of a JSON response into Notification objects one element at a
 * time and passes the resulting list to the ApiCallback. An HTTP failure only prints its stack
 * trace. Any exception during parsing, from a missing key to one malformed element, aborts the
 * whole list and skips the callback.
 */
package app.media;

import com.fasterxml.jackson.databind.ObjectMapper;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.media.api.ApiCallback;
import app.media.model.Notification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NotificationsResponseHandler extends JsonHttpResponseHandler {
    public final ApiCallback callback;

    public NotificationsResponseHandler(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        throwable.printStackTrace();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        List<Notification> list = new ArrayList<>();

        try {
            JSONArray jsonArray = response.getJSONArray("notifications");

            // Each element is turned back into text and read on its own with a new mapper. An
            // empty array leaves the list empty, and that empty list is still delivered.
            for (int i = 0; i < jsonArray.length(); i++) {
                Notification notification = new ObjectMapper(null, null, null)
                        .readValue(jsonArray.get(i).toString(), Notification.class);

                list.add(notification);
            }

            // Reached only once every element has parsed: with three notifications where the
            // second is malformed, nothing is delivered.
            callback.onResult(list);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
