/*
 * Listens to player events for the embedded player activity and hides that activity's preview
 * image once playback reaches the ready state.
 */
package app.activity.callbacks;

import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import net.elriren.elriRen.activities.EmbeddedPlayerActivity;

/**
 * Only onPlayerStateChanged has its own behaviour here; every other callback is forwarded to the
 * interface's default with the same arguments.
 */
public class EmbeddedPlayerEventListener implements Player.EventListener {
    /**
     * The activity whose previewImage is hidden. It is set once in the constructor.
     */
    public final EmbeddedPlayerActivity activity;

    @Override
    public void onSeekProcessed() {
        Player.EventListener.super.onSeekProcessed();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.EventListener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onTracksChanged(TrackGroupArray groups, TrackSelectionArray selections) {
        Player.EventListener.super.onTracksChanged(groups, selections);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {
        Player.EventListener.super.onPlaybackParametersChanged(parameters);
    }

    /**
     * This three-argument form carries the manifest object, which is forwarded unchanged.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
    }

    /**
     * Errors get no handling of their own here. Only STATE_READY changes the preview image, so an
     * error leaves it as it is.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Player.EventListener.super.onPlayerError(error);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Loading changes do not touch the preview image.
        Player.EventListener.super.onLoadingChanged(isLoading);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // A seek or discontinuity does not bring the preview back, because visibility changes only
        // in onPlayerStateChanged.
        Player.EventListener.super.onPositionDiscontinuity(reason);
    }

    public EmbeddedPlayerEventListener(EmbeddedPlayerActivity embeddedPlayerActivity) {
        this.activity = embeddedPlayerActivity;
    }

    /**
     * playWhenReady is not checked, so a player that is ready but paused also hides the preview.
     * Buffering, idle and ended leave it untouched, and nothing in this class makes it visible
     * again.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Once the player is ready, the preview image is hidden.
        if (playbackState == Player.STATE_READY) {
            // GONE, so the preview image also stops taking space in the layout.
            this.activity.previewImage.setVisibility(View.GONE);
        }
    }
}
