/*
 * Full-screen ExoPlayer screen for one Season.SeasonChapter passed in the launching intent.
 * onCreate reads the chapter and a start position, then asks the API for a watch token. The token
 * callback builds a progressive stream source and starts the player that onResume creates. onPause
 * records the position, releases the player and reports watch time, while onBackPressed returns
 * the chapter with its updated start time as the activity result. The position field is kept in
 * milliseconds, while the chapter's start time is in seconds.
 */
package net.elriren.elriRen.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import app.media.ElrirenApi;
import app.activity.callbacks.PlayerHideViewRunnable;
import app.activity.callbacks.PlayerAspectRatioListener;
import app.activity.callbacks.PlayerControllerVisibilityListener;
import app.media.api.ApiCallback;
import app.media.model.Season;

import net.elriren.elriRen.R;

public class PlayerActivity extends AppCompatActivity {

    public SimpleExoPlayer player;
    public PlayerView playerView;
    public Season.SeasonChapter mediaItem;
    /**
     * Tracks whether the view is in zoom resize mode; the expand button picks the mode from it and
     * then flips it.
     */
    public boolean zoomed = false;
    // C.TIME_UNSET marks an unset position
    public long position = C.TIME_UNSET;

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // Saved before release so the next prepareMedia seeks back here; e.g. 75500 ms is sent
            // to updateWatchTime below as 75.5 seconds.
            position = player.getCurrentPosition();
            player.stop(false);
            player.release();
            // Setting the field to null lets onResume build a fresh player, and makes the token
            // callback and onBackPressed skip the released one.
            player = null;
            ElrirenApi.updateWatchTime(mediaItem ,position / 1000f, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(playerView == null) {
            playerView = findViewById(R.id.player_view);
        }
        if(player == null) {
            // One-element arrays give the lambda and the listener objects below shared, mutable
            // flags while the local references stay final.
            final boolean[] aspectMismatch = {false};
            final boolean[] expandCardHidden = {false};
            com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
            final DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            playerView = findViewById(R.id.player_view);
            playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);
            // After a pause the view still holds the released player, and the new one needs the
            // stream again; the first one gets it from onCreate's request.
            boolean rebuilt = playerView.getPlayer() != null;
            player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
            playerView.setPlayer(player);
            if (rebuilt) prepareMedia();

            final Handler handler = new Handler();
            final FrameLayout expandCard = playerView.findViewById(R.id.exo_expand_card);
            final ImageButton expandButton = playerView.findViewById(R.id.exo_expand_button);
            expandButton.setOnClickListener(view -> {
                playerView.setResizeMode(zoomed ? AspectRatioFrameLayout.RESIZE_MODE_FIT : AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                expandButton.setImageResource( zoomed ? R.drawable.ic_zoom_in_black_24dp : R.drawable.ic_zoom_out_black_24dp );
                zoomed = !zoomed;
                expandCardHidden[0] = false;
                // Dropping pending hide runnables makes the card hide 1500 ms after the last tap,
                // not after the first.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new PlayerHideViewRunnable(PlayerActivity.this, expandCardHidden, expandCard), 1500);
            });

            playerView.setAspectRatioListener(new PlayerAspectRatioListener(PlayerActivity.this, expandCard, aspectMismatch));
            playerView.setControllerVisibilityListener(new PlayerControllerVisibilityListener(PlayerActivity.this, aspectMismatch, expandCardHidden, expandCard));
        }
    }

    @Override
    public void onBackPressed() {
        if (player != null) {
            position = player.getCurrentPosition();
            // Integer division turns milliseconds into whole seconds, e.g. 75500 ms gives a start
            // time of 75; the chapter goes back to the caller under EXTRA_CHAPTER.
            mediaItem.setStartTime(position / 1000L);
            Intent returnIntent = new Intent();
            returnIntent.putExtra("EXTRA_CHAPTER", mediaItem);
            setResult(Activity.RESULT_OK, returnIntent);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mediaItem = getIntent().getExtras().getParcelable("EXTRA_MEDIA_ITEM");
        // Restored state wins over the intent; otherwise the chapter's start time is scaled from
        // seconds to milliseconds, e.g. 75 becomes 75000. A missing saved key yields C.TIME_UNSET,
        // which means no seek.
        position = savedInstanceState != null ? savedInstanceState.getLong("position", C.TIME_UNSET) : mediaItem.getStartTime()*1000L;
        Log.d("Lumivo", position + "");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // On API 28 and up, short-edges cutout mode lets the video draw into the display
            // cutout along the short edges of the screen.
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Only the token is requested here; the player itself is built in onResume, which runs
        // after onCreate.
        prepareMedia();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored in milliseconds, the same unit onCreate reads back.
        savedInstanceState.putLong("position", position);
    }

    public void prepareMedia(){
        final DataSource.Factory factory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "yourApplicationName"));
        ElrirenApi.loadWatchToken(mediaItem, new ApiCallback() {
            @Override
            public void onResult(Object result) {
                MediaSource mediaSource;
                Pair<String, String> pair = (Pair<String, String>) result;
                Uri videoUri = Uri.parse(ElrirenApi.getStreamUrl(pair.second, pair.first));
                Log.d("Lumivo", videoUri.toString());
                DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
                com.google.android.exoplayer2.extractor.DefaultExtractorsFactory extractorsFactory = new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory();
                mediaSource = new ProgressiveMediaSource.Factory(factory, extractorsFactory).setLoadErrorHandlingPolicy(loadErrorPolicy).createMediaSource(videoUri);

                // The token arrives asynchronously. This callback uses player, which onResume
                // creates, so the player must exist by then.
                // Paused before the token came: onResume asks for it again.
                if (player == null) return;
                player.prepare(mediaSource);
                player.setPlayWhenReady(true);
                // C.TIME_UNSET means there is no resume point, so playback starts at the beginning
                // of the stream.
                if(getPosition(PlayerActivity.this) != C.TIME_UNSET)
                    player.seekTo(getPosition(PlayerActivity.this));
            }
        });
    }


    /**
     * Returns the live field, so a position saved in onPause after the token request was sent is
     * still used when the callback seeks.
     */
    public static long getPosition(PlayerActivity playerActivity) {
        return playerActivity.position;
    }
}
