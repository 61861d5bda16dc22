/*
 * Shows a vertical list with dividers, backed by a NetworkAdapter created with the fragment, and
 * keeps the last selected Listing in selectedItem. The adapter reports selections and favorite
 * taps through two callbacks set in onCreateView. A favorite tap flips the listing's flag in place
 * and refreshes the whole list.
 */
package app.media;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.media.api.ApiCallback;
import app.media.list.NetworkAdapter;
import app.media.model.Listing;

import net.elriren.elriRen.R;

public class StorageFragment extends RecyclerViewFragment {
    /**
     * Created with the fragment instance rather than the view, so it persists across view
     * re-creation, while its listeners are set again in each onCreateView.
     */
    public NetworkAdapter adapter = new NetworkAdapter();
    /**
     * null until the adapter reports a selection; each new selection replaces the previous one.
     */
    public Listing selectedItem = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = super.onCreateView(inflater, container, savedInstanceState);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), LinearLayout.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.divider);
        itemDecoration.setDrawable(drawable);

        adapter.selectListener = new ApiCallback() {
            @Override
            public void onResult(Object obj) {
                Listing listing = (Listing) obj;
                selectedItem = listing;
            }
        };
        adapter.favoriteListener = new ApiCallback() {
            @Override
            public void onResult(Object element) {
                Listing listing = (Listing) element;
                // Flips the flag on the listing that was passed in. Only local state changes, and
                // no request is made here.
                listing.setFav(!listing.isFav());
                adapter.notifyDataSetChanged();
            }
        };

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(itemDecoration);

        return view;
    }
}
