package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for luizgrp's SectionedRecyclerViewAdapter (2.x, not served): lays the items of each
 * section one after another, in the order the sections were added. Each section gets its own
 * view type, so its holders come from its own layout and getItemViewHolder.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LinkedHashMap<String, Section> sections = new LinkedHashMap<>();
    private final Map<Section, Integer> viewTypes = new HashMap<>();
    private final Map<Integer, Section> sectionsByType = new HashMap<>();
    // Never reused, so a recycled holder of a removed section is not handed to another one.
    private int nextViewType;

    /** Adds a section under a random tag and returns the tag. */
    public String addSection(Section section) {
        String tag = UUID.randomUUID().toString();
        addSection(tag, section);
        return tag;
    }

    /** Adds a section under the tag, replacing any section already there. */
    public void addSection(String tag, Section section) {
        sections.put(tag, section);
        if (!viewTypes.containsKey(section)) {
            // The library reserves a block of view types per section (header, footer, item,
            // loading, failed, empty); here each section gets just one.
            int type = nextViewType++;
            viewTypes.put(section, type);
            sectionsByType.put(type, section);
        }
    }

    public void removeAllSections() {
        sections.clear();
        viewTypes.clear();
        sectionsByType.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Only item rows are counted; the library also counts each section's header and footer
        // rows and skips sections marked invisible.
        for (Section section : sections.values()) count += section.getContentItemsTotal();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypes.get(sectionAt(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = sectionsByType.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(section.itemResourceId, parent, false);
        return section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (Section section : sections.values()) {
            int total = section.getContentItemsTotal();
            if (position < total) {
                section.onBindItemViewHolder(holder, position);
                return;
            }
            position -= total;
        }
        throw new IndexOutOfBoundsException("No section item at " + position);
    }

    private Section sectionAt(int position) {
        for (Section section : sections.values()) {
            int total = section.getContentItemsTotal();
            if (position < total) return section;
            position -= total;
        }
        throw new IndexOutOfBoundsException("No section item at " + position);
    }
}
