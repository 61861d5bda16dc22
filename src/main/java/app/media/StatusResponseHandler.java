/*
 * Forwards only the HTTP status code to the ApiCallback, on success and on failure alike, so the
 * callback has to tell the two apart; headers and body are ignored.
 */
package app.media;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.media.api.ApiCallback;

public final class StatusResponseHandler extends AsyncHttpResponseHandler {
    public final ApiCallback callback;

    public StatusResponseHandler(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        this.callback.onResult(statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        this.callback.onResult(statusCode);
    }
}
