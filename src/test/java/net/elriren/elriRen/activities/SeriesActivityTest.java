/*
 * Exercises SeriesActivity against the test server as the alice account: the detail fields and
 * season tabs, buying seasons through the buy-series dialog, buying and playing a chapter, a
 * purchase with an empty wallet, and favourite and share. openSeries reaches the screen the way a
 * list does, through MediaClickListener, and builds the activity from the intent that listener
 * starts. reload fetches series 10 again from the server, so the tests can check what was stored
 * separately from what the activity holds in memory. row and check measure and lay out a list by
 * hand before reading children, because a RecyclerView only has views for the positions it has
 * laid out.
 */
package net.elriren.elriRen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import app.media.ChaptersFragment;
import app.media.ElrirenApi;
import app.media.listener.MediaClickListener;
import app.media.model.MediaItem;
import app.media.model.Series;
import app.media.model.Wallet;

import net.elriren.elriRen.R;
import net.elriren.elriRen.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class SeriesActivityTest extends ServerTestBase {

    @Test
    public void seriesPageShowsDetailsAndOneTabOfChaptersPerSeason() {
        SeriesActivity activity = openSeries();
        assertEquals("A family drives to the far north.", text(activity.findViewById(R.id.tv_series_description)));
        assertEquals("2018", text(activity.findViewById(R.id.tv_series_year)));
        assertEquals("12+", text(activity.findViewById(R.id.tv_series_age)));
        // The seasons label is the count of three seasons followed by the letter T, which matches
        // the three tabs checked below.
        assertEquals("3T", text(activity.findViewById(R.id.tv_series_seasons)));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        // Selecting tab 1 before reading row(activity, 1, 1) targets the second chapter of the
        // second season, which has not been watched, so its progress is 0.
        tabs.getTabAt(1).select();
        View row = row(activity, 1, 1);
        assertEquals("Aurora", text(row.findViewById(R.id.tv_chapter_name)));
        assertEquals("27:00", text(row.findViewById(R.id.tv_chapter_duration)));
        assertEquals(0, ((ProgressBar) row.findViewById(R.id.progress_video)).getProgress());
    }

    @Test
    public void buyingTheSecondAndThirdSeasonsBuysExactlyThoseAndAnUnfundedOneFails() {
        // A credit of 8 pays for exactly the second and third seasons, leaving the balance at 0,
        // which is checked below, so the later attempt to buy the first season has no funds.
        server.credit("alice", 8);
        SeriesActivity activity = openSeries();
        Dialog dialog = openBuySeries(activity);
        assertEquals("8.0 Millenium Coin", text(dialog.findViewById(R.id.tv_buy_available)));
        check(dialog, 1);
        check(dialog, 2);
        // the ticked second row, recycled for the first season and back, keeps the second one chosen
        RecyclerView seasons = dialog.findViewById(R.id.rv_checkbox);
        RecyclerView.ViewHolder recycled = seasons.findViewHolderForAdapterPosition(1);
        // Binding position 0 into the holder and then position 1 again passes only if the adapter
        // keeps the choices by position and re-applies them on every bind.
        seasons.getAdapter().onBindViewHolder(recycled, 0);
        seasons.getAdapter().onBindViewHolder(recycled, 1);
        assertTrue(((CheckBox) recycled.itemView.findViewById(R.id.checkbox)).isChecked());
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals(activity.getString(R.string.just_bought, "Northbound"), awaitToast());
        // The in-memory series is checked first and the stored copy from reload after it, so the
        // test confirms both that the activity updated itself and that the server recorded exactly
        // those seasons.
        assertFalse(activity.series.getSeasonList().get(0).isBought());
        assertTrue(activity.series.getSeasonList().get(1).isBought());
        assertTrue(activity.series.getSeasonList().get(2).isBought());
        Series stored = reload();
        assertFalse(stored.getSeasonList().get(0).isBought());
        assertTrue(stored.getSeasonList().get(1).isBought());
        assertTrue(stored.getSeasonList().get(2).isBought());
        assertEquals(0, server.balance("alice"), 0);

        // With a balance of 0 the purchase of the first season fails, nothing is stored, and the
        // buy button stays visible because one season is still unbought.
        dialog = openBuySeries(activity);
        check(dialog, 0);
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals(activity.getString(R.string.transaction_error), awaitToast());
        assertFalse(reload().getSeasonList().get(0).isBought());
        assertEquals(View.VISIBLE, activity.buyButton.getVisibility());
    }

    @Test
    public void boughtChapterPlaysItsStreamAndReturnsThePosition() {
        // A credit of 1.5 matches the chapter price shown in the buy dialog, so the first chapter
        // can be bought with nothing left over.
        server.credit("alice", 1.5);
        SeriesActivity activity = openSeries();
        row(activity, 0, 0).performClick();
        buyVideoDialog(activity).findViewById(R.id.dialog_ok).performClick();
        assertEquals(activity.getString(R.string.just_bought, "Departure"), awaitToast());

        // After the purchase the same tap no longer opens the buy dialog and starts the player
        // instead.
        row(activity, 0, 0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        // Robolectric records the started intent but never launches it, so the player is built
        // here from that intent.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, play).setup();
        // left and back as it opens: the new player gets the stream again
        controller.pause().resume();
        PlayerActivity player = controller.get();
        // The player receives its media item asynchronously, so await polls until one is set and
        // returns its URI as a string.
        String uri = await(() -> player.player.getCurrentMediaItem() == null ? null
                : player.player.getCurrentMediaItem().playbackProperties.uri.toString());
        // The stream URL is built on the server port returned by port() and uses the 360 watch
        // path.
        assertTrue(uri, uri.startsWith("https://test-vm.example:" + port() + "/watch/stream/360/"));
        assertEquals(0, player.player.getCurrentPosition());

        // A seek to 150_000 ms means the server should later store a start time of 150, which the
        // await at the end of this test checks.
        player.player.seekTo(150_000);
        player.onBackPressed();
        controller.pause().stop().destroy();
        // The player's result intent is delivered by hand as the activity result for the play
        // intent, and idling the main looper then lets the chapter row rebind with its new
        // progress.
        shadowOf(activity).receiveResult(play, Activity.RESULT_OK, shadowOf(player).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, ((ProgressBar) row(activity, 0, 0).findViewById(R.id.progress_video)).getProgress());
        await(() -> reload().getSeasonList().get(0).getChapterList().get(0).getStartTime() == 150 ? true : null);
    }

    @Test
    public void unboughtChapterOpensItsBuyDialogAndAnEmptyWalletFails() {
        SeriesActivity activity = openSeries();
        row(activity, 0, 1).performClick();
        Dialog dialog = buyVideoDialog(activity);
        assertEquals("The Pass", text(dialog.findViewById(R.id.tv_buy_title)));
        assertEquals("1.5 Millenium Coin", text(dialog.findViewById(R.id.tv_buy_price)));
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals(activity.getString(R.string.transaction_error), awaitToast());
        assertFalse(activity.series.getSeasonList().get(0).getChapterList().get(1).isBought());
        assertEquals(0, server.balance("alice"), 0);
    }

    @Test
    public void favouriteNeedsEverySeasonBoughtAndShareSendsTheSeriesLink() {
        // A credit of 12 covers all three seasons, so after this purchase every season is bought.
        server.credit("alice", 12);
        SeriesActivity activity = openSeries();
        activity.findViewById(R.id.btn_fav).performClick();
        // Before every season is bought, tapping favourite only shows the buy_series toast.
        assertEquals(activity.getString(R.string.buy_series), ShadowToast.getTextOfLatestToast());
        Dialog dialog = openBuySeries(activity);
        check(dialog, 0);
        check(dialog, 1);
        check(dialog, 2);
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals(activity.getString(R.string.just_bought, "Northbound"), awaitToast());
        // Once every season is bought, the buy button is removed from the layout.
        assertEquals(View.GONE, activity.buyButton.getVisibility());

        activity.findViewById(R.id.btn_fav).performClick();
        await(() -> reload().isFav() ? true : null);
        activity.findViewById(R.id.btn_share).performClick();
        // The share tap starts a chooser, and the send intent itself is inside its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the series title, a dash, and the link to series 10 on the server's
        // port.
        assertEquals("Northbound - http://test-vm.example:" + port() + "/series/10", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Logs alice in, loads her wallet as the main screen does and taps series 10 in a list screen. */
    private SeriesActivity openSeries() {
        login("alice", "alice-secret");
        AtomicReference<Wallet> wallet = new AtomicReference<>();
        ElrirenApi.loadWallets(w -> wallet.set(w));
        await(wallet);
        MediaItem item = new MediaItem();
        item.setId("10");
        item.setType(MediaItem.MediaType.SERIE);
        // A bare Activity is enough to serve as the list screen that the click listener starts
        // from.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        new MediaClickListener(list).onItemClick(item);
        AtomicReference<Intent> started = new AtomicReference<>();
        // updateAndGet keeps the first intent it finds, because getNextStartedActivity consumes
        // the intent and a later poll would return null.
        await(() -> started.updateAndGet(i -> i != null ? i : shadowOf(list).getNextStartedActivity()));
        return Robolectric.buildActivity(SeriesActivity.class, started.get()).setup().get();
    }

    private Series reload() {
        MediaItem item = new MediaItem();
        item.setId("10");
        item.setType(MediaItem.MediaType.SERIE);
        AtomicReference<Series> series = new AtomicReference<>();
        // The detail callback delivers a general media object, which is cast to Series because the
        // item's type is SERIE.
        ElrirenApi.loadMediaDetail(item, media -> series.set((Series) media));
        return await(series);
    }

    private static View row(SeriesActivity activity, int season, int chapter) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // getItem(season) gives the ChaptersFragment for that season, and its recyclerView is the
        // chapter list read below.
        RecyclerView list = ((ChaptersFragment) ((SeriesActivity.SeasonsPagerAdapter) pager.getAdapter()).getItem(season)).recyclerView;
        // An exact 1080 by 1920 measure and layout makes the chapter rows exist;
        // findViewByPosition returns null for a position that was not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(chapter);
    }

    private static Dialog openBuySeries(SeriesActivity activity) {
        activity.buyButton.performClick();
        // Idling the looper lets the dialog fragment's transaction commit, so the lookup by tag
        // finds it.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BuySeriesDialog")).getDialog();
    }

    /**
     * Expects the tap that opens the buy dialog to have happened already; it only idles the looper
     * and looks the dialog up by tag.
     */
    private static Dialog buyVideoDialog(SeriesActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BuyVideoDialog")).getDialog();
    }

    private static void check(Dialog dialog, int season) {
        RecyclerView seasons = dialog.findViewById(R.id.rv_checkbox);
        // Like row(), this lays out the season list at a fixed 800 by 800 so that the checkbox row
        // for the season exists.
        seasons.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        seasons.layout(0, 0, 800, 800);
        ((CheckBox) seasons.getLayoutManager().findViewByPosition(season).findViewById(R.id.checkbox)).performClick();
    }

    private static String awaitToast() {
        // Clearing the recorded toasts first means only a toast shown after this call counts, so
        // the toast must come asynchronously after the click that causes it.
        ShadowToast.reset();
        return await(ShadowToast::getTextOfLatestToast);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static int port() {
        // Integer.getInteger returns the default when the property is unset or not a number.
        return Integer.getInteger("test.server.port", 2750);
    }
}
