/*
 * Turns a wallet reply into a JSON object for the ApiCallback. When "result" equals "success",
 * that key is removed, "owner" is set to the current wallet's address, and the reply is passed on.
 * Any other result, a JSON error, or a failure with a text or JSON body passes null.
 */
package app.media;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.media.api.ApiCallback;
import app.media.model.Wallet;

import org.json.JSONException;
import org.json.JSONObject;

public final class WalletOwnerResponseHandler extends JsonHttpResponseHandler
{
    public final ApiCallback callback;

    public WalletOwnerResponseHandler(ApiCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
    {
        // Both failure overloads answer with null, so the caller hears back whether the error body
        // is text or JSON.
        callback.accept(null);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
    {
        callback.accept(null);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
    {
        Log.d("MediaApp",response.toString());
        try
        {
            String result = response.getString("result");
            if (result.equals("success"))
            {
                // The reply object itself is changed and passed on, so the callback receives the
                // reply without "result" and with "owner" added.
                response.remove("result");
                response.put("owner",Wallet.getWallet().getAddress());
                callback.accept(response);
            }
            else
                callback.accept(null);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            callback.accept(null);
        }
    }
}
