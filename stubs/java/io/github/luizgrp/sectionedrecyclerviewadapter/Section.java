package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for SectionedRecyclerViewAdapter's Section (luizgrp 2.x, not served): one run of
 * items inside a SectionedRecyclerViewAdapter, all inflated from the same layout.
 */
public abstract class Section {

    /**
     * Library sections also have headers, footers, visibility and loading states; these don't.
     */
    final int itemResourceId;

    public Section(SectionParameters sectionParameters) {
        this.itemResourceId = sectionParameters.itemResourceId;
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);
}
