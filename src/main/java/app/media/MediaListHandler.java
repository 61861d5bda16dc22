/*
 * Parses a response whose content array holds titled sections, each with a media array, into
 * MediaSection objects for one category, and passes the list to the callback. Jackson maps each
 * section's items into MediaItem objects. In categories whose name contains "kids", video items
 * are dropped, and sections left empty are skipped. A parse error stops the loop, but the callback
 * still receives the sections built so far. On an HTTP failure only a log line is written and the
 * callback is not called.
 */
package app.media;

import android.util.Log;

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

public final class MediaListHandler extends JsonHttpResponseHandler {
    public final ApiCallback callback;
    public final String category;

    public MediaListHandler(String category, ApiCallback callback) {
        this.category = category;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        ObjectMapper mapper = new ObjectMapper(null, null, null);
        ArrayList<MediaSection> sections = new ArrayList<>();

        try {
            // The content array is fetched again on each pass. A missing content key throws
            // JSONException and gives an empty list.
            for (int i = 0; i < response.getJSONArray("content").length(); i++) {
                JSONObject section = response.getJSONArray("content").getJSONObject(i);

                // An empty media array produces no section, so titles without items never reach
                // the callback.
                if (section.getJSONArray("media").length() > 0) {
                    MediaItem[] items = mapper.readValue(
                            section.getJSONArray("media").toString(),
                            MediaItem[].class);

                    // Copied into an ArrayList because the list from Arrays.asList cannot remove
                    // elements, and the iterator below needs remove.
                    ArrayList<MediaItem> listItems = new ArrayList<MediaItem>(Arrays.asList(items));

                    // Kids categories leave out plain video items
                    if (category.contains("kids"))  {
                        // Iterator.remove is used because removing from the list inside a for-each
                        // would throw ConcurrentModificationException. The category test above is
                        // case-sensitive, so "Kids" does not match.
                        Iterator<MediaItem> iterator = listItems.iterator();
                        while (iterator.hasNext()) {
                            MediaItem item = iterator.next();
                            if (item.getType() == MediaItem.MediaType.VIDEO) {
                                iterator.remove();
                            }
                        }
                    }

                    if (!listItems.isEmpty()) {
                        sections.add(new MediaSection(section.getString("title"), listItems ));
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
        // Placed after the try, so it is reached on success and after any caught parse error, with
        // whatever sections were added before the error.
        callback.accept(sections);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        Log.d("MediaApp", "NO");
    }
}
