/*
 * Shows a list of media sections through one SectionListAdapter inside a
 * SectionedRecyclerViewAdapter, with item taps handled by MediaClickListener. onCreate reads the
 * list from the arguments under MEDIA_SECTIONS and onCreateView builds the RecyclerView from it,
 * so the arguments must be in place before the fragment is created.
 */
package app.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import app.media.adapter.SectionListAdapter;
import app.media.listener.MediaClickListener;
import app.media.model.MediaSection;

import java.util.ArrayList;

import net.elriren.elriRen.R;

public class MediaListFragment extends Fragment {
    public ArrayList<MediaSection> mediaSections;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mediaSections stays null without arguments, and onCreateView then fails on isEmpty().
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Key must match the one used by whoever fills the arguments; a different key yields
            // null here.
            mediaSections = bundle.getParcelableArrayList("MEDIA_SECTIONS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        View layoutView = inflater.inflate(R.layout.fragment_media_list, container, false);
        RecyclerView mediaView = layoutView.findViewById(R.id.rv_media_list);
        mediaView.setHasFixedSize(true);

        // using a (default) LinearLayout manager
        mediaView.setLayoutManager(new LinearLayoutManager(getContext()));

        SectionedRecyclerViewAdapter adapter = new SectionedRecyclerViewAdapter();

        // Create media adapter and set layout behaviour
        SectionListAdapter sectionList = new SectionListAdapter(mediaSections);
        sectionList.listener = new MediaClickListener(getContext());
        // The single section is added before the adapter is attached, so the first layout already
        // includes it.
        adapter.addSection(sectionList);
        mediaView.setAdapter(adapter);

        // Hide the list if it is empty
        if (mediaSections.isEmpty()) {
            // INVISIBLE keeps the list's layout space, and the adapter stays attached even when
            // there is nothing to show.
            mediaView.setVisibility(View.INVISIBLE);
        }

        return layoutView;
    }
}
