/*
 * Drives SearchActivity through Robolectric with a real search intent and reads the result list
 * once the test server has answered. search() signs in, builds the intent and runs the activity to
 * resumed, and each test then polls with await until the list holds the expected number of group
 * rows, because the results arrive asynchronously. Each top-level row is a titled group that holds
 * its own nested list of items. The last test taps the first item of every group and checks which
 * screen is started and which parcelable type it carries.
 */
package net.elriren.elriRen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import app.media.model.MediaItem;
import app.media.model.Series;
import app.media.model.Stream;

import net.elriren.elriRen.R;
import net.elriren.elriRen.ServerTestBase;

/**
 * The very tall screen qualifier lets every group row be laid out at once, since a RecyclerView
 * only has child views for rows that fit on screen and getChildAt would otherwise miss the lower
 * groups.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SearchActivityTest extends ServerTestBase {

    /** Sends the search intent the toolbar's SearchView hands to the system, as the system delivers it. */
    SearchActivity search(String query) {
        // Signing in comes before the activity is built, so the search it starts during setup
        // already runs as that user.
        login("alice", "alice-secret");
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        // An explicit component is needed because an ACTION_SEARCH intent has none of its own, and
        // buildActivity must know which activity the intent is for.
        intent.setClass(RuntimeEnvironment.getApplication(), SearchActivity.class);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /**
     * Reads the header of a group row, so the row must contain tv_section_title; otherwise the
     * lookup returns null and the cast fails.
     */
    static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_section_title)).getText().toString();
    }

    @Test
    public void resultsAreGroupedByTypeUsersFirst() {
        SearchActivity activity = search("bob");
        // Three attached rows means the users, streamings and videos groups have all arrived, and
        // await keeps polling until then, returning the list itself once the count matches.
        RecyclerView rows = await(() -> activity.resultsView.getChildCount() == 3 ? activity.resultsView : null);
        assertEquals(activity.getString(R.string.category_user), title(rows.getChildAt(0)));
        assertEquals(activity.getString(R.string.category_streamings), title(rows.getChildAt(1)));
        assertEquals(activity.getString(R.string.category_videos), title(rows.getChildAt(2)));
        // Each group row holds a nested rv_media_list, and for this query the videos group holds
        // two items.
        RecyclerView videos = rows.getChildAt(2).findViewById(R.id.rv_media_list);
        assertEquals(2, videos.getAdapter().getItemCount());
    }

    @Test
    public void noResultsShowAnEmptyList() {
        SearchActivity activity = search("zzz");
        // Waiting for the list to turn INVISIBLE confirms that the empty answer has been handled,
        // not just that nothing has loaded yet.
        await(() -> activity.resultsView.getVisibility() == View.INVISIBLE ? activity : null);
        assertEquals(0, activity.resultsView.getAdapter().getItemCount());
    }

    /** Taps the first item of each result group after the users; each type opens its screen with the extra it reads. */
    @Test
    public void eachTypeOpensItsScreen() {
        SearchActivity activity = search("o");
        // Seven rows is the users group plus the six typed groups listed below.
        RecyclerView rows = await(() -> activity.resultsView.getChildCount() == 7 ? activity.resultsView : null);
        // Groups sort by name: docs, films, sdocs, series, streamings, videos.
        Class<?>[] screens = {FilmDetailActivity.class, FilmDetailActivity.class, SeriesActivity.class,
                SeriesActivity.class, StreamingDetailActivity.class, MediaDetailActivity.class};
        Class<?>[] extras = {MediaItem.class, MediaItem.class, Series.class, Series.class, Stream.class, MediaItem.class};
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        for (int i = 0; i < screens.length; i++) {
            // The offset i + 1 skips the users group at index 0, so screens[i] lines up with the
            // group order.
            View row = rows.getChildAt(i + 1);
            ((RecyclerView) row.findViewById(R.id.rv_media_list)).getChildAt(0).performClick();
            // Series and live channels open once their detail has loaded.
            Intent started = await(app::peekNextStartedActivity);
            // The peek only waits without consuming, and this call removes the intent so the next
            // iteration's peek sees only the next start.
            app.getNextStartedActivity();
            // The group title is the failure message, so a mismatch names the group that opened
            // the wrong screen.
            assertEquals(title(row), screens[i].getName(), started.getComponent().getClassName());
            // Every screen reads the same extra key, and only the parcelable type differs:
            // MediaItem, Series or Stream.
            Parcelable extra = started.getParcelableExtra("EXTRA_MEDIA_ITEM");
            assertTrue(title(row), extras[i].isInstance(extra));
        }
    }
}
