/*
 * Lists recommendations for one media item in a divided vertical list, and tapping an entry opens
 * the detail screen for it. The media arrives through newInstance and onCreate. onCreateView
 * builds a sectioned adapter with a related-videos section, then asks the API for recommended
 * items of the same type. Only when those arrive are they stored on the media and the adapter
 * attached, so the list shows no rows until then.
 */
package app.media;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import app.media.adapter.RelatedVideosAdapter;
import app.media.api.ApiCallback;
import app.media.model.Media;
import app.media.model.MediaItem;
import app.media.model.VideoDetail;

import java.util.ArrayList;

import net.elriren.elriRen.R;
import net.elriren.elriRen.activities.MediaDetailActivity;

public class RelatedMediaFragment extends RecyclerViewFragment {
    /**
     * Null if the fragment was created without arguments; onCreateView calls getType on it, so it
     * must be present.
     */
    public Media media;

    /**
     * The Media travels as a Parcelable under "MEDIA_DETAIL", the key onCreate reads it back from.
     */
    public static RelatedMediaFragment newInstance(Media media) {
        Bundle args = new Bundle();
        args.putParcelable("MEDIA_DETAIL", media);
        RelatedMediaFragment fragment = new RelatedMediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null)
            media = arguments.getParcelable("MEDIA_DETAIL");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The base class inflates the layout and sets recyclerView, which must happen before the
        // lines below use it.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);

        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        SectionedRecyclerViewAdapter adapter = new SectionedRecyclerViewAdapter();

        RelatedVideosAdapter relatedVideosAdapter = new RelatedVideosAdapter(media);
        // Each tapped item is sent to MediaDetailActivity under "EXTRA_MEDIA_ITEM"; the null
        // second argument means no launch options.
        relatedVideosAdapter.listener = mediaItem -> {
            Intent intent = new Intent(getActivity(), MediaDetailActivity.class);
            intent.putExtra("EXTRA_MEDIA_ITEM", mediaItem);
            startActivity(intent, null);
        };
        adapter.addSection(relatedVideosAdapter);

        // Recommendations are requested by the media's type, not by its id.
        MediaItem.MediaType type = media.getType();
        ElrirenApi.loadRecommended(type, new ApiCallback() {
            @Override
            public void onResult(Object result) {
                // The untyped result list is stored on the same media object the section was built
                // from; media must be a VideoDetail at runtime for this cast.
                ArrayList mediaList = (ArrayList) result;
                ((VideoDetail) media).setRelated(mediaList);
                recyclerView.setAdapter(adapter);
            }
        });


        return view;
    }

}
