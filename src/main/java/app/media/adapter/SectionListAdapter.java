/*
 * A section with one row per titled media list, each row a horizontal RecyclerView filled by a
 * MediaItemAdapter. Titles and item lists live in two parallel lists that the constructor,
 * addSections and setSections keep the same length and order. At bind time, the title chooses the
 * item layout, turns on progress for the continue-watching section, resolves a string resource for
 * the heading and adds snapping to card rows. The nested SectionViewHolder is also reused by other
 * sections for their single row.
 */
package app.media.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.LinearSnapHelper;

import app.media.info.MediaInfo;
import app.media.list.MediaItemAdapter;
import app.media.list.MediaItemAdapter.LayoutStyle;
import app.media.model.MediaItem;
import app.media.model.MediaSection;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.ArrayList;
import java.util.List;

import net.elriren.elriRen.R;

public class SectionListAdapter extends Section {

    public ItemClickListener<MediaInfo> listener;

    /**
     * This list is parallel to sectionItems: index i in both describes the same row.
     */
    public ArrayList<String> sectionTitles = new ArrayList<>();
    public ArrayList<List<MediaItem>> sectionItems = new ArrayList<>();

    public SectionListAdapter() {
        super(SectionParameters.builder().itemResourceId(R.layout.vh_media_list).build());
    }

    /**
     * Copies titles and items in input order, the same as calling the no-argument constructor and
     * then addSections.
     */
    public SectionListAdapter(ArrayList<MediaSection> sections) {
        super(SectionParameters.builder().itemResourceId(R.layout.vh_media_list).build());

        for (MediaSection section : sections) {
            this.sectionTitles.add(section.getSectionName());
            this.sectionItems.add(section.getMediaItems());
        }
    }

    /**
     * Appends rows after any existing ones and keeps both lists in step; duplicate titles are not
     * filtered.
     */
    public void addSections(ArrayList<MediaSection> sections) {
        for (MediaSection section : sections) {
            this.sectionTitles.add(section.getSectionName());
            this.sectionItems.add(section.getMediaItems());
        }
    }

    /**
     * Replaces all sections with the given ones.
     */
    public void setSections(ArrayList<MediaSection> sections) {
        this.sectionTitles.clear();
        this.sectionItems.clear();
        addSections(sections);
    }

    @Override
    public int getContentItemsTotal() {
        // Each section becomes one row, so an empty list shows no rows.
        return sectionItems.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new SectionViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LayoutStyle layout;
        final String sectionTitle = sectionTitles.get(position);
        // The checks are case-sensitive and run in order, so a title such as "user.videos" gets
        // CIRCLE rather than CARD; any other title falls back to POSTER.
        if (sectionTitle.contains("user"))
            layout = LayoutStyle.CIRCLE;
        else if (sectionTitle.contains("streaming") || sectionTitle.contains("video")) layout = LayoutStyle.CARD;
        else layout = LayoutStyle.POSTER;

        MediaItemAdapter mediaAdapter = new MediaItemAdapter(sectionItems.get(position), layout);

        // Only the exact title home.continuewatching, ignoring case, shows watch progress.
        mediaAdapter.showProgress = sectionTitles.get(position).equalsIgnoreCase("home.continuewatching");
        mediaAdapter.itemClickListener = listener;

        // Section titles double as string resource names with dots replaced by underscores
        int resId = holder.itemView.getContext().getResources().getIdentifier(
                sectionTitles.get(position).replace(".", "_")
                , "string"
                , holder.itemView.getContext().getPackageName());

        SectionViewHolder viewHolder = (SectionViewHolder) holder;
        viewHolder.recycler.setAdapter(mediaAdapter);
        // When no string resource matches, getIdentifier yields 0 and the raw title text is shown
        // instead.
        viewHolder.title.setText(resId != 0 ? holder.itemView.getContext().getResources().getString(resId)
                : sectionTitles.get(position));

        // LinearSnapHelper throws if the RecyclerView already has a fling listener, so a recycled
        // card row that was snapped before is not attached again.
        if (mediaAdapter.layoutStyle == LayoutStyle.CARD && viewHolder.recycler.getOnFlingListener() == null) {
            new LinearSnapHelper().attachToRecyclerView(viewHolder.recycler);
        }
    }

    /**
     * Holds the heading and a horizontal RecyclerView whose layout manager is set once here and
     * kept across binds.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public RecyclerView recycler;

        public SectionViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.tv_section_title);

            recycler = v.findViewById(R.id.rv_media_list);
            // This tells RecyclerView that adapter changes do not alter the list's own size, so it
            // can skip relayout of the row.
            recycler.setHasFixedSize(true);
            recycler.setLayoutManager(new LinearLayoutManager(v.getContext(), LinearLayoutManager.HORIZONTAL, false));

        }
    }
}
