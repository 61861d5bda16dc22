package app.media;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import b.h.e.a_2;
import b.l.a.r;
import b.r.c.h_2;

import app.media.adapter.ItemClickListener;
import app.media.list.CategoryAdapter;
import app.media.model.Category;
import app.media.model.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elriren.elriRen.R;

/**
 * Lists the categories sorted by name. Tapping one opens a VideoListFragment with that category's
 * items in cat_fragment, tagged MEDIA_SECTION_LIST.
 */
public class CategoriesFragment extends RecyclerViewFragment {
    public Map<Category, List<MediaItem>> categoryMap = new HashMap<>();

    @Override
    public View a(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = super.a(inflater, container, savedInstanceState);

        // Without a "categories" entry the empty map is kept and the list shows nothing.
        Bundle bundle = this.i;
        if (bundle.getSerializable("categories") != null) {
            categoryMap = (HashMap<Category, List<MediaItem>>) bundle.getSerializable("categories");
        }

        h_2 itemDecoration = new h_2(t(), LinearLayout.VERTICAL);
        Drawable drawable = a_2.c(t(), R.drawable.divider);
        itemDecoration.a(drawable);

        recyclerView.setLayoutManager(new LinearLayoutManager(t()));
        recyclerView.addItemDecoration(itemDecoration);

        // Map keys have no order, so they are sorted by name for a stable display. compareTo is
        // case-sensitive: "Zoo" sorts before "apple".
        List<Category> categories = new ArrayList<Category>(categoryMap.keySet());
        Collections.sort(categories, (item1, item2) -> item1.getName().compareTo(item2.getName()));

        CategoryAdapter categoryAdapter = new CategoryAdapter(categories);
        categoryAdapter.listener = new ItemClickListener() {
            @Override
            public void onItemClick(Object data) {
                Category category = (Category) data;
                // The category comes from the map's own keys, so get finds its list.
                VideoListFragment fragment = VideoListFragment.newInstance(categoryMap.get(category));

                r transaction = m().j().a();
                transaction.a((String) null);
                transaction.a(R.id.cat_fragment, fragment, "MEDIA_SECTION_LIST");
                transaction.a();
            }
        };

        recyclerView.setAdapter(categoryAdapter);

        return view;

    }
}
