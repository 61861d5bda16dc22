/*
 * Turns a successful JSON comments response into a list for an ApiCallback: the client hands over
 * the parsed JSONObject, Jackson re-reads its "items" array, and the list is passed on through
 * accept.
 */
package app.media;

import com.fasterxml.jackson.databind.ObjectMapper;

import app.media.api.ApiCallback;
import app.media.model.Comment;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the "items" array into Comment objects. Parse errors and HTTP failures both leave the
 * callback uncalled.
 */
public final class CommentsResponseHandler extends JsonHttpResponseHandler
{
    public final ApiCallback callback;

    public CommentsResponseHandler(ApiCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
    {
        try
        {
            // A new mapper is built for every response, so nothing is shared between calls.
            ObjectMapper jsonMapper = new ObjectMapper(null,null,null);
            // getJSONArray throws JSONException when "items" is missing or not an array. The array
            // is written back to text so Jackson can map each element to a Comment.
            Comment[] comments = jsonMapper.readValue(response.getJSONArray("items").toString(), Comment[].class);
            // A mutable copy, because the list from Arrays.asList cannot grow or shrink.
            List<Comment> commentList = new ArrayList<>(Arrays.asList(comments));
            // accept forwards straight to onResult, so the callback receives an ArrayList of
            // Comment, which is empty when "items" is [].
            callback.accept(commentList);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

    }
}
