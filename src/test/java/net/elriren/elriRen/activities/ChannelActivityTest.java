/*
 * Covers ChannelActivity while logged in. The profile tab shows the server's fields and opens a
 * video, and the notifications tab lists a go-live event. A picked avatar is uploaded even when
 * the screen goes away early, and EditProfileActivity checks the surname before saving and pushes
 * the result back into the open channel. pickImage stands in for the system picker with a
 * 5-pixel-wide PNG, and awaitBitmap polls until an ImageView shows a bitmap that passes a check.
 * Bitmap widths tell the server's avatar (24) from the picked one (5).
 */
package net.elriren.elriRen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import app.media.ElrirenApi;
import app.media.NotificationsFragment;
import app.media.ProfileFragment;
import app.media.list.TabPagerAdapter;
import app.media.model.MediaItem;
import app.media.model.Session;
import app.media.model.User;
import app.media.model.UserProfile;
import net.elriren.elriRen.R;
import net.elriren.elriRen.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest extends ServerTestBase {

    /** Options → Channel as alice, once both tabs are built. */
    private ChannelActivity openChannel() {
        assertTrue(login("alice", "alice-secret"));
        Session.init(new User(1, "alice"));
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        options.findViewById(R.id.btn_profile_channel).performClick();
        Intent next = Shadows.shadowOf(options).getNextStartedActivity();
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, next).setup().get();
        ViewPager pager = channel.findViewById(R.id.viewpager);
        await(() -> pager.getAdapter());
        await(() -> profile(channel).nameView);
        awaitBitmap(channel.photoView, b -> b.getWidth() == 24);
        return channel;
    }

    /**
     * Tab 0 of the adapter's fragments list is the ProfileFragment. The adapter is null until
     * loaded, so callers await it first or this throws.
     */
    private static ProfileFragment profile(ChannelActivity channel) {
        ViewPager pager = channel.findViewById(R.id.viewpager);
        return (ProfileFragment) ((TabPagerAdapter) pager.getAdapter()).fragments.get(0);
    }

    /** Answers the picker's ACTION_GET_CONTENT with a 5x3 PNG, as the system would. */
    private static void pickImage(Activity activity) throws Exception {
        // The picker request must already be queued as the next started activity.
        Intent pick = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Lets the clock run (the image loaders deliver late) until the view shows a bitmap that passes. */
    private static void awaitBitmap(ImageView view, Predicate<Bitmap> wanted) {
        await(() -> {
            // Each poll moves the looper clock 100 ms. Only a BitmapDrawable whose bitmap passes
            // the check ends the wait.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Drawable d = view.getDrawable();
            return d instanceof BitmapDrawable && wanted.test(((BitmapDrawable) d).getBitmap()) ? true : null;
        });
    }

    @Test
    public void channelShowsProfileVideoAndNotifications() {
        // bob goes live again: alice, his follower, gets a notification
        assertTrue(login("bob", "bob-secret"));
        AtomicReference<Boolean> done = new AtomicReference<>();
        ElrirenApi.stopStreaming(24, done::set);
        await(done);
        done.set(null);
        ElrirenApi.generateKey(24, done::set);
        await(done);
        done.set(null);
        ElrirenApi.startStreaming(24, done::set);
        assertTrue(await(done));

        ChannelActivity channel = openChannel();
        ProfileFragment profile = profile(channel);
        assertEquals("alice", channel.nameView.getText().toString());
        assertEquals("alice", profile.nameView.getText().toString());
        assertEquals("Cooks and films it.", profile.summaryView.getText().toString());
        assertEquals("https://alice.example/", profile.websiteView.getText().toString());
        assertEquals("Taste as you go.", profile.quotesView.getText().toString());
        awaitBitmap(profile.thumbnailView, b -> true);
        // The thumbnail opens MediaDetailActivity for the item whose id is "8".
        profile.thumbnailView.performClick();
        Intent detail = Shadows.shadowOf(channel).getNextStartedActivity();
        assertEquals(MediaDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("8", ((MediaItem) detail.getParcelableExtra("EXTRA_MEDIA_ITEM")).getId());

        ViewPager pager = channel.findViewById(R.id.viewpager);
        RecyclerView list = ((NotificationsFragment) ((TabPagerAdapter) pager.getAdapter()).fragments.get(1)).recyclerView;
        // The notifications tab must hold exactly one row, the go-live event from the setup above.
        assertEquals(1, list.getAdapter().getItemCount());
        TextView row = await(() -> list.getChildCount() > 0 ? list.getChildAt(0).findViewById(R.id.tv_streaming_comment_message) : null);
        assertEquals("bob is live: Bob plays live", row.getText().toString());
    }

    @Test
    public void tappedPhotoUploadsThePickedAvatar() throws Exception {
        assertTrue(login("alice", "alice-secret"));
        Session.init(new User(1, "alice"));
        // a photo picked before the profile has come goes up all the same
        ActivityController<ChannelActivity> early = Robolectric.buildActivity(ChannelActivity.class).create();
        // The activity is only created, not set up, when the photo is tapped and answered, and it
        // is destroyed before the wait. The photo still ends up 5 pixels wide, so the upload and
        // its display survive the destroy.
        early.get().photoView.performClick();
        pickImage(early.get());
        early.destroy();
        awaitBitmap(early.get().photoView, b -> b.getWidth() == 5);
        // a channel screen left before its answers came leaves the next one to build its tabs
        Robolectric.buildActivity(ChannelActivity.class).create().destroy();
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class).setup().get();
        await(() -> ((ViewPager) channel.findViewById(R.id.viewpager)).getAdapter());
        assertEquals("alice", await(() -> profile(channel).nameView).getText().toString());
        awaitBitmap(channel.photoView, b -> b.getWidth() == 5);
    }

    @Test
    public void editProfileChecksSurnameAndUpdatesTheChannel() throws Exception {
        ChannelActivity channel = openChannel();
        profile(channel).editButton.performClick();
        Intent edit = Shadows.shadowOf(channel).getNextStartedActivity();
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
        assertEquals("alice", editor.nameField.getText().toString());
        assertEquals("Cooks and films it.", editor.descriptionField.getText().toString());

        // Saving with an empty surname marks only the surname field and keeps the editor open.
        editor.findViewById(R.id.btn_edit_save).performClick();
        assertEquals(editor.getString(R.string.error_empty_surname), editor.surnameField.getError().toString());
        assertNull(editor.nameField.getError());
        assertFalse(editor.isFinishing());

        // a profile without website or quotes hides their rows until one with them comes
        UserProfile bare = new UserProfile();
        // Posting the bare profile on EventBus's default bus is enough for the open profile tab to
        // apply it. The website row becomes GONE and the quotes row INVISIBLE.
        bare.setWebsite(null);
        bare.setFavoriteQuotes(null);
        EventBus.getDefault().post(bare);
        assertEquals(View.GONE, profile(channel).websiteView.getVisibility());
        assertEquals(View.INVISIBLE, profile(channel).quotesView.getVisibility());

        editor.profileImage.performClick();
        pickImage(editor);
        editor.nameField.setText("Alice");
        editor.surnameField.setText("Cook");
        // With an image picked and both names filled, save succeeds. The channel shows the joined
        // name, and the rows hidden above come back.
        editor.findViewById(R.id.btn_edit_save).performClick();
        await(() -> editor.isFinishing() ? true : null);
        assertEquals("Alice Cook", channel.nameView.getText().toString());
        assertEquals("Alice Cook", profile(channel).nameView.getText().toString());
        assertEquals(View.VISIBLE, profile(channel).websiteView.getVisibility());
        assertEquals(View.VISIBLE, profile(channel).quotesView.getVisibility());
        assertEquals(View.VISIBLE, profile(channel).thumbnailView.getVisibility());
        // The picked image is now the server's avatar
        awaitBitmap(channel.photoView, b -> b.getWidth() == 5);
    }
}
