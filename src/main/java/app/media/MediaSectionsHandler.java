/*
 * Builds the home screen sections from a response: an optional banner section from the banner
 * array, followed by one section for each entry of the content array. Jackson maps the items into
 * MediaItem objects. Content sections drop their video and streaming items and are skipped if
 * nothing remains, while the banner keeps every item. A parse error stops the work, and the
 * callback gets the sections built until then. Both failure overrides are empty, so on an HTTP
 * error the callback is not called.
 */
package app.media;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.media.api.ApiCallback;
import app.media.model.MediaItem;
import app.media.model.MediaSection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaSectionsHandler extends JsonHttpResponseHandler {
    public final ApiCallback callback;

    public MediaSectionsHandler(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        ObjectMapper mapper = new ObjectMapper(null, null, null);
        ArrayList<MediaSection> sections = new ArrayList<>();

        try {
            // The banner is read before content, so when present it is always the first section,
            // named "banner". A missing banner key throws before content is read and leaves the
            // list empty.
            if (response.getJSONArray("banner").length() > 0) {
                MediaItem[] items = mapper.readValue(response.getJSONArray("banner").toString(), MediaItem[].class);
                // The fixed-size Arrays.asList list is enough here because banner items are not
                // filtered.
                sections.add(new MediaSection("banner", Arrays.asList(items)));
            }
            for (int i = 0; i < response.getJSONArray("content").length(); i++) {
                JSONObject section = response.getJSONArray("content").getJSONObject(i);

                if (section.getJSONArray("media").length() > 0) {
                    MediaItem[] items = mapper.readValue(
                            section.getJSONArray("media").toString(),
                            MediaItem[].class);

                    // Copied so that iterator.remove works; the Arrays.asList view would reject
                    // it.
                    ArrayList<MediaItem> listItems = new ArrayList<MediaItem>(Arrays.asList(items));
                    Iterator<MediaItem> iterator = listItems.iterator();
                    while (iterator.hasNext()) {
                        MediaItem item = iterator.next();
                        // Video and streaming items are left out of these sections
                        if (item.getType() == MediaItem.MediaType.VIDEO || item.getType() == MediaItem.MediaType.STREAMING) {
                            iterator.remove();
                        }
                    }

                    // For example, a section holding only two videos and one streaming item is
                    // dropped entirely.
                    if (!listItems.isEmpty()) {
                        sections.add(new MediaSection(section.getString("title"), listItems));
                    }
                }
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

        // Reached after success and after any caught parse error.
        callback.accept(sections);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

    }
}
