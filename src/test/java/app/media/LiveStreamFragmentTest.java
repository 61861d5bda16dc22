/*
 * Drives the camera tab of BottomActivity through going live, stopping and leaving the tab. Along
 * the way it checks the publisher's URL, the timer card and whether the server reports channel 24
 * as live. Each wait uses await from ServerTestBase, which returns once the supplier yields a
 * non-null value.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.hardware.Camera;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.concurrent.atomic.AtomicReference;

import app.media.model.Stream;

import net.elriren.elriRen.R;
import net.elriren.elriRen.ServerTestBase;
import net.elriren.elriRen.activities.BottomActivity;

@RunWith(RobolectricTestRunner.class)
public class LiveStreamFragmentTest extends ServerTestBase {

    /** Whether channel 24 is live, as viewers are told. */
    static Boolean channelLive() {
        AtomicReference<Stream> stream = new AtomicReference<>();
        ElrirenApi.fetch(ElrirenApi.baseUrl + "api/streamings/get/24", new StreamResponseHandler(r -> stream.set((Stream) r)));
        return await(stream).isLive();
    }

    @Test
    public void goLivePublishesWithANewKeyAndStopsWhenTheTabIsLeft() {
        // Robolectric reports no cameras unless one is added, and a back-facing camera with id 0
        // lets the fragment open one.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        login("bob", "bob-secret");
        AtomicReference<Boolean> stopped = new AtomicReference<>();
        // Stopping first makes channel 24 start the test not live.
        ElrirenApi.stopStreaming(24, stopped::set);
        await(stopped);
        BottomActivity activity = Robolectric.buildActivity(BottomActivity.class).setup().get();
        activity.findViewById(R.id.navigation_camera).performClick();
        // The camera tabs exist only after the navigation click has taken effect, so the test
        // waits for them.
        TabLayout tabs = await(() -> activity.<TabLayout>findViewById(R.id.tabs_camera));
        tabs.getTabAt(1).select();
        // the button before the panel's settings have come does nothing
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.findViewById(R.id.fab_record).performClick();
        LiveStreamFragment live = await(() -> {
            // The fragment for tab 1 is found by tag "1" and counts as ready once its stream
            // details have loaded.
            LiveStreamFragment f = (LiveStreamFragment) activity.getSupportFragmentManager().findFragmentByTag("1");
            return f != null && f.streamDetails != null ? f : null;
        });

        // Bob's panel has no key yet: the button generates one, reloads the settings and starts.
        activity.findViewById(R.id.fab_record).performClick();
        // The publish URL is set only once publishing begins, and it ends with the newly generated
        // key.
        String url = await(() -> live.publisher.getPublishUrl());
        assertEquals("rtmp://test-vm.example/live/" + live.streamDetails.getKey(), url);
        assertEquals(true, live.streamDetails.getKey().length() > 0);
        await(() -> live.timeCard.getVisibility() == View.VISIBLE ? true : null);
        assertEquals("0:00", live.timeText.getText().toString());
        assertEquals(true, channelLive());

        activity.findViewById(R.id.fab_record).performClick();
        // The second click stops streaming at once on the client, so the URL is already cleared,
        // while the server's not-live state is waited for.
        assertNull(live.publisher.getPublishUrl());
        await(() -> channelLive() ? null : true);

        activity.findViewById(R.id.fab_record).performClick();
        await(() -> live.isStreaming ? true : null);
        // Leaving the tab while streaming must stop the stream both in the fragment and on the
        // server.
        tabs.getTabAt(0).select();
        await(() -> channelLive() ? null : true);
        assertEquals(false, live.isStreaming);
    }
}
