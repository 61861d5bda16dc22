/*
 * Builds the home screen as one SectionedRecyclerViewAdapter with three sections: a
 * MediaGroupAdapter fed by the following feed, a SingleSectionAdapter holding the first media
 * section, and a SectionListAdapter holding the rest. Two requests start in onCreateView and may
 * finish in either order. Each callback fills its section, records in listEmpty or mapEmpty
 * whether its data came back empty, and recomputes visibility. The list is hidden only once both
 * flags are true.
 */
package app.media;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import app.media.adapter.MediaGroupAdapter;
import app.media.adapter.SectionListAdapter;
import app.media.adapter.SingleSectionAdapter;
import app.media.api.ApiCallback;
import app.media.listener.MediaClickListener;
import app.media.model.MediaSection;
import app.media.model.Playlist;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.elriren.elriRen.R;
import net.elriren.elriRen.activities.StoryPlayerActivity;

/**
 * Fragment class to display the main app screen, which lists all stories for followed artists and some other media
 */
public class HomeFragment extends Fragment {
    public SectionedRecyclerViewAdapter adapter;
    /**
     * Both flags start false, so the list stays visible until both replies have come back empty.
     */
    public boolean mapEmpty = false;
    public boolean listEmpty = false;
    /**
     * Handed to MediaGroupAdapter; the item it receives is cast to Playlist and opened in
     * StoryPlayerActivity under the STORIES extra.
     */
    public ApiCallback<Playlist> storyClickListener = new ApiCallback() {
        @Override
        public void onResult(Object item) {

            Playlist stories = (Playlist) item;

            Intent intent = new Intent(getActivity(), StoryPlayerActivity.class);
            intent.putExtra("STORIES", stories);

            startActivity(intent, null);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        View layoutView = inflater.inflate(R.layout.fragment_home, container, false);
        adapter = new SectionedRecyclerViewAdapter();
        RecyclerView mediaView = layoutView.findViewById(R.id.rv_home);

        mediaView.setHasFixedSize(true);

        // using a (default) LinearLayout manager
        mediaView.setLayoutManager(new LinearLayoutManager(getContext()));
        mediaView.setAdapter(adapter);

        MediaGroupAdapter groupAdapter = new MediaGroupAdapter(storyClickListener);

        // Sections are added one after another, and this sequence sets their order in the combined
        // list.
        adapter.addSection(groupAdapter);

        // Create media adapter and set layout behaviour
        SingleSectionAdapter singleSection = new SingleSectionAdapter();
        singleSection.listener = new MediaClickListener(getContext());
        adapter.addSection(singleSection);

        // Create media adapter and set layout behaviour
        SectionListAdapter sectionList = new SectionListAdapter();
        sectionList.listener = new MediaClickListener(getContext());
        adapter.addSection(sectionList);

        ApiCallback callback = new ApiCallback() {
            @Override
            public void onResult(Object result) {
                ArrayList<MediaSection> sections = (ArrayList<MediaSection>) result;
                // With no sections nothing is assigned or notified; otherwise remove(0) takes the
                // first section's items for singleSection and leaves the remaining sections for
                // sectionList.
                if (!sections.isEmpty()) {
                    singleSection.items =
                            sections.remove(0).getMediaItems();
                    sectionList.addSections(sections);
                    getAdapter(HomeFragment.this).notifyDataSetChanged();
                }

                // This is checked after remove(0). For example, a reply with exactly one section
                // leaves sections empty, so singleSection's items are counted as well.
                HomeFragment.this.listEmpty = sections.isEmpty() && singleSection.items.isEmpty();

                // Hide the list if everything is empty
                mediaView.setVisibility(isListEmpty(HomeFragment.this) && isMapEmpty(HomeFragment.this) ?
                        View.INVISIBLE : View.VISIBLE);
            }
        };

        String url = ElrirenApi.baseUrl + "api/content/index";

        ElrirenApi.fetch(url, new MediaSectionsHandler(callback));

        ElrirenApi.loadFollowingFeed(new ApiCallback() {
            @Override
            public void onResult(Object item) {
                // The map replaces groupAdapter's sections wholesale; as a LinkedHashMap it keeps
                // the insertion order of its entries.
                LinkedHashMap streamMap = (LinkedHashMap) item;
                groupAdapter.sections = streamMap;
                getAdapter(HomeFragment.this).notifyDataSetChanged();

                // Set only after the map is in place, so the visibility check below sees this
                // reply's state.
                HomeFragment.this.mapEmpty = streamMap.isEmpty();

                // Hide the list if everything is empty
                mediaView.setVisibility(isListEmpty(HomeFragment.this) && isMapEmpty(HomeFragment.this) ?
                        View.INVISIBLE : View.VISIBLE);
            }
        });

        return layoutView;
    }

    /**
     * These static accessors let the anonymous callbacks read the enclosing fragment's adapter and
     * empty flags.
     */
    public static SectionedRecyclerViewAdapter getAdapter(HomeFragment frag) {
        return frag.adapter;
    }

    public static boolean isListEmpty(HomeFragment frag) {
        return frag.listEmpty;
    }

    public static boolean isMapEmpty(HomeFragment frag) {
        return frag.mapEmpty;
    }
}
