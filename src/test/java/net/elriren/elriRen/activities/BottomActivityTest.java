/*
 * Checks BottomActivity against the running server after a login. The tests cover the rows of the
 * home list (story strip, carousel, titled sections), a story avatar starting StoryPlayerActivity
 * with a Playlist extra, and the bottom bar switching tabs while keeping the same fragment
 * instances. Each test logs in first so that requests carry the session, builds the activity with
 * setup(), and polls with await because the content arrives asynchronously.
 */
package net.elriren.elriRen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.media.ContentCategoriesFragment;
import app.media.HomeFragment;
import app.media.model.Playlist;
import app.media.model.Session;
import app.media.model.User;

import net.elriren.elriRen.R;
import net.elriren.elriRen.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class BottomActivityTest extends ServerTestBase {

    /**
     * The carousel, the section posters and the story strip each keep their items in a nested
     * RecyclerView with the id rv_media_list, so one helper serves all three.
     */
    static RecyclerView items(View row) {
        return row.findViewById(R.id.rv_media_list);
    }

    @Test
    public void homeShowsTheServerIndex() {
        login("alice", "alice-secret");
        BottomActivity activity = Robolectric.buildActivity(BottomActivity.class).setup().get();
        RecyclerView home = activity.findViewById(R.id.rv_home);
        // The wait is for at least three bound rows, because the asserts below read rows 1 and 2
        // and getChildAt returns null past the child count.
        await(() -> home.getChildCount() >= 3 ? home : null);
        // Carousel: the banner section, drawn from its background images.
        assertEquals(5, items(home.getChildAt(1)).getAdapter().getItemCount());
        // Picasso hands its bitmaps over in timed batches.
        await(() -> {
            // Each poll adds 100 ms of looper time on top of await's own 16 ms frame. A null
            // drawable keeps the loop going until the first carousel image is set.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((ImageView) items(home.getChildAt(1)).getChildAt(0)).getDrawable();
        });
        // First titled row: the server's home.films section as posters.
        TextView title = home.getChildAt(2).findViewById(R.id.tv_section_title);
        assertEquals(activity.getString(R.string.home_films), title.getText().toString());
        assertEquals(2, items(home.getChildAt(2)).getAdapter().getItemCount());
    }

    @Test
    public void storyAvatarOpensThatUsersStories() {
        login("alice", "alice-secret");
        // Besides logging in, the local Session is set to user 1. The strip is read only once it
        // holds exactly two avatars, so the click below has a second child to hit.
        Session.init(new User(1, "alice"));
        BottomActivity activity = Robolectric.buildActivity(BottomActivity.class).setup().get();
        RecyclerView home = activity.findViewById(R.id.rv_home);
        RecyclerView strip = await(() -> home.getChildCount() > 0 && items(home.getChildAt(0)).getChildCount() == 2
                ? items(home.getChildAt(0)) : null);
        // alice follows bob: bob's stories first, then her own.
        strip.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoryPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The extra is read with getSerializableExtra, so Playlist must stay Serializable for this
        // cast to work. The single inner list's first story must belong to alice, and the player
        // built from the same intent shows that name.
        Playlist playlist = (Playlist) started.getSerializableExtra("STORIES");
        assertEquals(1, playlist.getStories().size());
        assertEquals("alice", playlist.getStories().get(0).get(0).getUsername());
        StoryPlayerActivity player = Robolectric.buildActivity(StoryPlayerActivity.class, started).setup().get();
        assertEquals("alice", player.userName.getText().toString());
    }

    @Test
    public void bottomBarSwitchesTabsAndKeepsTheirFragments() {
        login("alice", "alice-secret");
        BottomActivity activity = Robolectric.buildActivity(BottomActivity.class).setup().get();
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertTrue(home instanceof HomeFragment);
        activity.findViewById(R.id.navigation_list).performClick();
        // Idling runs the posted fragment transaction. Without it, findFragmentById would still
        // return the previous fragment.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment categories = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertTrue(categories instanceof ContentCategoriesFragment);
        // The logo acts as a way back to home. assertSame checks that the original HomeFragment
        // instance is reused rather than rebuilt, and the next assertion checks that the bottom
        // bar's selection follows.
        activity.findViewById(R.id.iv_tabbar_logo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(home, activity.getSupportFragmentManager().findFragmentById(R.id.fragment));
        assertEquals(R.id.navigation_home, activity.bottomNav.getSelectedItemId());
        // Going to the list tab a second time must bring back the very same categories fragment.
        activity.findViewById(R.id.navigation_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(categories, activity.getSupportFragmentManager().findFragmentById(R.id.fragment));
    }
}
