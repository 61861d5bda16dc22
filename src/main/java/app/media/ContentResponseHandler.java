/*
 * Turns the "content" array of a JSON response into MediaItem objects with Jackson and passes them
 * as an ArrayList to the ApiCallback given at construction. An HTTP failure, a missing "content"
 * key or a parse error all end without the callback being called.
 */
package app.media;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.media.api.ApiCallback;
import app.media.model.MediaItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class ContentResponseHandler extends JsonHttpResponseHandler {
    public final ApiCallback callback;

    public ContentResponseHandler(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {}

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            // With all three arguments null, Jackson falls back to its default factory and
            // contexts, so this behaves like a plain new ObjectMapper().
            ObjectMapper mapper = new ObjectMapper(null, null, null);
            // Unrecognised enum strings in the items become the enum's declared default constant
            // instead of failing the whole array.
            mapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE);
            MediaItem[] items = mapper.readValue(response.getJSONArray("content").toString(), MediaItem[].class);
            // The array is copied into a modifiable ArrayList before delivery, so the receiver may
            // add or remove items.
            callback.onResult(new ArrayList<>(Arrays.asList(items)));

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
