/*
 * Routes a tapped list entry to a detail activity chosen by its media type. Videos, films and
 * documentaries open at once with the tapped item as the extra. Series and streaming entries are
 * fetched first, and their screen opens from the callback with the fetched object. Every branch
 * ends in open, which wraps the object in an Intent and starts it from the stored context.
 */
package app.media.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import app.media.ElrirenApi;
import app.media.StreamResponseHandler;
import app.media.adapter.ItemClickListener;
import app.media.api.ApiCallback;
import app.media.info.MediaInfo;
import app.media.model.MediaItem;
import app.media.model.Series;
import app.media.model.Stream;

import net.elriren.elriRen.activities.FilmDetailActivity;
import net.elriren.elriRen.activities.MediaDetailActivity;
import net.elriren.elriRen.activities.SeriesActivity;
import net.elriren.elriRen.activities.StreamingDetailActivity;

/**
 * Opens the detail screen for a tapped item by its type; series and streams are loaded first,
 * because their screens read the loaded object under "EXTRA_MEDIA_ITEM".
 */
public class MediaClickListener implements ItemClickListener<MediaInfo> {
    public final Context context;

    public MediaClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onItemClick(MediaInfo info) {
        // Entries that are not a MediaItem are ignored, so nothing opens for them.
        if (!(info instanceof MediaItem)) {
            return;
        }
        MediaItem item = (MediaItem) info;
        switch (item.getType()) {
            case VIDEO:
                open(MediaDetailActivity.class, item);
                break;
            case FILM:
            case DOCUMENTARY:
                open(FilmDetailActivity.class, item);
                break;
            case SERIE:
            case DOCUMENTARY_SERIE:
                // The screen opens only once the load calls back, and the cast expects the loaded
                // media to be a Series.
                ElrirenApi.loadMediaDetail(item, media -> open(SeriesActivity.class, (Series) media));
                break;
            case STREAMING:
                ApiCallback<Stream> callback = stream -> open(StreamingDetailActivity.class, stream);
                // The URL joins the type's string form and the id, so id 42 gives baseUrl + "api/"
                // + type + "/get/42".
                ElrirenApi.fetch(ElrirenApi.baseUrl + "api/" + item.getType() + "/get/" + item.getId(),
                        new StreamResponseHandler(callback));
                break;
            // Any other type opens nothing.
            default:
                break;
        }
    }

    private void open(Class<?> screen, Parcelable extra) {
        Intent intent = new Intent(context, screen);
        intent.putExtra("EXTRA_MEDIA_ITEM", extra);
        context.startActivity(intent);
    }
}
