/*
 * Reads the JSON array under the reply's "content" key into MediaItem objects with Jackson and
 * passes them to the ApiCallback as a list. The org.json array is turned back into text first,
 * because Jackson reads it here from a string, not from an org.json object.
 */
package app.media;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import app.media.api.ApiCallback;
import app.media.model.MediaItem;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ItemListResponseHandler extends JsonHttpResponseHandler
{
    public final ApiCallback callback;

    public ItemListResponseHandler(ApiCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
    {
        try
        {
            ObjectMapper jsonMapper = new ObjectMapper(null,null,null);
            MediaItem[] items = jsonMapper.readValue(response.getJSONArray("content").toString(), MediaItem[].class);
            // Copying into an ArrayList gives callers a list they can grow or shrink. The list
            // from Arrays.asList alone has a fixed size.
            List<MediaItem> itemList = new ArrayList<>(Arrays.asList(items));
            callback.accept(itemList);
        }
        catch (IOException e)
        {
            // A parse failure, here or in the catch below, only prints the trace, and the callback
            // gets nothing.
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // A failed request with a text body is only logged under the MediaApp tag, and the
        // callback is not called.
        Log.d("MediaApp",throwable.getMessage());
    }
}
