/*
 * Logs the whole JSON reply, then passes its "raw_data_hex" string to the ApiCallback.
 */
package app.media;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.media.api.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class RawDataResponseHandler extends JsonHttpResponseHandler
{
    public final ApiCallback callback;

    public RawDataResponseHandler(ApiCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
    {
        Log.d("MediaApp",response.toString());
        try
        {
            String hexData = response.getString("raw_data_hex");
            callback.accept(hexData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // When that key is missing, the callback still gets an answer, null, so a caller
            // waiting on it is not left hanging.
            callback.accept(null);
        }
    }
}
