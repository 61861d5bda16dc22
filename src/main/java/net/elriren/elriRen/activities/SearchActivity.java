/*
 * Search results screen. When started with a search intent, it sends the query to the feed search
 * endpoint, and the results come back through SearchResultsCallback and deliverResults. They are
 * laid out as one section per item type. A single SectionListAdapter inside a
 * SectionedRecyclerViewAdapter backs a vertical RecyclerView, and item clicks go to
 * MediaClickListener.
 */
package net.elriren.elriRen.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import app.media.ElrirenApi;
import app.activity.callbacks.SearchResultsCallback;
import app.media.listener.MediaClickListener;
import app.media.model.MediaItem;
import app.media.model.MediaSection;
import app.media.ContentResponseHandler;
import app.media.adapter.SectionListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.elriren.elriRen.R;

public class SearchActivity extends AppCompatActivity {
    public RecyclerView resultsView;
    public SectionedRecyclerViewAdapter resultsAdapter;
    public SectionListAdapter sectionAdapter;

    /**
     * Relies on sectionAdapter and resultsAdapter, which onCreate assigns. Items are grouped by
     * getType(); e.g. types A, A, B give a section category_A with two items and a section
     * category_B with one.
     */
    public final void showResults(ArrayList<MediaItem> items) {
        Map<Object, MediaSection> results = new HashMap<>();
        for(MediaItem m : items) {
            if(!results.containsKey(m.getType())) {
                results.put(m.getType(), new MediaSection("category_" + m.getType().toString(), new ArrayList<MediaItem>()));
            }
            results.get(m.getType()).getMediaItems().add(m);
        }
        // HashMap order is unspecified, so the sections are sorted explicitly below.
        ArrayList<MediaSection> sections = new ArrayList<>(results.values());
        // Sections whose name contains "user" are placed before the others, and the remaining
        // sections are ordered alphabetically by name.
        Collections.sort(sections, (o1, o2) -> {
            if(!o1.getSectionName().contains("user") && !o2.getSectionName().contains("user"))
                return o1.getSectionName().compareTo(o2.getSectionName());
            else
                return o1.getSectionName().contains("user") ? -1 : 1;
        });
        sectionAdapter.setSections(sections);
        // The outer adapter is the one attached to the RecyclerView, so it is the one notified.
        resultsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ImageView logoButton = toolbar.findViewById(R.id.iv_tabbar_logo);
        logoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SearchActivity.this, BottomActivity.class);
                // An existing BottomActivity is reused and the screens above it are closed, rather
                // than a new copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        Intent intent = getIntent();

        // Any other launch action sends no request and leaves the list empty.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            SearchResultsCallback callback = new SearchResultsCallback(SearchActivity.this);
            // Uri.encode escapes the query so spaces and symbols stay inside one path segment;
            // e.g. "red fox" becomes red%20fox.
            ElrirenApi.fetch(ElrirenApi.baseUrl + "api/feed/search:"+Uri.encode(query) + "/get/0", new ContentResponseHandler(callback));
        }
        resultsAdapter  = new SectionedRecyclerViewAdapter();
        sectionAdapter = new SectionListAdapter();
        sectionAdapter.listener = new MediaClickListener(SearchActivity.this);
        resultsAdapter.addSection(sectionAdapter);
        resultsView = findViewById(R.id.rv_search);
        resultsView.setHasFixedSize(true);
        resultsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        resultsView.setAdapter(resultsAdapter);
    }

    /**
     * Static entry point that passes a raw list on to showResults.
     */
    public static void deliverResults(SearchActivity activity, ArrayList list) {
        activity.showResults(list);
    }

}
