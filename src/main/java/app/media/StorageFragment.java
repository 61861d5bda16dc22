package app.media;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import b.h.e.a_2;
import b.r.c.h_2;

import app.media.api.ApiCallback;
import app.media.list.NetworkAdapter;
import app.media.model.Listing;

import net.elriren.elriRen.R;

/**
 * Lists listings with a divider between rows. A tap remembers the item, and the favorite action
 * flips the item's flag.
 */
public class StorageFragment extends RecyclerViewFragment {
    /**
     * The adapter is created with the fragment, so each new view sets its listeners again on the
     * same adapter.
     */
    public NetworkAdapter adapter = new NetworkAdapter();
    public Listing selectedItem = null;

    @Override
    public View a(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = super.a(inflater, container, savedInstanceState);

        h_2 itemDecoration = new h_2(t(), LinearLayout.VERTICAL);
        Drawable drawable = a_2.c(t(), R.drawable.divider);
        itemDecoration.a(drawable);

        adapter.selectListener = new ApiCallback() {
            @Override
            public void accept(Object obj) {
                Listing listing = (Listing) obj;
                // Only stored here; nothing in this class reads selectedItem.
                selectedItem = listing;
            }
        };
        adapter.favoriteListener = new ApiCallback() {
            @Override
            public void accept(Object element) {
                Listing listing = (Listing) element;
                // Toggled on the local object only; nothing here sends the change anywhere.
                listing.setFav(!listing.isFav());
                adapter.b_4.b();
            }
        };

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(t()));
        recyclerView.addItemDecoration(itemDecoration);

        return v;
    }
}
