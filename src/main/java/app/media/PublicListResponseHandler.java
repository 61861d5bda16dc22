/*
 * Reads the reply's "public" array into Listing objects and passes them to the ApiCallback. A
 * failed request with a text body passes null instead, so callers can tell that failure from an
 * empty list.
 */
package app.media;

import com.fasterxml.jackson.databind.ObjectMapper;

import app.media.api.ApiCallback;
import app.media.model.Listing;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PublicListResponseHandler extends JsonHttpResponseHandler
{
    public final ApiCallback callback;

    public PublicListResponseHandler(ApiCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
    {
        try
        {
            ObjectMapper jsonMapper = new ObjectMapper(null,null,null);
            Listing[] items = jsonMapper.readValue(response.getJSONArray("public").toString(), Listing[].class);
            // Arrays.asList wraps the array in a fixed-size list. Callers may replace items, but
            // adding or removing throws UnsupportedOperationException.
            List<Listing> itemList = Arrays.asList(items);
            callback.accept(itemList);
        }
        catch (IOException e)
        {
            // Unlike a failed request, a parse error here or below only prints the trace, and the
            // callback is not called.
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        callback.accept(null);
    }
}
