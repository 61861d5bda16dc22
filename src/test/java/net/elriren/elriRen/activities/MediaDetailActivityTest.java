/*
 * Exercises the media detail screen for one video, id 7 by author 2, against the test server. It
 * covers the details and price before purchase, HLS playback from the saved watch time after
 * purchase, buying through BuyVideoDialog, like, favourite, follow, share, related videos and
 * comments with replies. Static helpers build the item, open the activity and wait until its film
 * is loaded. They also call ElrirenApi with callbacks stored in AtomicReferences, which await
 * turns into values. aliceWith logs in and can fund and complete a purchase first, so each test
 * starts from a known server state.
 */
package net.elriren.elriRen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.dialog.BuyVideoDialog;
import app.media.CommentsFragment;
import app.media.ElrirenApi;
import app.media.CommentsResponseHandler;
import app.media.RelatedMediaFragment;
import app.media.list.TabPagerAdapter;
import app.media.model.Comment;
import app.media.model.Media;
import app.media.model.MediaItem;
import app.media.model.StreamableMedia;
import app.media.model.VideoDetail;
import app.media.model.Wallet;
import net.elriren.elriRen.R;
import net.elriren.elriRen.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class MediaDetailActivityTest extends ServerTestBase {

    /** The list item of Morning Scales: bob's video 7, 0.5 MLC. */
    static MediaItem video() {
        MediaItem item = new MediaItem();
        item.setId("7");
        item.setType(MediaItem.MediaType.VIDEO);
        item.setAuthorId(2);
        return item;
    }

    static MediaDetailActivity open(Intent intent) {
        MediaDetailActivity activity = Robolectric.buildActivity(MediaDetailActivity.class, intent).setup().get();
        // Returns only once the activity's film field is set, so callers read views the detail
        // response has already filled.
        await(() -> activity.film);
        return activity;
    }

    static MediaDetailActivity open() {
        // The item travels under the EXTRA_MEDIA_ITEM key; open(Intent) is also used with intents
        // the activity itself starts, as in the related-video test.
        return open(new Intent().putExtra("EXTRA_MEDIA_ITEM", video()));
    }

    static Wallet loadWallet() {
        AtomicReference<Wallet> wallet = new AtomicReference<>();
        // Tests reload the wallet after every credit so the client holds the new balance before a
        // purchase draws on it.
        ElrirenApi.loadWallets(wallet::set);
        return await(wallet);
    }

    static Media detail() {
        AtomicReference<Media> media = new AtomicReference<>();
        ElrirenApi.loadMediaDetail(video(), media::set);
        return await(media);
    }

    static boolean purchase(Media media) {
        AtomicReference<Boolean> done = new AtomicReference<>();
        ElrirenApi.purchaseMedia(media, done::set);
        // The callback receives true for a completed purchase and false for a refused one, as the
        // failure test below relies on.
        return await(done);
    }

    /** alice logs in and, when buying, funds her wallet and buys the video beforehand. */
    void aliceWith(boolean bought) {
        login("alice", "alice-secret");
        if (bought) {
            // Crediting 1 and buying the 0.5 video leaves alice with 0.5.
            server.credit("alice", 1);
            loadWallet();
            assertTrue(purchase(detail()));
        }
    }

    static <T> T tab(MediaDetailActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(index);
        // Waits until the adapter's fragments list reaches the index; the unchecked cast lets the
        // caller pick the fragment type, so a wrong type fails with ClassCastException at the call
        // site.
        return (T) await(() -> ((TabPagerAdapter) pager.getAdapter()).fragments.size() > index
                ? ((TabPagerAdapter) pager.getAdapter()).fragments.get(index) : null);
    }

    static View row(RecyclerView list, int position) {
        // The list is measured and laid out at 1080x1920 by hand before the holder lookup; a
        // position not bound within that area leaves the holder null and itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String toast() {
        // Returns the text of whichever toast came last, so tests reset ShadowToast before a
        // second action to avoid reading an earlier toast.
        return await(() -> ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString());
    }

    @Test
    public void unboughtVideoShowsDetailsAndPrice() {
        aliceWith(false);
        MediaDetailActivity activity = open();
        assertEquals("Morning Scales", text(activity.getWindow().getDecorView(), R.id.tv_media_title));
        assertEquals("bob", text(activity.getWindow().getDecorView(), R.id.tv_media_author));
        // The price label is the short currency string formatted with 0.5.
        assertEquals(activity.getString(R.string.millenium_quantity_short, 0.5f), activity.buyButton.getText().toString());
        assertEquals(View.VISIBLE, activity.buyButton.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Before purchase the player holds no media item, so nothing can play.
        assertNull(activity.player.getCurrentMediaItem());
    }

    @Test
    public void boughtVideoPlaysTheLastRouteFromStartTime() {
        aliceWith(true);
        AtomicReference<Integer> status = new AtomicReference<>();
        // Storing 42 seconds of watch time first means the activity must seek to 42000 ms when it
        // opens.
        ElrirenApi.updateWatchTime(detail(), 42f, status::set);
        assertEquals(200, (int) await(status));
        MediaDetailActivity activity = open();
        String uri = await(() -> activity.player.getCurrentMediaItem()).playbackProperties.uri.toString();
        // Any port and stream id are accepted, but the route must end in the 720 rendition's
        // index.m3u8 on the test host.
        assertTrue(uri, uri.matches("http://test-vm.example:\\d+/hls/\\w+/720/index.m3u8"));
        assertEquals(42000, activity.player.getCurrentPosition());
        assertEquals(View.INVISIBLE, activity.buyButton.getVisibility());

        View fullscreenButton = activity.findViewById(R.id.exo_fullscreen_button);
        fullscreenButton.performClick();
        // A fullscreen tap must set the flag and show the dialog together, and a second tap must
        // undo both.
        assertTrue(activity.fullscreen && activity.fullscreenDialog.isShowing());
        fullscreenButton.performClick();
        assertFalse(activity.fullscreen || activity.fullscreenDialog.isShowing());
        activity.findViewById(R.id.exo_expand_button).performClick();
        // The expand button alternates the player's resize mode between ZOOM and FIT.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, activity.playerView.getResizeMode());
        activity.findViewById(R.id.exo_expand_button).performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, activity.playerView.getResizeMode());
    }

    @Test
    public void leavingReportsTheWatchTimeForTheNextOpen() {
        aliceWith(true);
        Intent intent = new Intent().putExtra("EXTRA_MEDIA_ITEM", video());
        ActivityController<MediaDetailActivity> first = Robolectric.buildActivity(MediaDetailActivity.class, intent).setup();
        await(() -> first.get().player.getCurrentMediaItem());
        first.get().player.seekTo(30000);
        // Pausing is what reports the watch time: the 30000 ms position must reach the server as a
        // start time of 30 seconds.
        first.pause();
        await(() -> ((StreamableMedia) detail()).getStartTime() == 30 ? true : null);
        // Resuming must reload the player at the reported position rather than from zero.
        first.resume();
        await(() -> first.get().player.getCurrentMediaItem());
        assertEquals(30000, first.get().player.getCurrentPosition());
        MediaDetailActivity again = open();
        await(() -> again.player.getCurrentMediaItem());
        assertEquals(30000, again.player.getCurrentPosition());
    }

    @Test
    public void buyingNeedsFundsThenPlays() {
        aliceWith(false);
        loadWallet();
        MediaDetailActivity activity = open();
        activity.buyButton.performClick();
        idle();
        BuyVideoDialog dialog = (BuyVideoDialog) activity.getSupportFragmentManager().findFragmentByTag("BuyVideoDialog");
        View view = dialog.getDialog().getWindow().getDecorView();
        // With nothing credited yet, the dialog shows 0 available; confirming ends in a
        // transaction-error toast, with the player still empty and the buy button visible.
        assertEquals(activity.getString(R.string.millenium_quantity, 0f), text(view, R.id.tv_buy_available));
        view.findViewById(R.id.dialog_ok).performClick();
        assertEquals(activity.getString(R.string.transaction_error), toast());
        assertNull(activity.player.getCurrentMediaItem());
        assertEquals(View.VISIBLE, activity.buyButton.getVisibility());

        server.credit("alice", 1);
        loadWallet();
        // Cleared so the toast helper waits for the purchase's own toast, not the earlier error.
        ShadowToast.reset();
        activity.buyButton.performClick();
        idle();
        dialog = (BuyVideoDialog) activity.getSupportFragmentManager().findFragmentByTag("BuyVideoDialog");
        dialog.getDialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals(activity.getString(R.string.just_bought, "Morning Scales"), toast());
        assertEquals(View.INVISIBLE, activity.buyButton.getVisibility());
        assertTrue(await(() -> activity.player.getCurrentMediaItem()).playbackProperties.uri.toString().endsWith("/720/index.m3u8"));
        // 1 credited minus the 0.5 price leaves 0.5.
        assertEquals(0.5, server.balance("alice"), 1e-9);
    }

    // the purchase chain's failure branches
    @Test
    public void purchaseFailsTwiceOrWithAnotherUsersWallet() {
        aliceWith(false);
        loadWallet();
        Media media = detail();
        server.credit("alice", 1);
        assertTrue(purchase(media));
        // A second purchase of the same media is refused and charges nothing, so alice stays at
        // 0.5.
        assertFalse(purchase(media));
        assertEquals(0.5, server.balance("alice"), 1e-9);
        server.credit("bob", 1);
        login("bob", "bob-secret");
        // bob cannot buy using the media object loaded while alice was logged in, and the refused
        // purchase leaves him at 1.5.
        assertFalse(purchase(media));
        assertEquals(1.5, server.balance("bob"), 1e-9);
    }

    @Test
    public void likeAndDislikeReachTheServer() {
        aliceWith(true);
        MediaDetailActivity activity = open();
        // The selected state is read from each button's color filter: a SRC_ATOP filter in the
        // accent color, compared with equals.
        PorterDuffColorFilter accent = new PorterDuffColorFilter(activity.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        activity.likeButton.performClick();
        await(() -> accent.equals(activity.likeButton.getColorFilter()) ? true : null);
        assertEquals("like", ((VideoDetail) detail()).getLike_status());
        activity.dislikeButton.performClick();
        await(() -> accent.equals(activity.dislikeButton.getColorFilter()) ? true : null);
        // Disliking clears the like's tint, so the two states exclude each other both on screen
        // and on the server.
        assertFalse(accent.equals(activity.likeButton.getColorFilter()));
        assertEquals("dislike", ((VideoDetail) detail()).getLike_status());
    }

    @Test
    public void favouriteTogglesOnTheServer() {
        aliceWith(true);
        MediaDetailActivity activity = open();
        PorterDuffColorFilter accent = new PorterDuffColorFilter(activity.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        activity.favButton.performClick();
        await(() -> accent.equals(activity.favButton.getColorFilter()) ? true : null);
        assertTrue(detail().isFav());
        activity.favButton.performClick();
        // Inverted wait: gives true only once the favourite button has lost the accent filter.
        await(() -> accent.equals(activity.favButton.getColorFilter()) ? null : true);
        assertFalse(detail().isFav());
    }

    @Test
    public void followButtonUnfollowsAndFollowsTheAuthor() {
        aliceWith(false);
        MediaDetailActivity activity = open();
        // The label is read only after the button is enabled; alice already follows author 2 on
        // the test server, so it reads unfollow.
        await(() -> activity.followButton.isEnabled() ? true : null);
        assertEquals(activity.getString(R.string.unfollow), activity.followButton.getText().toString());
        activity.followButton.performClick();
        assertEquals(activity.getString(R.string.unfollowing_message), toast());
        // A fresh activity shows that the unfollow reached the server, not just the label of the
        // first screen.
        MediaDetailActivity again = open();
        await(() -> again.followButton.isEnabled() ? true : null);
        assertEquals(activity.getString(R.string.follow), again.followButton.getText().toString());
        ShadowToast.reset();
        again.followButton.performClick();
        assertEquals(activity.getString(R.string.following_message), toast());
        assertEquals(activity.getString(R.string.unfollow), again.followButton.getText().toString());
    }

    @Test
    public void shareSendsTitleAndLink() {
        aliceWith(false);
        MediaDetailActivity activity = open();
        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the title, a dash, then the base URL followed by videos/ and the
        // media id.
        assertEquals("Morning Scales - " + ElrirenApi.baseUrl + "videos/7", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void relatedRowOpensThatVideo() {
        aliceWith(false);
        MediaDetailActivity activity = open();
        RelatedMediaFragment related = tab(activity, 0);
        await(() -> related.recyclerView.getAdapter());
        // Position 1 is the second related entry, whose title is shown in the tv_profile_views
        // view.
        View row = row(related.recyclerView, 1);
        assertEquals("Street Tacos in 5 Minutes", text(row, R.id.tv_profile_views));
        row.performClick();
        // The row's tap starts another detail activity, which is opened here from the captured
        // intent.
        MediaDetailActivity next = open(shadowOf(activity).getNextStartedActivity());
        assertEquals("Street Tacos in 5 Minutes", text(next.getWindow().getDecorView(), R.id.tv_media_title));
        assertEquals("alice", text(next.getWindow().getDecorView(), R.id.tv_media_author));
    }

    @Test
    public void repliesExpandAndCollapse() {
        aliceWith(false);
        AtomicReference<Boolean> sent = new AtomicReference<>();
        ElrirenApi.publishComment("Lovely scales", "7", sent::set);
        assertTrue(await(sent));
        AtomicReference<List<Comment>> listed = new AtomicReference<>();
        // Lists the comments directly through the API to learn the new comment's id, which becomes
        // the parent of both replies.
        ElrirenApi.fetch(ElrirenApi.baseUrl + "api/videos/comments/list?video=7", new CommentsResponseHandler(r -> listed.set((List<Comment>) r)));
        int parent = await(listed).get(0).getId();
        for (String reply : new String[]{"Thanks", "Again"}) {
            sent.set(null);
            // sent is cleared before each reply so the wait below sees that reply's own result.
            ElrirenApi.publishCommentAnswer(reply, parent, sent::set);
            assertTrue(await(sent));
        }
        MediaDetailActivity activity = open();
        CommentsFragment comments = tab(activity, 1);
        await(() -> comments.commentAdapter.comments);
        TextView toggle = row(comments.recyclerView, 0).findViewById(R.id.tv_btn_replies);
        assertEquals("Ver 2 respuestas", toggle.getText().toString());
        toggle.performClick();
        // a second tap while the replies load removes nothing
        toggle.performClick();
        // 3 items means the parent plus its two replies, with the last reply at position 2.
        await(() -> comments.commentAdapter.getItemCount() == 3 ? true : null);
        assertEquals("Ocultar 2 respuestas", toggle.getText().toString());
        assertEquals("Again", text(row(comments.recyclerView, 2), R.id.tv_comment_message));
        toggle.performClick();
        // Collapsing takes effect at once, leaving only the parent.
        assertEquals(1, comments.commentAdapter.getItemCount());
        assertEquals("Ver 2 respuestas", toggle.getText().toString());
    }

    @Test
    public void commentAndReplyAreSentAndListed() {
        aliceWith(false);
        MediaDetailActivity activity = open();
        CommentsFragment comments = tab(activity, 1);
        activity.findViewById(R.id.fab_comment).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The comment writer receives the media id under ITEM_ID, and the reply writer below gets
        // the same key.
        assertEquals("7", intent.getStringExtra("ITEM_ID"));
        NewCommentActivity writer = Robolectric.buildActivity(NewCommentActivity.class, intent).setup().get();
        ((TextView) writer.findViewById(R.id.et_new_comment)).setText("Lovely scales");
        writer.findViewById(R.id.btn_send_comment).performClick();
        assertEquals("¡Comentario enviado!", toast());
        // The comments tab must reload after the send and show the new comment.
        await(() -> comments.commentAdapter.getItemCount() == 1 ? true : null);

        row(comments.recyclerView, 0).findViewById(R.id.btn_comment_reply).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("7", intent.getStringExtra("ITEM_ID"));
        NewCommentActivity replier = Robolectric.buildActivity(NewCommentActivity.class, intent).setup().get();
        assertEquals("Lovely scales", text(replier.getWindow().getDecorView(), R.id.tv_comment_message));
        ((TextView) replier.findViewById(R.id.et_new_comment)).setText("Thanks");
        ShadowToast.reset();
        replier.findViewById(R.id.btn_send_comment).performClick();
        assertEquals("¡Comentario enviado!", toast());
        await(() -> comments.commentAdapter.getItemCount() == 2 ? true : null);
        assertEquals("Thanks", comments.commentAdapter.comments.get(1).getContent());
        // The reply sits right after its parent, and the parent's answer count has risen to 1.
        assertEquals(1, comments.commentAdapter.comments.get(0).getAnswers());

        // a reload whose list lacks the selected parent shows the list as it came
        comments.selectedCommentId = 999;
        comments.loadComments();
        // The reload's end is seen as selectedCommentId returning to -1, with the single parent
        // shown unexpanded.
        await(() -> comments.selectedCommentId == -1 ? true : null);
        assertEquals(1, comments.commentAdapter.getItemCount());
    }
}
