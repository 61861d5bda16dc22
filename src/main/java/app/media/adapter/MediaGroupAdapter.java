/*
 * A section that always takes exactly one row: a horizontal list hosting a StoryGroupAdapter built
 * from the sections map. The owner must assign sections before the row binds. Until then, binding
 * returns early and leaves the recycler untouched. The row reuses SectionListAdapter's view holder
 * and hides its title.
 */
package app.media.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.media.api.ApiCallback;
import app.media.list.StoryGroupAdapter;
import app.media.model.Playlist;
import app.media.model.Video;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.elriren.elriRen.R;

public class MediaGroupAdapter extends Section {

    public ApiCallback<Playlist> listener;
    public LinkedHashMap<String, ArrayList<Video>> sections;

    public MediaGroupAdapter(ApiCallback<Playlist> listener) {
        super(SectionParameters.builder().itemResourceId(R.layout.vh_media_list).build());
        this.listener = listener;
    }

    @Override
    public int getContentItemsTotal() {
        // There is one content row however many groups the map holds, because the nested adapter
        // lays out the groups itself.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new SectionListAdapter.SectionViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (sections == null) return;
        // A new nested adapter is built on each bind, so changes to sections appear only when the
        // row is bound again.
        StoryGroupAdapter storyGroupAdapter = new StoryGroupAdapter(sections, listener);
        SectionListAdapter.SectionViewHolder viewHolder = (SectionListAdapter.SectionViewHolder) holder;
        viewHolder.recycler.setAdapter(storyGroupAdapter);
        viewHolder.title.setVisibility(View.GONE);
    }
}
