/*
 * Shows the keys of a category-to-media map, passed in through the fragment arguments, as a
 * vertical list sorted by name with dividers between rows, and opens the media of a tapped
 * category in a new list screen. onCreateView reads the map first and then builds the list from
 * its key set, so the map held in categoryMap when the view is created decides what is shown. The
 * click listener looks the tapped category up in that same map later. Opening a category replaces
 * the content of the cat_fragment container and is put on the back stack, so Back returns to this
 * list.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;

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

public class CategoriesFragment extends RecyclerViewFragment {
    /**
     * Starts empty so that, when the arguments carry no categories, the list is empty rather than
     * null.
     */
    public Map<Category, List<MediaItem>> categoryMap = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = getArguments();
        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments bundle; only the categories entry may be absent.
        if (bundle.getSerializable("categories") != null) {
            categoryMap = (HashMap<Category, List<MediaItem>>) bundle.getSerializable("categories");
        }

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), LinearLayout.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.divider);
        itemDecoration.setDrawable(drawable);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(itemDecoration);

        ArrayList<Category> categories = new ArrayList<Category>(categoryMap.keySet());
        // String.compareTo is case-sensitive, so for example "Zoo" sorts before "art" because
        // uppercase letters have lower code points.
        Collections.sort(categories, (item1, item2) -> item1.getName().compareTo(item2.getName()));

        CategoryAdapter categoryAdapter = new CategoryAdapter(categories);
        categoryAdapter.listener = new ItemClickListener() {
            @Override
            public void onItemClick(Object data) {
                Category category = (Category) data;
                // Looks up the media list stored under the tapped category in categoryMap; a
                // category with no entry would pass null to newInstance.
                VideoListFragment fragment = VideoListFragment.newInstance(categoryMap.get(category));

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Recording the replace on the back stack lets Back undo it and show the category
                // list again.
                transaction.addToBackStack(null);
                transaction.replace(R.id.cat_fragment, fragment, "MEDIA_SECTION_LIST");
                transaction.commit();
            }
        };

        recyclerView.setAdapter(categoryAdapter);

        return view;

    }
}
