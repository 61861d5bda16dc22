/*
 * A section showing one titled row whose horizontal list displays the given videos through a
 * MediaAdapter, in the poster layout unless style is changed. Title, items, listener and style are
 * public fields read at bind time, so changes take effect the next time the row binds.
 */
package app.media.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.media.api.ApiCallback;
import app.media.list.MediaAdapter;
import app.media.list.MediaAdapter.MediaLayout;
import app.media.model.Video;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.List;

import net.elriren.elriRen.R;

public class PosterRowAdapter extends Section {

    /**
     * This is passed to MediaAdapter on each bind, so assign it before the row binds to change how
     * the videos are drawn.
     */
    public MediaLayout style = MediaLayout.POSTER;
    public String title;
    public List<Video> items;
    public ApiCallback<Video> listener;

    public PosterRowAdapter(String title, List<Video> items, ApiCallback<Video> listener) {
        super(SectionParameters.builder().itemResourceId(R.layout.vh_media_list).build());
        this.title = title;
        this.listener = listener;
        this.items = items;
    }

    @Override
    public int getContentItemsTotal() {
        // There is always one row, holding the title, even when items is empty.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new SectionListAdapter.SectionViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaAdapter mediaAdapter = new MediaAdapter(items, style, listener);
        SectionListAdapter.SectionViewHolder viewHolder = (SectionListAdapter.SectionViewHolder) holder;
        viewHolder.recycler.setAdapter(mediaAdapter);
        viewHolder.title.setText(title);
    }
}
