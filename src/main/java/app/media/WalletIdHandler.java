/*
 * Passes the callback the id of each wallet flagged main in a wallets response, and null when the
 * request fails.
 */
package app.media;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.media.api.ApiCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the id of the main wallet from a wallets response, or null on failure
 */
public final class WalletIdHandler extends JsonHttpResponseHandler {
    public final ApiCallback callback;

    public WalletIdHandler(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        this.callback.onResult(null);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            JSONArray wallets = response.getJSONArray("wallets");

            // Every wallet with main true triggers a callback, so two main wallets mean two calls;
            // with none the callback is never called.
            for (int i = 0; i < wallets.length(); i++) {
                JSONObject wallet = wallets.getJSONObject(i);

                // A wallet lacking a boolean main field throws, ending the scan without a callback
                // for the wallets after it.
                if (wallet.getBoolean("main")) {
                    this.callback.onResult(wallet.getString("id"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
