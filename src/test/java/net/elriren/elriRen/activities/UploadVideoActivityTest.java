/*
 * Runs the video upload screen end to end under Robolectric against the test server. Setup logs in
 * as alice, writes a small file, opens UploadVideoActivity with that file's path in VIDEO_PATH,
 * and takes the three tab fragments (main, data form, storage) from the pager adapter by position.
 * The first test goes through all three tabs, saves, and then reads the video back through the
 * feed search, checking that the cover bytes come back unchanged. The second test checks that Save
 * is refused while the cover or any text field is missing. The helpers pickCover, selectTab,
 * choose and save depend on the fields set in setup.
 */
package net.elriren.elriRen.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.media.ContentResponseHandler;
import app.media.ElrirenApi;
import app.media.StorageFragment;
import app.media.UploadDataFragment;
import app.media.UploadMainFragment;
import app.media.list.TabPagerAdapter;
import app.media.model.MediaItem;
import net.elriren.elriRen.R;
import net.elriren.elriRen.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class UploadVideoActivityTest extends ServerTestBase {
    UploadVideoActivity activity;
    UploadMainFragment main;
    UploadDataFragment form;
    StorageFragment storage;
    File video;
    /**
     * The same array is written as cover.png and compared byte for byte with what is downloaded
     * from the item's main image URL.
     */
    static final byte[] COVER = {(byte) 0x89, 'P', 'N', 'G'};

    @Before
    public void openUploadScreen() throws Exception {
        login("alice", "alice-secret");
        video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "video.mp4");
        // The file holds only these eight bytes; the tests use its path (sent as VIDEO_PATH,
        // expected in the player's URI), not playable content.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        activity = Robolectric.buildActivity(UploadVideoActivity.class,
                new Intent().putExtra("VIDEO_PATH", video.getPath())).setup().get();
        // Fragments are read from the adapter's list by position, so indexes 0, 1 and 2 here must
        // match the tab order that selectTab selects.
        List<?> tabs = ((TabPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager_upload)).getAdapter()).fragments;
        main = (UploadMainFragment) tabs.get(0);
        form = (UploadDataFragment) tabs.get(1);
        storage = (StorageFragment) tabs.get(2);
    }

    @Test
    public void publishesAFreeVideoWithCoverInAStorageRoom() throws Exception {
        // Tab 1: the local video plays in LocalPlayerActivity.
        assertEquals(View.VISIBLE, main.playButton.getVisibility());
        // The click only records the start of a new activity; the recorded intent is used to build
        // the player by hand, because Robolectric does not launch started activities.
        main.playButton.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        LocalPlayerActivity player = Robolectric.buildActivity(LocalPlayerActivity.class, play).setup().get();
        assertEquals(Uri.parse(video.getPath()), player.player.getCurrentMediaItem().playbackProperties.uri);
        pickCover();

        // Tab 2: free, 12+, sports; the title left empty is refused.
        selectTab(1);
        form.descriptionInput.setText("Goals of the week");
        // Each position picks a row in that cell's dialog list; the category row chosen here must
        // be the one the final search:sports query finds.
        choose(R.id.include_cell_price, 1);
        choose(R.id.include_cell_age, 2);
        choose(R.id.include_cell_categories, 1);
        // With the name still empty, Save must show the refusal toast; save() returns the text of
        // the latest toast.
        assertEquals("No ok :(", save());
        form.nameInput.setText("Weekend match");

        // Tab 3: the rooms come from the server; one is chosen.
        selectTab(2);
        RecyclerView rooms = storage.getView().findViewById(R.id.recyclerView);
        // The child count stays 0 until the server's room list is bound, so the supplier gives
        // null until then and returns the list once it has rows.
        await(() -> rooms.getChildCount() > 0 ? rooms : null).getChildAt(0).performClick();
        assertEquals("Harbour Storage", storage.selectedItem.getName());

        // No toast means Save passed validation and started the upload instead of refusing.
        assertNull(save());
        // Fragment transactions are queued, so they are run here; otherwise the loading dialog
        // would not show as added yet.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.loadingDialog.isAdded());
        assertEquals("Video uploaded!", await(ShadowToast::getTextOfLatestToast));
        // Runs the work queued on the main thread after the success toast, after which the loading
        // dialog must be gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.loadingDialog.isAdded());

        // The server lists it under its category.
        AtomicReference<List<MediaItem>> found = new AtomicReference<>();
        // The upload must come first in the category search, since get(0) is checked against the
        // title just entered.
        ElrirenApi.fetch(ElrirenApi.baseUrl + "api/feed/search:sports/get/0", new ContentResponseHandler(r -> found.set((List<MediaItem>) r)));
        MediaItem item = await(found).get(0);
        assertEquals("Weekend match", item.getTitle());
        AtomicReference<byte[]> image = new AtomicReference<>();
        // A failed download leaves the reference empty, so only a successful body is compared with
        // COVER.
        ElrirenApi.fetch(item.getMainImageURL(), new AsyncHttpResponseHandler() {
            public void onSuccess(int status, Header[] headers, byte[] body) { image.set(body); }
            public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {}
        });
        assertArrayEquals(COVER, await(image));
    }

    @Test
    public void saveRefusesEachMissingPart() throws Exception {
        selectTab(1);
        form.nameInput.setText("Weekend match");
        form.descriptionInput.setText("Goals of the week");
        form.priceInput.setText("5");
        selectTab(2);
        RecyclerView rooms = storage.getView().findViewById(R.id.recyclerView);
        // Row 1 picks a different room than the first test. No cover has been picked yet, so this
        // Save must be refused.
        await(() -> rooms.getChildCount() > 0 ? rooms : null).getChildAt(1).performClick();
        assertEquals("No ok :(", save()); // no cover
        pickCover();
        // Each text part blanked in turn, the others filled.
        for (EditText field : new EditText[]{form.nameInput, form.descriptionInput, form.priceInput}) {
            String text = field.getText().toString();
            field.setText(" ");
            assertEquals("No ok :(", save());
            field.setText(text);
        }
        // Queued transactions are run first so that a dialog shown by any of the refused saves
        // would count as added.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertFalse(activity.loadingDialog.isAdded());
    }

    void pickCover() throws Exception {
        File cover = new File(activity.getCacheDir(), "cover.png");
        Files.write(cover.toPath(), COVER);
        main.imagePreview.performClick();
        // peek leaves the pending request in place, so receiveResult can match the result to it by
        // its intent.
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cover)));
        assertEquals(cover.getPath(), main.getPaths().imagePath);
    }

    /**
     * Idling the main looper lets the page switch and its fragment views settle before the next
     * step reads them.
     */
    void selectTab(int index) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks row position in the choice dialog of a form cell. */
    void choose(int cell, int position) {
        form.getView().findViewById(cell).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // performItemClick needs a row view, so one is built from the adapter for that position,
        // which also serves as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Clicks Save and gives the toast it shows, if any. */
    String save() {
        // Reset first so that a toast from an earlier step cannot be returned; a null result means
        // this click showed no toast.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_upload_save).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
