/*
 * Exercises the Categories tab of BottomActivity against the server. Row 0 puts a film
 * MediaListFragment into the main container, and row 2 starts VideosCatActivity with its tabs and
 * a category list. Tapping a film poster starts FilmDetailActivity with the MediaItem as a
 * parcelable extra. openCategory holds the shared navigation, and the tests then wait for
 * fragments and started activities that appear asynchronously.
 */
package net.elriren.elriRen.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.media.CategoriesFragment;
import app.media.MediaListFragment;
import app.media.VideoListFragment;
import app.media.list.TabPagerAdapter;
import app.media.model.MediaItem;

import net.elriren.elriRen.R;
import net.elriren.elriRen.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest extends ServerTestBase {

    /** Logs alice in, opens the Categories tab and taps the row at position. */
    BottomActivity openCategory(int position) {
        login("alice", "alice-secret");
        BottomActivity activity = Robolectric.buildActivity(BottomActivity.class).setup().get();
        activity.findViewById(R.id.navigation_list).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.getChildAt(position).performClick();
        return activity;
    }

    @Test
    public void filmsListTheirSections() {
        BottomActivity activity = openCategory(0);
        // The fragment replacement happens later, so await polls until the container holds a
        // MediaListFragment.
        MediaListFragment fragment = await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
            return f instanceof MediaListFragment ? (MediaListFragment) f : null;
        });
        RecyclerView rows = fragment.getView().findViewById(R.id.rv_media_list);
        // Idling binds the rows: a title row and then a row of two films.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows.getChildCount());
        TextView title = rows.getChildAt(0).findViewById(R.id.tv_section_title);
        assertEquals(activity.getString(R.string.films_recommendations), title.getText().toString());
        RecyclerView films = rows.getChildAt(1).findViewById(R.id.rv_media_list);
        assertEquals(2, films.getAdapter().getItemCount());
    }

    @Test
    public void videosOpenTabsAndACategoryList() {
        BottomActivity activity = openCategory(2);
        // peekNextStartedActivity reads without consuming, so await can poll it until a start has
        // been recorded on the application's shadow. The same intent then builds
        // VideosCatActivity.
        Intent started = await(Shadows.shadowOf(RuntimeEnvironment.getApplication())::peekNextStartedActivity);
        assertEquals(VideosCatActivity.class.getName(), started.getComponent().getClassName());
        VideosCatActivity videos = Robolectric.buildActivity(VideosCatActivity.class, started).setup().get();
        TabLayout tabs = videos.findViewById(R.id.tabs);
        // alice has watched nothing yet, so the server's watch-again section is empty and gives no tab.
        assertEquals(2, tabs.getTabCount());
        assertEquals(videos.getString(R.string.videos_recommendations), tabs.getTabAt(0).getText().toString());
        assertEquals(videos.getString(R.string.title_categories), tabs.getTabAt(1).getText().toString());
        ViewPager pager = videos.findViewById(R.id.viewpager);
        // Moving the pager to tab 1 and idling lets that tab build its view before its
        // recyclerView is read.
        pager.setCurrentItem(1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        CategoriesFragment tab = (CategoriesFragment) ((TabPagerAdapter) pager.getAdapter()).getItem(1);
        RecyclerView categories = tab.recyclerView;
        TextView category = (TextView) categories.getChildAt(0);
        assertEquals(videos.getString(R.string.videos_categories), category.getText().toString());
        // Tapping the category puts a VideoListFragment into cat_fragment. It must hold three
        // items, and the first title is checked.
        category.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        VideoListFragment list = (VideoListFragment) videos.getSupportFragmentManager().findFragmentById(R.id.cat_fragment);
        assertEquals(3, list.recyclerView.getAdapter().getItemCount());
        TextView first = list.recyclerView.getChildAt(0).findViewById(R.id.tv_streaming_title);
        assertEquals("Street Tacos in 5 Minutes", first.getText().toString());
    }

    @Test
    public void tappingAFilmOpensTheFilmPage() {
        BottomActivity activity = openCategory(0);
        // Same wait as the films test, but it returns the fragment's rows list.
        RecyclerView rows = await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
            return f instanceof MediaListFragment ? (RecyclerView) f.getView().findViewById(R.id.rv_media_list) : null;
        });
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        RecyclerView films = rows.getChildAt(1).findViewById(R.id.rv_media_list);
        // Row 1 holds the film posters; its first poster is tapped.
        films.getChildAt(0).performClick();
        // The started activity is read from the application's shadow.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FilmDetailActivity.class.getName(), started.getComponent().getClassName());
        MediaItem film = started.getParcelableExtra("EXTRA_MEDIA_ITEM");
        assertEquals("The Long Harbour", film.getTitle());
        FilmDetailActivity page = Robolectric.buildActivity(FilmDetailActivity.class, started).setup().get();
        TextView director = page.findViewById(R.id.tv_films_director);
        // The director line fills in only after the film loads. await both waits for it and fails
        // the test if it never shows the name.
        await(() -> director.getText().toString().contains("Ines Vidal") ? director : null);
    }
}
