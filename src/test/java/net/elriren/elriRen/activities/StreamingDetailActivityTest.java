/*
 * Covers StreamingDetailActivity against the test server: live playback, chat over the web socket
 * between two signed-in screens, subscribing with its answer codes, and donating. openChannel
 * reaches the screen through a search and a tap on the first result, loadWallet loads the wallet
 * before money actions, and confirm fills the single input of the dialog the button opens. Because
 * ShadowToast keeps the latest toast across steps, nextToast waits for a text that differs from
 * the one seen before. Server balances are read back to confirm the money that was moved.
 */
package net.elriren.elriRen.activities;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import app.media.ElrirenApi;
import app.media.list.ChatAdapter;
import app.media.model.Stream;
import app.media.model.Wallet;

import net.elriren.elriRen.R;
import net.elriren.elriRen.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class StreamingDetailActivityTest extends ServerTestBase {

    /** Searches for the channel, taps its row in the results and opens the screen the tap starts. */
    static StreamingDetailActivity openChannel(String query) {
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        SearchActivity list = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        View row = await(() -> {
            // Returns null until the first group row and its first item exist, so await keeps
            // polling.
            RecyclerView rows = list.resultsView.getChildCount() > 0 ? list.resultsView.getChildAt(0).findViewById(R.id.rv_media_list) : null;
            return rows != null && rows.getChildCount() > 0 ? rows.getChildAt(0) : null;
        });
        row.performClick();
        AtomicReference<Intent> started = new AtomicReference<>();
        // updateAndGet keeps the first captured intent, because getNextStartedActivity consumes
        // it.
        await(() -> started.updateAndGet(i -> i != null ? i : Shadows.shadowOf(list).getNextStartedActivity()));
        return Robolectric.buildActivity(StreamingDetailActivity.class, started.get()).setup().get();
    }

    static void loadWallet() {
        AtomicReference<Wallet> wallet = new AtomicReference<>();
        ElrirenApi.loadWallets(wallet::set);
        await(wallet);
    }

    /** Taps the button, types into the dialog's first field and confirms. */
    static Dialog confirm(View button, String text) {
        button.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the one the tap just opened, and its et_input_months field takes
        // both month counts and donation amounts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input_months)).setText(text);
        dialog.findViewById(R.id.dialog_ok).performClick();
        return dialog;
    }

    /**
     * Returns the first toast whose text is neither absent nor equal to before, so passing the
     * previous text skips a toast that is still recorded.
     */
    static String nextToast(String before) {
        return await(() -> {
            CharSequence t = ShadowToast.getTextOfLatestToast();
            return t == null || t.toString().equals(before) ? null : t.toString();
        });
    }

    @Test
    public void liveChannelPlaysItsHls() {
        login("alice", "alice-secret");
        StreamingDetailActivity activity = openChannel("plays");
        assertEquals("Bob plays live", activity.<TextView>findViewById(R.id.tv_streaming_title).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_streaming_icon).getVisibility());
        assertEquals(ElrirenApi.baseUrl + "live/24/index.m3u8",
                activity.player.getCurrentMediaItem().playbackProperties.uri.toString());
        // A live channel hides the seek bar, shows the live indicator and hides the preview image.
        assertEquals(View.GONE, activity.controlView.findViewById(R.id.exo_progress).getVisibility());
        assertEquals(View.VISIBLE, activity.controlView.findViewById(R.id.tv_live_indicator).getVisibility());
        assertEquals(View.INVISIBLE, activity.previewImage.getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h900dp") // room for both rows, whatever the list's scroll
    public void chatGoesBothWays() throws InterruptedException {
        login("bob", "bob-secret");
        StreamingDetailActivity bob = openChannel("plays");
        // A non-null webSocket means the chat connection is open.
        await(() -> bob.webSocket);
        // send tapped before the chat join has answered keeps the text
        ActivityController<StreamingDetailActivity> early = Robolectric.buildActivity(StreamingDetailActivity.class, bob.getIntent()).create();
        early.get().<EditText>findViewById(R.id.et_new_comment).setText("too soon");
        early.get().findViewById(R.id.btn_send_comment).performClick();
        assertEquals("too soon", early.get().<EditText>findViewById(R.id.et_new_comment).getText().toString());
        early.destroy();
        login("alice", "alice-secret");
        StreamingDetailActivity alice = openChannel("plays");
        await(() -> alice.webSocket);

        alice.<EditText>findViewById(R.id.et_new_comment).setText("hi bob");
        alice.findViewById(R.id.btn_send_comment).performClick();
        // The sender's own message appears at index 0, with her username.
        Stream.ChatMessage own = await(() -> alice.commentsAdapter.messages.isEmpty() ? null : alice.commentsAdapter.messages.get(0));
        assertEquals("alice", own.getUsername());
        bob.<EditText>findViewById(R.id.et_new_comment).setText("hi alice");
        bob.findViewById(R.id.btn_send_comment).performClick();
        // The line reaches alice's list only when her main looper runs.
        Thread.sleep(1500);
        // After the sleep only her own line is in the list, because nothing has run her main
        // looper yet.
        assertEquals(1, alice.commentsAdapter.messages.size());
        Stream.ChatMessage other = await(() -> alice.commentsAdapter.messages.size() < 2 ? null : alice.commentsAdapter.messages.get(1));
        assertEquals("hi alice", other.getMessage());
        // Lines from the channel's owner carry the streamer role, which the row shows after the
        // name as "[Streamer]".
        assertEquals("streamer", other.getRole());
        // The list takes the rows on animation frames, which come as the clock moves on.
        ChatAdapter.ChatViewHolder row = await(() -> {
            // Each poll advances the main looper clock by 50 ms, so the pending animation frames
            // run.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return (ChatAdapter.ChatViewHolder) alice.commentsList.findViewHolderForAdapterPosition(1);
        });
        assertEquals("bob [Streamer]", row.username.getText().toString());
        assertEquals("hi alice", row.message.getText().toString());
        assertEquals("hi bob", await(() -> bob.commentsAdapter.messages.isEmpty() ? null : bob.commentsAdapter.messages.get(0)).getMessage());
    }

    @Test
    public void subscribeNeedsMoneyThenHidesTheButton() {
        login("alice", "alice-secret");
        loadWallet();
        StreamingDetailActivity activity = openChannel("plays");
        // With no balance, a two-month subscription fails with the money error and the button
        // stays visible.
        confirm(activity.subscribeButton, "2");
        assertEquals(activity.getString(R.string.streaming_subscription_error_money), nextToast(null));
        assertEquals(View.VISIBLE, activity.subscribeButton.getVisibility());

        // After a credit of 10, two months leave a balance of 6, so each month costs 2.
        server.credit("alice", 10);
        confirm(activity.subscribeButton, "2");
        assertEquals(activity.getResources().getQuantityString(R.plurals.purchases_self_streaming_subscription, 2, "Bob plays live", 2),
                nextToast(activity.getString(R.string.streaming_subscription_error_money)));
        assertEquals(View.GONE, activity.subscribeButton.getVisibility());
        assertEquals(6, server.balance("alice"), 0);
    }

    @Test
    public void subscribeAnswerCodesShowTheirMessages() {
        login("alice", "alice-secret");
        loadWallet();
        // Searching "cooks" finds alice's own channel, whose preview image is shown, and
        // subscribing to it gives the self error.
        StreamingDetailActivity own = openChannel("cooks");
        assertEquals(View.VISIBLE, own.previewImage.getVisibility());
        confirm(own.subscribeButton, "1");
        String self = nextToast(null);
        assertEquals(own.getString(R.string.streaming_subscription_error_self), self);

        StreamingDetailActivity bob = openChannel("plays");
        // A subscription of zero months comes back as the unknown error.
        confirm(bob.subscribeButton, "0");
        String unknown = nextToast(self);
        assertEquals(bob.getString(R.string.streaming_subscription_error_unknown), unknown);

        server.credit("alice", 10);
        AtomicReference<Integer> code = new AtomicReference<>();
        // An answer code of 0 from a direct subscribe is success, so subscribing again through the
        // dialog gives the already-subscribed error.
        ElrirenApi.subscribe(bob.mediaItem, 1, null, code::set);
        assertEquals(0, (int) await(code));
        confirm(bob.subscribeButton, "1");
        assertEquals(bob.getString(R.string.streaming_subscription_error_already), nextToast(unknown));
    }

    @Test
    public void donatePaysTheOwnerAndAnEmptyAmountIsMarked() {
        login("alice", "alice-secret");
        server.credit("alice", 5);
        loadWallet();
        StreamingDetailActivity activity = openChannel("plays");
        // With an empty amount, the field shows an error and the dialog stays open, so the same
        // dialog can be confirmed again below.
        Dialog dialog = confirm(activity.donateButton, "");
        EditText amount = dialog.findViewById(R.id.et_input_months);
        assertEquals(activity.getString(R.string.streaming_donation_error_amount), amount.getError().toString());

        amount.setText("1.5");
        dialog.findViewById(R.id.dialog_ok).performClick();
        // A donation of 1.5 reaches the channel owner and leaves alice 5 - 1.5 = 3.5.
        await(() -> server.balance("bob") == 1.5 ? true : null);
        assertEquals(3.5, server.balance("alice"), 0);
    }
}
