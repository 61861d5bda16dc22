/*
 * Shows a list of media items in a vertical RecyclerView with divider lines, using a
 * StreamingAdapter whose clicks go to a MediaClickListener. The items travel through the fragment
 * arguments: newInstance stores them as a parcelable list, onCreate reads them back into videos,
 * and onCreateView hands that list to the adapter.
 */
package app.media;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.media.info.MediaInfo;
import app.media.list.StreamingAdapter;
import app.media.model.MediaItem;
import app.media.listener.MediaClickListener;

import java.util.ArrayList;
import java.util.List;

import net.elriren.elriRen.R;

public class VideoListFragment extends RecyclerViewFragment {

    public ArrayList<MediaInfo> videos;

    /**
     * The list is copied into an ArrayList because Bundle stores parcelable lists only as that
     * type, so every MediaItem has to be Parcelable.
     */
    public static VideoListFragment newInstance(List<MediaItem> videos) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("VIDEOS", new ArrayList<>(videos));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // recyclerView is inherited from RecyclerViewFragment and is configured right after
        // super.onCreateView returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // use a linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // specify an adapter
        StreamingAdapter adapter = new StreamingAdapter(true);
        // onCreate runs before onCreateView in the fragment lifecycle, so videos is already loaded
        // here; when there are no arguments it stays null.
        adapter.items = this.videos;
        // notify the adapter's observers that the data set changed
        adapter.notifyDataSetChanged();
        adapter.listener = new MediaClickListener(getContext());

        recyclerView.setAdapter(adapter);

        // Elemento de lista
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                LinearLayoutManager.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.divider);
        dividerItemDecoration.setDrawable(divider);
        recyclerView.addItemDecoration(dividerItemDecoration);

        return view;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The copy gives this fragment its own list, separate from the one held by the
            // arguments Bundle.
            this.videos = new ArrayList<>(args.getParcelableArrayList("VIDEOS"));
        }
    }
}
