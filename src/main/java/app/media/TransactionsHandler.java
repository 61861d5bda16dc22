/*
 * Parses the transactions array of a JSON response into Transfer objects, in response order, and
 * hands the whole list to the callback in one call.
 */
package app.media;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.media.api.ApiCallback;
import app.media.model.Transfer;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TransactionsHandler extends JsonHttpResponseHandler {
    public final ApiCallback callback;

    public TransactionsHandler(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Failures are logged only; the callback is not called for them.
        Log.d("MediaApp", "NO");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            ArrayList<Transfer> transactions = new ArrayList<>();

            // A missing transactions key or an entry that fails to parse throws, and the catch
            // below drops the whole list, so the callback gets nothing rather than a partial list.
            JSONArray entries = response.getJSONArray("transactions");

            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                transactions.add(new Transfer(entry));
            }

            this.callback.onResult(transactions);

        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }
}
