/*
 * Shows a recorded clip on a muted-controller ExoPlayer that loops, and lets the user open a
 * wave-trimmer overlay or send the story. onCreate must first read the clip path from the
 * VIDEO_NAME argument, because onCreateView builds the player's media source from it. Sending
 * either uploads the clip directly or, when trimmed is set, runs an FFmpeg command that joins the
 * video with an audio file and routes the output path to uploadStory. onStop releases the player
 * and, if the overlay is open, the trimmer, so a new player exists only after the next
 * onCreateView.
 */
package app.media;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.dialog.LoadingDialog;
import app.media.ffmpeg.FfmpegCallback;
import app.media.ffmpeg.PathCallback;
import app.media.api.ApiCallback;
import app.media.callbacks.BackHandler;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.ui.PlayerView;
import com.tft.wavetrimmer2.WaveTrimmer;

import app.process.CommandExecutor;

import java.io.File;
import java.util.Date;

import net.elriren.elriRen.R;
import net.elriren.elriRen.activities.BottomActivity;

public class StoryEditorFragment extends Fragment
{
    /**
     * Built in onCreateView and set to null in onStop. toggleWaveView and getPlayer read it
     * between those two points.
     */
    public  SimpleExoPlayer            player = null;
    /**
     * Filled from the VIDEO_NAME argument. It serves as the player's source URI, the FFmpeg input
     * and the file for a direct upload.
     */
    public  String                     videoPath;
    public  DefaultTrackSelector       trackSelector;
    public  DefaultBandwidthMeter      bandwidthMeter       = new DefaultBandwidthMeter();
    public  DataSource.Factory         dataSourceFactory;
    public  LinearLayout               editorLayout;
    public  LinearLayout               waveView;
    /**
     * Passed to FFmpeg as the -ss value in seconds. Nothing in this class changes it from 0.
     */
    public  double                     duration             = 0;
    /**
     * True while the wave overlay is attached. toggleWaveView flips it, and onStop checks it to
     * know whether waveTrimmer exists to release.
     */
    public  boolean                    waveVisible          = false;
    public  WaveTrimmer                waveTrimmer;
    public  View                       rootView;
    /**
     * Chooses the send path: true runs FFmpeg before uploading, false uploads videoPath as it is.
     */
    public  boolean                    trimmed              = false;

    public void toggleWaveView()
    {
        // Opening the overlay hides the editor controls, inflates the wave layout into the root,
        // ties it to the root, and restarts playback from the beginning.
        if (!waveVisible)
        {
            editorLayout.setVisibility(View.INVISIBLE);
            // Mute the player
            // Listeners are notified only when the value actually changes, so opening the overlay
            // again does not notify them a second time.
            player.setVolume(0.0F);
            ConstraintLayout rootLayout = (ConstraintLayout)rootView;
            // Inflated with a null parent, so the layout's own root layout parameters are dropped,
            // and the parameters given to addView below apply instead.
            waveView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.partial_wave_view,null);
            ((ViewGroup)rootView).addView(waveView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            // Copy the constraints of the root layout's children, then attach the wave view to the root layout
            ConstraintSet constraints = new ConstraintSet();
            constraints.clone(rootLayout);
            int waveViewId = waveView.getId();
            int rootId = rootLayout.getId();
            // Only the bottom edge is connected, with no margin. The constraint takes effect only
            // when applyTo runs on the same root below.
            constraints.connect(waveViewId, ConstraintSet.BOTTOM, rootId, ConstraintSet.BOTTOM, 0);
            constraints.applyTo(rootLayout);
            waveTrimmer = waveView.findViewById(R.id.wave_trimmer);
            // The anonymous listener overrides nothing, so trimmer events trigger no action in
            // this fragment.
            waveTrimmer.
                setListener(new WaveTrimmer.Listener() {});
            // Seeking to 0 restarts the looping clip, so the overlay begins with the start of the
            // video.
            player.seekTo(0L);
            player.setPlayWhenReady(true);
            waveVisible = true;
        }
        else
        {
            // Closing undoes each opening step: controls shown, volume back to full, trimmer
            // stopped and released, overlay emptied and detached. waveView is set to null, so the
            // next open inflates a fresh layout.
            editorLayout.setVisibility(View.VISIBLE);
            player.setVolume(1.0F);
            waveTrimmer.stop();
            waveTrimmer.release();
            waveView.removeAllViews();
            ((ConstraintLayout)rootView).removeView(waveView);
            waveView = null;
            waveVisible = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_story_editor, container, false);
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(getContext(), trackSelectionFactory);
        PlayerView playerView = rootView.findViewById(R.id.player_view);
        // The expand card is hidden, and the controller is turned off below, so the user sees the
        // video without playback controls.
        playerView.setShowMultiWindowTimeBar(true);
        FrameLayout frame = playerView.findViewById(R.id.exo_expand_card);
        frame.setVisibility(View.GONE);
        player = new SimpleExoPlayer.Builder(getContext()).setBandwidthMeter(bandwidthMeter).setTrackSelector(
            trackSelector).build();
        // REPEAT_MODE_ALL loops the single clip until the player is stopped.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        playerView.setPlayer(player);
        playerView.hideController();
        playerView.setUseController(false);
        dataSourceFactory = new DefaultDataSourceFactory(getContext(),
            Util.getUserAgent(getContext(), "yourApplicationName"));
        DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        // videoPath must already hold the clip path from onCreate. With no arguments it stays
        // null, and there is no source to parse.
        Uri uri = Uri.parse(videoPath);
        ProgressiveMediaSource videoSource =
            new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
            .createMediaSource(uri);
        // prepare starts loading in the background, and setPlayWhenReady(true) lets playback begin
        // as soon as enough is buffered.
        player.prepare(videoSource);
        player.setPlayWhenReady(true);
        editorLayout    = rootView.findViewById(R.id.ll_editor);
        ImageButton sendButton = rootView.findViewById(R.id.story_play);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trimmed) {
                    Context context = getContext();
                    String inputPath = videoPath;
                    // The audio track is always read from a fixed file in the external storage
                    // root.
                    String audioPath = Environment.getExternalStorageDirectory()+"/cancion.mp3";
                    double startPos = duration;
                    PathCallback audioPathCallback = (String path) -> uploadStory(path);
                    // The output name is stamped to the second, so sends in different seconds
                    // write to different files.
                    CharSequence date = DateFormat.format("yyyy_MM_dd_hh_mm_ss", new Date());
                    String outputPath = Environment.getExternalStorageDirectory()+"/Output_"+date+".mp4";
                    // With duration 0 this gives "-i <video> -ss 0.0 -i <audio> -map 0:v -map 1:a
                    // -c copy -shortest <output>". Because -ss stands before the second -i, it
                    // seeks the audio input, not the video. The streams are copied without
                    // re-encoding, and the output ends with the shorter stream.
                    String command = "-i "+inputPath+" -ss "+startPos+
                        " -i "+audioPath+" -map 0:v -map 1:a -c copy -shortest "+outputPath;
                    CommandExecutor ffmpeg = CommandExecutor.getInstance(context);
                    if (ffmpeg.isSupported()) {
                        // Arguments are split on single spaces, so the paths must contain no
                        // spaces or they break into separate arguments.
                        String[] cmd = command.split(" ");
                        // audioPathCallback hands a path from FfmpegCallback on to uploadStory, so
                        // the FFmpeg route ends in the same upload as the untrimmed one.
                        ffmpeg.execute(cmd, new FfmpegCallback(true,inputPath, audioPathCallback, outputPath, context));
                    } else {
                        Log.d("MediaApp","Not supported");
                        Toast.makeText(context, "FFmpeg is not supported!", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                    uploadStory(videoPath);
            }
        });
        ImageButton musicButton = rootView.findViewById(R.id.ib_music);
        // The music button opens the wave overlay or closes it, depending on waveVisible.
        musicButton.setOnClickListener(view -> toggleWaveView());
        ((BottomActivity)getActivity()).setBackHandler(new EditorBackHandler(this));
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            // Runs before onCreateView, which is why the path is ready when the media source is
            // built.
            videoPath = bundle.getString("VIDEO_NAME");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // The player is released and nulled on every stop, and a new one is built only in
        // onCreateView.
        player.stop(false);
        player.release();
        player = null;
        // The trimmer exists only while the overlay is open, so it is released only in that case.
        if (waveVisible)
        {
            waveTrimmer.release();
            waveTrimmer.stop();
            waveTrimmer=null;
        }
    }

    public void uploadStory(String filePath)
    {
        LoadingDialog loadingDialog = new LoadingDialog();
        // The dialog is shown before the request starts and dismissed in the callback for both
        // outcomes.
        loadingDialog.showLoading(getActivity().getSupportFragmentManager());
        File videoFile = new File(filePath);
        ElrirenApi.uploadStory(videoFile,new ApiCallback() {
            @Override
            public void onResult(Object result) {
                // The upload result must be a Boolean here, because the cast unboxes it directly.
                boolean success = (boolean)result;
                if (success) {
                    loadingDialog.dismiss();
                    Toast.makeText(getContext(),"Story uploaded!",Toast.LENGTH_SHORT).show();
                    // On success the screen is left through the activity's own back handling.
                    getActivity().onBackPressed();
                }
                // A failed upload lets the screen go again, so it can be sent once more.
                if (!success) loadingDialog.dismiss();
            }
        });
    }

    /**
     * Registered with BottomActivity while the editor is shown, so the back button can reach it.
     */
    public static class EditorBackHandler implements BackHandler
    {
        /**
         * The editor this handler acts for, fixed when the handler is created.
         */
        public final StoryEditorFragment owner;

        EditorBackHandler(StoryEditorFragment owner)
        {
            this.owner = owner;
        }
    }

    public static SimpleExoPlayer getPlayer(StoryEditorFragment fragment)
    {
        // Returns the current player, which is null before onCreateView and after onStop.
        return fragment.player;
    }

}
