/*
 * Shows stories in two lists: a horizontal row of groups from the following feed, and a vertical
 * list with one section per non-empty feed (public and favorites). onCreate only sets up the views
 * and an empty sectioned adapter. Every onResume clears the sections and requests all three feeds
 * again, and each reply fills its own part of the screen. Tapping a poster or a group opens
 * StoryPlayerActivity with the stories under the STORIES extra.
 */
package net.elriren.elriRen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import app.media.ElrirenApi;
import app.media.adapter.PosterRowAdapter;
import app.media.api.ApiCallback;
import app.media.list.StoryGroupAdapter;
import app.media.model.Playlist;
import app.media.model.Video;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.elriren.elriRen.R;

public class StoriesListActivity extends AppCompatActivity {

    public SectionedRecyclerViewAdapter storiesAdapter;
    public RecyclerView horizontalStories;
    public RecyclerView storiesList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stories_list);


        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        View logo = toolbar.findViewById(R.id.iv_tabbar_logo);
        logo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(StoriesListActivity.this, BottomActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        // The horizontal row gets its adapter only when the following feed arrives in onResume.
        horizontalStories = findViewById(R.id.rv_stories_horizontal);
        horizontalStories.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        horizontalStories.setHasFixedSize(true);

        storiesAdapter = new SectionedRecyclerViewAdapter();

        storiesList = findViewById(R.id.rv_stories);
        storiesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        storiesList.setHasFixedSize(true);

        storiesList.setAdapter(storiesAdapter);
    }

    /**
     * Adds one section titled storyType for a non-empty feed. An empty feed adds nothing and does
     * not make the list visible. Sections are appended in the order this method is called, so
     * their order follows the order in which the feed callbacks run.
     */
    public void loadStories(String storyType, List<Video> videos) {
        if (videos.isEmpty()) return;

        storiesList.setVisibility(View.VISIBLE);

        storiesAdapter.addSection(storyType, new PosterRowAdapter(storyType, videos, stories -> {
            Intent intent = new Intent(StoriesListActivity.this, StoryPlayerActivity.class);
            // The poster adapter hands back plain stories, so they are wrapped in a Playlist
            // before being placed in the intent.
            intent.putExtra("STORIES", new Playlist(stories));
            startActivity(intent);
        }));
        storiesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The sections are cleared on every resume so that reloading does not add duplicate
        // sections. The list stays invisible until a non-empty feed arrives through loadStories.
        storiesList.setVisibility(View.INVISIBLE);
        storiesAdapter.removeAllSections();

        ElrirenApi.loadFollowingFeed(new ApiCallback() {
            @Override
            public void onResult(Object result) {
                // The result is taken as an ordered map of story lists. The group adapter receives
                // the whole map, and an empty map hides the row.
                LinkedHashMap<String, ArrayList<Video>> feed = (LinkedHashMap<String, ArrayList<Video>>) result;
                horizontalStories.setVisibility(feed.size() == 0 ? View.GONE : View.VISIBLE);
                horizontalStories.setAdapter(new StoryGroupAdapter(feed, stories -> {
                    Intent intent = new Intent(StoriesListActivity.this, StoryPlayerActivity.class);
                    // Here the group adapter's value is placed in the intent as it is, unlike the
                    // poster path, which wraps its stories in a Playlist.
                    intent.putExtra("STORIES", stories);
                    startActivity(intent);
                }));
            }
        });

        // The public and favorites feeds load independently, each through loadStories, so either
        // can appear without the other.
        ElrirenApi.loadFeed("api/stories/feed/public", new ApiCallback() {
            @Override
            public void onResult(Object result) {
                List<Video> items = (List<Video>) result;
                loadStories(getString(R.string.stories_new), items);
            }
        });

        ElrirenApi.loadFeed("api/stories/feed/favorites", new ApiCallback() {
            @Override
            public void onResult(Object result) {
                List<Video> items = (List<Video>) result;
                loadStories(getString(R.string.stories_fav), items);
            }
        });
    }
}
