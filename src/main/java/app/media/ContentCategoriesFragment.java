/*
 * Top-level browse screen: onCreateView fills a fixed category list once and binds it to a
 * vertical RecyclerView, and a tap passes the category's path to openCategory. openCategory either
 * launches StoriesListActivity at once or starts an ElrirenApi fetch whose callback sends the
 * sections to an activity or a fragment. One path string drives the URL, the handler and the
 * routing, so a new path must also match the checks in openCategory.
 */
package app.media;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.media.adapter.ItemClickListener;
import app.media.api.ApiCallback;
import app.media.list.CategoryAdapter;
import app.media.model.Category;

import java.util.ArrayList;

import net.elriren.elriRen.R;
import net.elriren.elriRen.activities.StoriesListActivity;
import net.elriren.elriRen.activities.VideosCatActivity;

/**
 * Lists fixed content categories. Stories opens an activity directly. Any other category fetches
 * api/content/<path> and opens the result as an activity or a fragment.
 */
public class ContentCategoriesFragment extends RecyclerViewFragment {

    /**
     * Kept on the fragment instance, so it outlives a rebuilt view. The adapter gets this same
     * list, not a copy.
     */
    public ArrayList<Category> categories = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The superclass supplies the root view, which is returned unchanged once the list is
        // configured.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Vertical orientation matches the LinearLayoutManager below, so the divider is drawn
        // between rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this.getContext(),
            LinearLayoutManager.VERTICAL);

        Drawable divider = ContextCompat.getDrawable(this.getContext(), R.drawable.divider);
        dividerItemDecoration.setDrawable(divider);

        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        this.recyclerView.addItemDecoration(dividerItemDecoration);
        // Filled only when empty, so building the view again keeps the list without duplicates.
        // The second argument is the path used in the URL and in openCategory's checks.
        if (this.categories.size() == 0) {
            this.categories.add(new Category(this.getString(R.string.category_films), "films"));
            this.categories.add(new Category(this.getString(R.string.category_series), "series"));
            this.categories.add(new Category(this.getString(R.string.category_videos), "videos"));
            this.categories.add(new Category(this.getString(R.string.category_docs), "documentaries"));
            this.categories.add(new Category(this.getString(R.string.category_live), "streaming"));
            this.categories.add(new Category(this.getString(R.string.category_kids), "kids"));
            this.categories.add(new Category(this.getString(R.string.category_stories), "stories"));
            this.categories.add(new Category(this.getString(R.string.category_cryptocurrencies), "cryptocurrencies"));
        }

        final CategoryAdapter adapter = new CategoryAdapter(this.categories);
        // Items reaching this listener are cast to Category, so the adapter must hold only
        // Category objects.
        adapter.listener = new ItemClickListener() {
            @Override
            public void onItemClick(Object item) {
                Category category = (Category) item;
                ContentCategoriesFragment.this.openCategory(category.getPath());
            }
        };

        this.recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * category is compared with equals, so a null path throws NullPointerException before any
     * request is made.
     */
    public void openCategory(String category) {

        // Redirigimos a STORIES
        if (category.equals("stories")) {
            Intent intent = new Intent(this.getActivity(), StoriesListActivity.class);
            // A null options bundle gives a default launch. No request is made for stories.
            this.startActivity(intent, null);
            return;
        }

        // Runs once MediaListHandler delivers. It captures category to decide where the sections
        // go.
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onResult(Object result) {
                // The result is cast without a check. The fragment branch needs an ArrayList of
                // Parcelables for putParcelableArrayList.
                ArrayList mediaSections = (ArrayList) result;

                // Videos and streaming pass the sections to VideosCatActivity as an extra. Every
                // other category shows a MediaListFragment in R.id.fragment, tagged
                // MEDIA_SECTION_LIST.
                if (category.equals("videos") || category.equals("streaming")) {
                    // putExtra resolves to the Serializable overload for an ArrayList, so every
                    // element must be serializable for the intent to be sent.
                    Intent intent = new Intent(ContentCategoriesFragment.this.getActivity(), VideosCatActivity.class);
                    intent.putExtra("SECTIONS", mediaSections);
                    ContentCategoriesFragment.this.startActivity(intent, null);

                } else {
                    // Top media sections fragment
                    Fragment fragment = new MediaListFragment();
                    Bundle args = new Bundle();
                    args.putParcelableArrayList("MEDIA_SECTIONS", mediaSections);
                    fragment.setArguments(args);

                    // addToBackStack lets the back button pop the list and show these categories
                    // again.
                    FragmentTransaction transaction = ContentCategoriesFragment.this.getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .addToBackStack(null);
                    transaction.replace(R.id.fragment, fragment, "MEDIA_SECTION_LIST");
                    transaction.commit();

                    // Runs pending transactions at once rather than on a later main-thread pass,
                    // so the new fragment is in place when onResult returns.
                    ContentCategoriesFragment.this.getParentFragmentManager().executePendingTransactions();
                }
            }
        };

        // For "films" this requests baseUrl followed by api/content/films. The path is appended
        // without encoding.
        String url = ElrirenApi.baseUrl + "api/content/" + category;
        // The handler gets the same path, together with the callback that routes its parsed
        // result.
        MediaListHandler handler = new MediaListHandler(category, callback);
        ElrirenApi.fetch(url, handler);
    }

}
