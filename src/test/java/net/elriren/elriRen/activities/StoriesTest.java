/*
 * Covers the stories list and the story player. Server state is set up directly through
 * ElrirenApi, by favouriting story 28 or uploading a second story, before either screen is built.
 * The player is started with a Playlist made from the following feed, grouped per user. The story
 * buttons respond to touch down and up, so touch() sends raw MotionEvents instead of clicks.
 */
package net.elriren.elriRen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.media.ElrirenApi;
import app.media.model.Playlist;
import app.media.model.Session;
import app.media.model.User;
import app.media.model.Video;
import net.elriren.elriRen.R;
import net.elriren.elriRen.ServerTestBase;

/** The stories list and the story player as alice, who follows bob; stories 28 (bob) and 29 (alice). */
@RunWith(RobolectricTestRunner.class)
public class StoriesTest extends ServerTestBase {

    @Test
    public void storiesListShowsFollowedNewAndFavourites() {
        login("alice", "alice-secret");
        // Session.init names the current user, which decides ownership on screen: the delete
        // button is hidden on the other user's story.
        Session.init(new User(1, "alice"));
        AtomicReference<Boolean> fav = new AtomicReference<>();
        // Favouriting story 28 first is what makes the favourites row appear in the list.
        ElrirenApi.favoriteStory(28, fav::set);
        assertTrue(await(fav));

        StoriesListActivity activity = Robolectric.buildActivity(StoriesListActivity.class).setup().get();
        // Both the horizontal adapter and the two section rows must be present before the test
        // reads them.
        await(() -> activity.horizontalStories.getAdapter() != null && activity.storiesList.getChildCount() == 2 ? true : null);
        assertEquals(2, activity.horizontalStories.getAdapter().getItemCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++)
            rows.add(((TextView) activity.storiesList.getChildAt(i).findViewById(R.id.tv_section_title)).getText().toString());
        assertTrue(rows.contains(activity.getString(R.string.stories_new)));
        assertTrue(rows.contains(activity.getString(R.string.stories_fav)));

        activity.horizontalStories.getChildAt(0).performClick();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        Playlist playlist = (Playlist) started.getSerializableExtra("STORIES");
        // The playlist holds two user groups, and the first story of the first group is story 28.
        assertEquals(2, playlist.getStories().size());
        assertEquals(28, playlist.getStories().get(0).get(0).getID());
    }

    @Test
    public void playerMovesFavouritesAndDeletes() throws Exception {
        login("alice", "alice-secret");
        Session.init(new User(1, "alice"));
        AtomicReference<Boolean> uploaded = new AtomicReference<>();
        // A second story uploaded for alice gives her group two stories, which the forward and
        // back steps below depend on.
        File second = File.createTempFile("story", ".mp4");
        // Writes four bytes so the uploaded file is not empty.
        Files.write(second.toPath(), new byte[]{0, 0, 0, 24});
        ElrirenApi.uploadStory(second, uploaded::set);
        assertTrue(await(uploaded));
        AtomicReference<LinkedHashMap<String, ArrayList<Video>>> feed = new AtomicReference<>();
        ElrirenApi.loadFollowingFeed(feed::set);
        Intent intent = new Intent().putExtra("STORIES", new Playlist(await(feed)));
        StoryPlayerActivity activity = Robolectric.buildActivity(StoryPlayerActivity.class, intent).setup().get();
        assertEquals("bob", activity.userName.getText().toString());
        // The first group shows one progress bar because that user has a single story.
        assertEquals(1, activity.progressBars.size());
        assertEquals(View.GONE, activity.deleteButton.getVisibility());
        assertEquals(ElrirenApi.baseUrl + "api/stories/watch/28", await(() -> activity.player.getCurrentMediaItem()).playbackProperties.uri.toString());

        View next = activity.findViewById(R.id.btn_story_next);
        // Holding the next button down pauses playback, and releasing it resumes and moves on to
        // the next user's group.
        touch(next, MotionEvent.ACTION_DOWN);
        assertFalse(activity.player.getPlayWhenReady());
        touch(next, MotionEvent.ACTION_UP);
        assertTrue(activity.player.getPlayWhenReady());
        assertEquals("alice", activity.userName.getText().toString());
        touch(activity.findViewById(R.id.btn_story_previous), MotionEvent.ACTION_DOWN);
        touch(activity.findViewById(R.id.btn_story_previous), MotionEvent.ACTION_UP);
        assertEquals("bob", activity.userName.getText().toString());
        touch(next, MotionEvent.ACTION_DOWN);
        touch(next, MotionEvent.ACTION_UP);
        // back on alice's second story goes to her first, not to bob's group
        await(() -> activity.player.getNextWindowIndex() == 1 ? true : null);
        touch(next, MotionEvent.ACTION_DOWN);
        touch(next, MotionEvent.ACTION_UP);
        // The second forward step stays in alice's group and moves the story index from 0 to 1.
        await(() -> activity.storyIndex == 1 ? true : null);
        touch(activity.findViewById(R.id.btn_story_previous), MotionEvent.ACTION_DOWN);
        touch(activity.findViewById(R.id.btn_story_previous), MotionEvent.ACTION_UP);
        assertEquals("alice", activity.userName.getText().toString());
        await(() -> activity.storyIndex == 0 ? true : null);

        activity.favButton.performClick();
        await(() -> activity.unfavButton.getVisibility() == View.VISIBLE ? true : null);
        // The story on screen is alice's first story, 29, so it is the one that lands in the
        // favourites feed.
        assertEquals(29, favourites().get(0).getID());
        activity.unfavButton.performClick();
        await(() -> activity.favButton.getVisibility() == View.VISIBLE ? true : null);
        assertTrue(favourites().isEmpty());

        // Deleting an own story finishes the player and shows a confirmation toast.
        activity.deleteButton.performClick();
        await(() -> activity.isFinishing() ? true : null);
        assertEquals("Story deleted!", ShadowToast.getTextOfLatestToast());
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and the touch lands at (1, 1) inside the
        // view with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    private static List<Video> favourites() {
        AtomicReference<List<Video>> list = new AtomicReference<>();
        // Reads the favourites feed fresh from the server, so the check sees what was stored.
        ElrirenApi.loadFeed("api/stories/feed/favorites", list::set);
        return await(list);
    }
}
