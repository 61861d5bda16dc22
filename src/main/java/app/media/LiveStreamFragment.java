/*
 * Drives a live camera broadcast. onCreateView sets up the SrsPublisher preview and fetches the
 * streaming panel details, and toggleStreaming later starts or stops publishing to the panel URL
 * plus key. Starting is an asynchronous chain: an unusable key triggers generateKey, whose success
 * refetches details and re-enters toggleStreaming; a usable key asks the server to open the stream
 * and publishes only on a TRUE answer. RTMP connect and stop callbacks run a 500 ms elapsed-time
 * display, and EventBus events toggle streaming or switch camera.
 */
package app.media;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.github.faucamp.simplertmp.RtmpHandler;

import app.media.api.ApiCallback;
import app.media.model.Event;
import app.media.model.StreamSettings;

import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.net.SocketException;
import java.util.Locale;

import net.elriren.elriRen.R;
import net.ossrs.yasea.SrsEncodeHandler;
import net.ossrs.yasea.SrsPublisher;
import net.ossrs.yasea.SrsRecordHandler;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Publishes camera video through SrsPublisher, shows elapsed streaming time, and reacts to
 * encoder, recorder, RTMP and event callbacks.
 */
public class LiveStreamFragment extends Fragment implements RtmpHandler.RtmpListener, SrsRecordHandler.SrsRecordListener, SrsEncodeHandler.SrsEncodeListener {

    /**
     * Created in onCreateView; every camera and publish call goes through it.
     */
    public SrsPublisher publisher;

    public CardView timeCard;
    public TextView timeText;
    public GestureDetector gestureDetector;

    /**
     * Set true only after the server accepts the start request and startPublish runs, and false
     * when stopping; it selects the branch in toggleStreaming and makes onStop end a live stream.
     */
    public boolean isStreaming = false;
    /**
     * Wall-clock milliseconds captured when RTMP connects; the timer measures elapsed time from
     * here.
     */
    public long startTime = 0;

    /**
     * Bound to the looper of the thread that constructs the fragment; timer posts run there.
     */
    public Handler handler = new Handler();

    /**
     * Null until the first details reply arrives; toggleStreaming does nothing while it is null.
     */
    public StreamSettings streamDetails;
    public boolean keyRequested = false;


    /**
     * Stores the fetched panel settings; with streamAfterLoad true it then calls toggleStreaming,
     * which is how a newly generated key leads straight into starting the stream.
     */
    public final void requestStreamDetails(final boolean streamAfterLoad) {
        ApiCallback<StreamSettings> callback =
                (streamDetails) -> {
                    this.streamDetails = streamDetails;
                    Log.d("MediaApp", "Got streaming panel");

                    if (streamAfterLoad) toggleStreaming();
                };

        String url = ElrirenApi.baseUrl + "api/streaming/admin/details";

        ElrirenApi.fetch(url, new StreamingDetailsHandler(callback));
    }


    public class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Steps to the next camera id modulo the camera count; with two cameras, id 1 wraps to
            // 0.
            publisher.switchCameraFace((publisher.getCameraId() + 1) % Camera.getNumberOfCameras());

            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // GestureDetector reports a double tap only if the down event is accepted, so this
            // must return true.
            return true;
        }
    }

    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            long millis = System.currentTimeMillis() - startTime;
            // Example: 125400 ms elapsed gives 125 seconds, which splits into 2 minutes and 5
            // seconds and shows as 2:05.
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;

            timeText.setText(String.format(Locale.forLanguageTag("es"), "%d:%02d", minutes, seconds));

            // Re-posts itself every 500 ms, so the shown seconds lag by at most half a second. It
            // stops only when removeCallbacks runs in onRtmpStopped() or onRtmpDisconnected().
            handler.postDelayed(this, 500);
        }
    };


    @Override
    public void onStart() {
        super.onStart();

        // Pairs with unregister in onStop, so onMessageEvent receives events only while the
        // fragment is started.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Ends a live stream before unregistering, so leaving the screen does not leave publishing
        // running.
        if (isStreaming) toggleStreaming();

        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Toggles the streaming feature for the streaming panel assigned to the user
     *
     * If the panel does not contain a key, it generates it as well
     */
    public void toggleStreaming() {
        // A call before the first details reply does nothing and is not remembered for later.
        if (streamDetails == null) return;
        if (!this.isStreaming) {
            // Check if streaming key is valid
            if (streamDetails.getKey() == null || streamDetails.getKey().equals("") ||
                    streamDetails.getKey().equals("null") || keyRequested) {
                Log.d("MediaApp", "Key is not valid");
                // For a null, empty or literal "null" key, or when keyRequested is set, a new key
                // is requested; only a true status refetches details with streamAfterLoad true so
                // this method runs again, and this call itself returns without streaming.
                ElrirenApi.generateKey(streamDetails.getId(), new ApiCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean status) {
                        Log.d("MediaApp", "Got new key: " + status);
                        if (status) requestStreamDetails(true);
                    }
                });

                return;
            }

            // Runs after the server answers the start request; only a TRUE answer publishes and
            // sets isStreaming.
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onResult(Object item) {
                    Log.d("MediaApp", "Opening streaming: " + item);
                    // A refused or failed start request leaves the camera as it is.
                    if (!Boolean.TRUE.equals(item)) return;

                    Log.d("MediaApp", "Streaming to URL: " + streamDetails.getUrl());
                    // The publish target is the panel URL, a slash, then the key.
                    publisher.startPublish(streamDetails.getUrl() + "/" + streamDetails.getKey());
                    isStreaming = true;
                }
            };

            // Request to open the stream
            ElrirenApi.startStreaming(streamDetails.getId(), callback);

        } else {
            // Stop streaming
            publisher.stopPublish();
            publisher.startCamera();

            // Request to close the stream
            ElrirenApi.stopStreaming(streamDetails.getId(), null);
            // Cleared at once without waiting for the server, since stopStreaming is given a null
            // callback and reports nothing back.
            isStreaming = false;
        }
    }

    public final void updateTimeVisibility() {
        // Returns early when getContext() is null, so timeCard is not touched then.
        if (this.getContext() == null) return;

        // The card shows only if isStreaming is true at the moment of this call.
        this.timeCard.setVisibility(isStreaming ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        View layoutView = inflater.inflate(R.layout.fragment_live, container, false);
        // Initialize special Gesture Detector
        gestureDetector = new GestureDetector(getContext(), new DoubleTapListener());

        // Fetch screen data
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(displayMetrics);
        int mScreenWidth = displayMetrics.widthPixels;
        int mScreenHeight = displayMetrics.heightPixels;
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Scales 56 by horizontal dpi over the default density of 160; at 320 xdpi this gives 320
        // / 160 * 56 = 112 pixels.
        int statusBarHeight = Math.round(dm.xdpi / DisplayMetrics.DENSITY_DEFAULT * 56);

        // The three handlers route encoder, RTMP and record events back to this fragment's
        // listener methods.
        publisher = new SrsPublisher(layoutView.findViewById(R.id.glsurfaceview_camera));
        publisher.setEncodeHandler(new SrsEncodeHandler(this));
        publisher.setRtmpHandler(new RtmpHandler(this));
        publisher.setRecordHandler(new SrsRecordHandler(this));

        // Initialize streaming environment
        publisher.getmCameraView().open_camera();
        publisher.getmCameraView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        // A null size selects the fixed 640 by 480 fallback below.
        Camera.Size resolution = publisher.getmCameraView().get_best_size();

        if (resolution != null) {
            // Output swaps width and height of the best size; for example 1280x720 with a
            // 112-pixel bar gives preview 1280x608 and output 720x1280.
            publisher.setPreviewResolution(resolution.width, resolution.height - statusBarHeight);
            publisher.setOutputResolution(resolution.height, resolution.width);

        } else {
            publisher.setPreviewResolution(640, 480);
            publisher.setOutputResolution(480, 640);
        }
        publisher.setVideoHDMode();
        // Taking the id modulo the camera count keeps it in range without moving to another
        // camera; with two cameras, id 0 stays 0.
        publisher.switchCameraFace(publisher.getCameraId() % Camera.getNumberOfCameras());
        publisher.startCamera();

        // Show time
        timeCard = layoutView.findViewById(R.id.cv_time);
        timeText = layoutView.findViewById(R.id.tv_streaming_time);
        // Runs after timeCard is found; with isStreaming still false the card starts hidden.
        updateTimeVisibility();
        // Loads details without auto-starting, so streaming begins only when toggled later.
        requestStreamDetails(false);

        return layoutView;
    }

    @Override
    public void onRtmpConnecting(String msg) {
        Log.d("MediaApp", "Connecting to RTMP server...");
    }

    @Override
    public void onRtmpConnected(String msg) {
        // Timing starts when the RTMP connection is up, not when toggleStreaming runs, so
        // connection setup is not counted.
        startTime = System.currentTimeMillis();
        // A zero delay shows 0:00 at once; the runnable then keeps re-posting itself.
        handler.postDelayed(timerRunnable, 0);
        updateTimeVisibility();
    }

    @Override
    public void onRtmpVideoStreaming() {

    }

    @Override
    public void onRtmpAudioStreaming() {

    }

    @Override
    public void onRtmpStopped() {
        Log.d("MediaApp", "Streaming stopped...");
        handler.removeCallbacks(timerRunnable);
        updateTimeVisibility();
    }

    @Override
    public void onRtmpDisconnected() {
        Log.d("MediaApp", "Streaming disconnected...");
        handler.removeCallbacks(timerRunnable);
        updateTimeVisibility();
    }

    @Override
    public void onRtmpVideoFpsChanged(double value) {

    }

    @Override
    public void onRtmpVideoBitrateChanged(double value) {

    }

    @Override
    public void onRtmpAudioBitrateChanged(double value) {

    }

    @Override
    public void onRtmpSocketException(SocketException e) {
        Log.d("MediaApp", "onRtmpSocketException");
    }

    @Override
    public void onRtmpIOException(IOException e) {
        Log.d("MediaApp", "onRtmpIOException");
        e.printStackTrace();
    }

    @Override
    public void onRtmpIllegalArgumentException(IllegalArgumentException e) {
        Log.d("MediaApp", "onRtmpIllegalArgumentException");
    }

    @Override
    public void onRtmpIllegalStateException(IllegalStateException e) {
        Log.d("MediaApp", "onRtmpIllegalStateException");
    }

    @Override
    public void onNetworkWeak() {

    }

    @Override
    public void onNetworkResume() {

    }

    @Override
    public void onEncodeIllegalArgumentException(IllegalArgumentException e) {
        Log.d("MediaApp", "onEncodeIllegalArgumentException");
    }

    @Override
    public void onRecordPause() {

    }

    @Override
    public void onRecordResume() {

    }

    @Override
    public void onRecordStarted(String msg) {

    }

    @Override
    public void onRecordFinished(String msg) {

    }

    @Override
    public void onRecordIllegalArgumentException(IllegalArgumentException e) {

    }

    @Override
    public void onRecordIOException(IOException e) {

    }

    /**
     * Delivered on the main thread; notification id 1 toggles streaming and any other id switches
     * to the next camera, as a double tap does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event<CameraFragment> event) {
        if (event.getNotificationID() == 1) {
            this.toggleStreaming();

        } else {
            publisher.switchCameraFace((publisher.getCameraId() + 1) % Camera.getNumberOfCameras());
        }
    }

}
