/*
 * Builds a tabbed browser from the SECTIONS list passed in the intent. Each section whose name
 * contains recommendations or watchagain becomes a video list tab, titled from a string resource
 * derived from the name. Sections containing categories are gathered into sectionsByCategory, and
 * other sections are ignored. A categories tab that receives that map as a serializable argument
 * is always added last, after every video tab.
 */
package net.elriren.elriRen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.media.CategoriesFragment;
import app.media.VideoListFragment;
import app.media.list.TabPagerAdapter;
import app.media.model.Category;
import app.media.model.MediaItem;
import app.media.model.MediaSection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elriren.elriRen.R;

public class VideosCatActivity extends AppCompatActivity {

    // Data.
    public Map<Category, List<MediaItem>> sectionsByCategory = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos_cat);

        // Toolbar.
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Logo click opens the bottom activity.
        ImageView logo = toolbar.findViewById(R.id.iv_tabbar_logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(VideosCatActivity.this, BottomActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }
        });

        // Data.
        ArrayList<MediaSection> sections = getIntent().getParcelableArrayListExtra("SECTIONS");

        // Viewpager.
        ViewPager viewPager = findViewById(R.id.viewpager);
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        // Fill it with videos.
        for (MediaSection section : sections) {
            // Tab title resource named after the section.
            int resourceId = getResources().getIdentifier(section.getSectionName().replace(".", "_"), "string", getPackageName());

            // A name containing both a video keyword and categories lands in this branch first.
            // The derived resource must exist, e.g. home.recommendations becomes
            // home_recommendations: getIdentifier returns 0 when no such string exists, and
            // getString(0) then throws.
            if(section.getSectionName().contains("recommendations") || section.getSectionName().contains("watchagain")) {
                // Create a fragment.
                VideoListFragment fragment = VideoListFragment.newInstance(section.getMediaItems());

                // Add.
                String title = getString(resourceId);
                tabPagerAdapter.fragments.add(fragment);
                tabPagerAdapter.titles.add(title);
            } else if(section.getSectionName().contains("categories")) {
                // Each categories section is keyed by a Category built from its name and an empty
                // second value, mapped to its media items.
                sectionsByCategory.put(new Category(section.getSectionName(), ""), section.getMediaItems());
            }
        }

        // Send the categories.
        Bundle args = new Bundle();
        // HashMap implements Serializable, so the cast holds; the fragment receives the map under
        // the categories key.
        args.putSerializable("categories", (Serializable) sectionsByCategory);
        Fragment fragment = new CategoriesFragment();
        fragment.setArguments(args);
        String categoriesTitle = getString(R.string.title_categories);
        tabPagerAdapter.fragments.add(fragment);
        tabPagerAdapter.titles.add(categoriesTitle);

        // Adapter.
        viewPager.setAdapter(tabPagerAdapter);

        // Tabs.
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Tabs are created from the adapter's titles in the order they were added.
        tabLayout.setupWithViewPager(viewPager);
    }
}
