/*
 * Bridges the async HTTP client to an ApiCallback: the library calls onSuccess with the parsed
 * JSONObject, and Jackson re-reads it into one typed object.
 */
package app.media;

import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.media.api.ApiCallback;
import app.media.model.ProfileResponse;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Maps the whole JSON body to a ProfileResponse and hands it to the callback. On a mapping or read
 * error, or on HTTP failure, the callback is never called.
 */
public final class ProfileResponseHandler extends JsonHttpResponseHandler {
    public final ApiCallback callback;

    public ProfileResponseHandler(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject body) {

        try {
            // The JSONObject is written back to text because Jackson reads from a string here, not
            // from org.json types.
            ProfileResponse response = new ObjectMapper(null, null, null)
                    .readValue(body.toString(), ProfileResponse.class);

            // A runtime exception thrown by the callback is not caught here and propagates out of
            // onSuccess.
            this.callback.onResult(response);

        } catch (JsonParseException | JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        Log.d("MediaApp", response);
    }
}
