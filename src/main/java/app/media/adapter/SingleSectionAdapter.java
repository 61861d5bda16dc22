/*
 * A section that shows its items as one untitled horizontal row through a SponsoredAdapter, or
 * nothing when items is empty. Items and listener are public fields read at bind time, and the row
 * snaps to items as it scrolls.
 */
package app.media.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.LinearSnapHelper;

import app.media.info.MediaInfo;
import app.media.list.SponsoredAdapter;
import app.media.model.MediaItem;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.ArrayList;
import java.util.List;

import net.elriren.elriRen.R;

public class SingleSectionAdapter extends Section {

    public ItemClickListener<MediaInfo> listener;

    public List<MediaItem> items = new ArrayList<>();

    public SingleSectionAdapter() {
        super(SectionParameters.builder().itemResourceId(R.layout.vh_media_list).build());
    }

    @Override
    public int getContentItemsTotal() {
        // Zero rows hides the section entirely when there are no items; otherwise a single row
        // holds all of them.
        return (!items.isEmpty()) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new SectionListAdapter.SectionViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        SponsoredAdapter sponsoredAdapter = new SponsoredAdapter(items);
        // The listener is handed to each newly built adapter, so set it before the row binds.
        sponsoredAdapter.itemClickListener = listener;
        SectionListAdapter.SectionViewHolder viewHolder = (SectionListAdapter.SectionViewHolder) holder;
        viewHolder.recycler.setAdapter(sponsoredAdapter);
        viewHolder.title.setVisibility(View.GONE);

        // This skips attaching when the recycled row already has a fling listener, since attaching
        // a second snap helper would throw.
        if (viewHolder.recycler.getOnFlingListener() == null) {
            new LinearSnapHelper().attachToRecyclerView(viewHolder.recycler);
        }
    }

}
