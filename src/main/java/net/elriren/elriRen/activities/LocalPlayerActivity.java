/*
 * Plays one video, whose path comes from the launching intent, with ExoPlayer and keeps the screen
 * on while it plays. The player exists only between onResume and onPause. onPause records the
 * position and releases the player, and onResume builds a fresh one and seeks back to that
 * position. The position also survives the activity being recreated, through the saved state
 * bundle under "position".
 */
package net.elriren.elriRen.activities;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.ui.PlayerView;

import net.elriren.elriRen.R;

public class LocalPlayerActivity extends AppCompatActivity {
    public PlayerView playerView;
    public SimpleExoPlayer player;
    /**
     * C.TIME_UNSET means that no position has been recorded yet, so the first start plays from the
     * beginning.
     */
    public long playbackPosition = C.TIME_UNSET;
    public String videoPath;

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // The position has to be read before release; clearing the reference afterwards makes
            // the next onResume build a new player.
            playbackPosition = player.getCurrentPosition();
            player.stop(false);
            player.release();
            player = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (playerView == null)
            playerView = findViewById(R.id.player_view);
        // This guard keeps onResume from creating a second player while one still exists.
        if (player == null) {
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            playerView = findViewById(R.id.player_view);
            playerView.setShowMultiWindowTimeBar(true);
            this.player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
            this.player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            playerView.setPlayer(this.player);
            DefaultDataSourceFactory defaultDataSourceFactory
                    = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "yourApplicationName"));
            Uri uri = Uri.parse(videoPath);
            Log.d("elriRen", uri.toString());
            DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // A progressive source reads the file as a single stream and does not load it as
            // adaptive segments.
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(defaultDataSourceFactory, extractorsFactory).setLoadErrorHandlingPolicy(loadErrorPolicy).createMediaSource(uri);
            this.player.prepare(mediaSource);
            this.player.setPlayWhenReady(true);
            // Seeks only when a position was recorded; for example, a pause at 42000 ms makes the
            // new player continue at 42 seconds.
            if (this.playbackPosition != C.TIME_UNSET)
                this.player.seekTo(playbackPosition);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The intent must carry extras; the path is read once here and reused by every onResume.
        videoPath = getIntent().getExtras().getString("EXTRA_VIDEO_PATH");
        if (savedInstanceState != null)
            playbackPosition = savedInstanceState.getLong("position", C.TIME_UNSET);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the position recorded at the last pause, so a recreated activity picks it up
        // again in onCreate.
        outState.putLong("position", this.playbackPosition);
    }
}
