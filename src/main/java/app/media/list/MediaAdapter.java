/*
 * Shows videos as image tiles in one of three layouts chosen when the adapter is built, and
 * reports which video was tapped. The layout only decides which resource is inflated; every layout
 * uses the same holder class and the same binding. A null list passed to the constructor is
 * replaced by an empty one, so the item count starts at 0 instead of throwing.
 */
package app.media.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.media.ElrirenApi;
import app.media.api.ApiCallback;
import app.media.model.Video;

import java.util.ArrayList;
import java.util.List;

import net.elriren.elriRen.R;

public class MediaAdapter extends RecyclerView.Adapter {

    public List<Video> items;
    /**
     * The constructor overwrites this default with its argument, and a null argument would make
     * the switch in onCreateViewHolder throw.
     */
    public MediaLayout layout = MediaLayout.CARD;
    public ApiCallback<Video> listener;

    public MediaAdapter(List<Video> items, MediaLayout layout, ApiCallback<Video> listener) {
        if (items == null)
            items = new ArrayList<>();
        this.items = items;
        this.listener = listener;
        this.layout = layout;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so all rows in one adapter share a layout, and changing this field
        // later affects only holders created afterwards.
        switch (layout) {
            case CARD:
                return new MediaPosterViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_media_card, parent, false));
            case CIRCLE:
                return new MediaPosterViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_story, parent, false));
            case POSTER:
            // POSTER and any other value fall through to the poster layout.
            default:
                return new MediaPosterViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_media_card_poster, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        MediaPosterViewHolder holder = (MediaPosterViewHolder) viewHolder;
        Video item = items.get(position);

        // The first character of the image path is dropped before it is appended to baseUrl. An
        // empty path throws here.
        com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.get().load(ElrirenApi.baseUrl + item.getImagePath().substring(1));
        request.fit();
        request.centerCrop();
        request.into(holder.thumbnail, null);

        // Hidden on every bind, so a bound item never shows the holder's progress bar.
        holder.progressBar.setVisibility(View.GONE);

        // The listener must be set before a tap, and the video is read again from items at the
        // captured position.
        holder.itemView.setOnClickListener(v -> listener.onResult(items.get(position)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public enum MediaLayout {
        POSTER, CARD, CIRCLE
    }
}
