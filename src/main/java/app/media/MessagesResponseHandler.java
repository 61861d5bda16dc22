/*
 * Parses the "messages" array of a JSON response into ChatMessage objects and hands them to the
 * ApiCallback as an ArrayList in the order the array gives. A missing key or a parse error is
 * printed, and the callback is not called.
 */
package app.media;

import com.fasterxml.jackson.databind.ObjectMapper;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.media.api.ApiCallback;
import app.media.model.ChatMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessagesResponseHandler extends JsonHttpResponseHandler {
    public final ApiCallback callback;

    public MessagesResponseHandler(ApiCallback callback) {
        this.callback = callback;
    }

    /**
     * On HTTP failure the callback is not invoked.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {}

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            // The array is turned back into a JSON string so Jackson can read it as a ChatMessage
            // array.
            ChatMessage[] messages = new ObjectMapper(null, null, null).readValue(response.getJSONArray("messages").toString(), ChatMessage[].class);
            callback.onResult(new ArrayList<>(Arrays.asList(messages)));

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
