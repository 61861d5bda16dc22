/*
 * Drives BottomActivity's camera tab while logged in. The record button toggles
 * StoryRecordFragment's recording flag, and a finished recording or a gallery pick on the video
 * tab starts UploadVideoActivity with VIDEO_PATH. The story editor tab plays a picked clip on
 * loop, opens and closes the music trimmer, and uploads a story to the server. Robolectric opens
 * neither a camera nor a system picker, so pick answers the ACTION_GET_CONTENT request itself and
 * endRecording reaches CameraView's private callbacks by reflection to report a finished video.
 */
package net.elriren.elriRen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.material.tabs.TabLayout;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Facing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.media.ElrirenApi;
import app.media.StoryEditorFragment;
import app.media.StoryRecordFragment;
import app.media.model.Session;
import app.media.model.User;
import app.media.model.Video;
import app.process.CommandExecutor;
import net.elriren.elriRen.R;
import net.elriren.elriRen.ServerTestBase;

/** BottomActivity's camera tab as alice. */
@RunWith(RobolectricTestRunner.class)
public class CameraTabTest extends ServerTestBase {

    /**
     * The login supplies the server cookie and Session.init the local user. The click and idle run
     * the tab's fragment transaction before tests look fragments up.
     */
    private BottomActivity openCameraTab() {
        login("alice", "alice-secret");
        Session.init(new User(1, "alice"));
        BottomActivity activity = Robolectric.buildActivity(BottomActivity.class).setup().get();
        activity.findViewById(R.id.navigation_camera).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void recordButtonRecordsAndOpensUpload() throws Exception {
        BottomActivity activity = openCameraTab();
        // The record fragment is looked up by the tag "0". Each click on the same button flips its
        // recording flag.
        StoryRecordFragment record = (StoryRecordFragment) activity.getSupportFragmentManager().findFragmentByTag("0");
        activity.findViewById(R.id.fab_record).performClick();
        assertTrue(record.recording);
        activity.findViewById(R.id.fab_record).performClick();
        assertFalse(record.recording);
        // No camera opens under Robolectric, so CameraView's engine took nothing.
        assertFalse(record.cameraView.isTakingVideo());

        // The file is never created; only its path is compared with the VIDEO_PATH extra.
        endRecording(record.cameraView, new File(activity.getFilesDir(), "video.mp4"));
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity can be read only once.
        Intent upload = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadVideoActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(new File(activity.getFilesDir(), "video.mp4").getPath(), upload.getStringExtra("VIDEO_PATH"));
    }

    @Test
    public void galleryPickOnVideoTabOpensUpload() throws Exception {
        BottomActivity activity = openCameraTab();
        StoryRecordFragment record = (StoryRecordFragment) activity.getSupportFragmentManager().findFragmentByTag("0");
        File picked = pick(activity);
        Intent upload = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadVideoActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(picked.getPath(), upload.getStringExtra("VIDEO_PATH"));
        // The picked path's event (id 3) leaves the camera facing as it was.
        assertEquals(Facing.FRONT, record.cameraView.getFacing());
    }

    @Test
    public void storyEditorLoopsTrimsAndSendsPickedVideo() throws Exception {
        BottomActivity activity = openCameraTab();
        ((TabLayout) activity.findViewById(R.id.tabs_camera)).getTabAt(2).view.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        File picked = pick(activity);
        StoryEditorFragment editor = (StoryEditorFragment) activity.getSupportFragmentManager().findFragmentByTag("CAMERA_PLAYER");
        assertEquals(Player.REPEAT_MODE_ALL, editor.player.getRepeatMode());
        assertEquals(picked.getPath(), await(() -> editor.player.getCurrentMediaItem()).playbackProperties.uri.getPath());

        // The music button hides the editor layout and adds the wave trimmer. The back press
        // removes the trimmer and restores the layout instead of finishing the activity.
        activity.findViewById(R.id.ib_music).performClick();
        assertEquals(View.INVISIBLE, editor.editorLayout.getVisibility());
        assertNotNull(activity.findViewById(R.id.wave_trimmer));
        activity.onBackPressed();
        assertNull(activity.findViewById(R.id.wave_trimmer));
        assertEquals(View.VISIBLE, editor.editorLayout.getVisibility());

        // Nothing on screen sets the flag of the ffmpeg path; with no ffmpeg on the PATH it reports so.
        editor.trimmed = true;
        // The expected toast text is fixed before the click: when CommandExecutor reports support,
        // the run fails, and otherwise the unsupported message appears.
        String ffmpeg = CommandExecutor.getInstance(activity).isSupported() ? "FFmpeg failed!" : "FFmpeg is not supported!";
        activity.findViewById(R.id.story_play).performClick();
        await(() -> ffmpeg.equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        // With the flag cleared, the sends below take the upload path.
        editor.trimmed = false;
        // a refused upload shows the server's answer and lets the screen go
        ElrirenApi.cookieStore.clear();
        activity.findViewById(R.id.story_play).performClick();
        await(() -> "login required".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("LoadingDialog"));
        // Logging in again restores the cookie, and the same click now succeeds and removes the
        // editor fragment.
        login("alice", "alice-secret");
        activity.findViewById(R.id.story_play).performClick();
        await(() -> "Story uploaded!".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("CAMERA_PLAYER"));
        AtomicReference<List<Video>> feed = new AtomicReference<>();
        // The public story feed is expected to list alice's story first and to hold three entries
        // in all.
        ElrirenApi.loadFeed("api/stories/feed/public", feed::set);
        assertEquals("alice", await(feed).get(0).getUsername());
        assertEquals(3, feed.get().size());

        // With the editor gone, the back press now finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Opens the picker with the gallery button and answers it as the system would, with a file:// Uri. */
    private static File pick(BottomActivity activity) throws Exception {
        activity.findViewById(R.id.btn_videoGallery).performClick();
        Intent request = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("video/*", request.getType());
        // A real file is written under external storage so that the returned Uri points at
        // something that exists; its few bytes are only content.
        File picked = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), new byte[]{0, 0, 0, 24});
        // receiveResult delivers the answer to the activity's result handling, and idling runs
        // whatever that posts to the main thread.
        Shadows.shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return picked;
    }

    /** CameraView opens no camera here, so the end of the recording comes as its engine reports it. */
    private static void endRecording(CameraView view, File file) throws Exception {
        // The Stub's no-argument constructor is not public, hence setAccessible. Only its file
        // field is filled in.
        Constructor<VideoResult.Stub> newStub = VideoResult.Stub.class.getDeclaredConstructor();
        newStub.setAccessible(true);
        VideoResult.Stub stub = newStub.newInstance();
        stub.file = file;
        // mCameraCallbacks is a private field, so it is read by reflection. dispatchOnVideoTaken
        // is looked up with getMethod, so it must be public on the callbacks' runtime class;
        // setAccessible covers a class that itself is not public.
        Field field = CameraView.class.getDeclaredField("mCameraCallbacks");
        field.setAccessible(true);
        Object callbacks = field.get(view);
        Method dispatch = callbacks.getClass().getMethod("dispatchOnVideoTaken", VideoResult.Stub.class);
        dispatch.setAccessible(true);
        dispatch.invoke(callbacks, stub);
        // Idling lets the work the callback posts to the main thread start the upload activity
        // before the caller reads it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
