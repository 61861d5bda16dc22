/*
 * A section with one row per related item of a video detail. Each row is bound into a
 * ProfileViewHolder with the item's title, author, description, watch progress and a thumbnail
 * loaded through Picasso. Both the count and each bind read video.getRelated() directly. Taps are
 * forwarded to the listener field, which must be set before any row is tapped.
 */
package app.media.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.media.ElrirenApi;
import app.media.list.ProfileViewHolder;
import app.media.model.Media;
import app.media.model.MediaItem;
import app.media.model.VideoDetail;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import net.elriren.elriRen.R;

public class RelatedVideosAdapter extends Section {

    public VideoDetail video;

    public ItemClickListener<MediaItem> listener;


    public RelatedVideosAdapter(Media media) {
        super(SectionParameters.builder().itemResourceId(R.layout.vh_media_related).build());
        // Any Media that is not a VideoDetail throws ClassCastException here.
        this.video = (VideoDetail) media;
    }

    @Override
    public int getContentItemsTotal() {
        return video.getRelated().size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ProfileViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        final ProfileViewHolder holder = (ProfileViewHolder) viewHolder;
        final MediaItem item = video.getRelated().get(position);

        // The views field receives the item's title text.
        holder.views.setText(item.getTitle());
        holder.author.setText(item.getAuthor());
        holder.summary.setText(item.getDescription());
        // If the percentage is fractional, the int cast truncates it, e.g. 42.9 becomes 42.
        holder.progressBar.setProgress((int) item.getWatch_percent());
        // The thumbnail path's first character is dropped before it is appended to baseUrl, e.g.
        // "/t/1.jpg" becomes baseUrl followed by "t/1.jpg".
        RequestCreator request = Picasso.get().load(ElrirenApi.baseUrl + item.getThumbnail().substring(1));
        // fit() scales the image to the ImageView's size, and centerInside() keeps the whole
        // picture visible within it.
        request.fit();
        request.centerInside();
        request.into(holder.thumbnail, null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is captured per bind, so each row reports its own related item.
                listener.onItemClick(item);
            }
        });

    }

}
