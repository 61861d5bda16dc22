/*
 * Turns a JSON reply into a boolean for the ApiCallback, true only when the reply's numeric "code"
 * field equals 1.
 */
package app.media;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.media.api.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class BooleanResponseHandler extends JsonHttpResponseHandler
{
    public final ApiCallback callback;

    public BooleanResponseHandler(ApiCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
    {
        try
        {
            // For example, a code of 0 or 2 gives false. A missing or non-numeric "code" only
            // prints the trace, and the callback is not called.
            boolean result = response.getInt("code") == 1;
            callback.accept(result);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
