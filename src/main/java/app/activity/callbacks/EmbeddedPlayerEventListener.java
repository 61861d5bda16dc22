package app.activity.callbacks;

import com.google.android.exoplayer2.Player;

import net.elriren.elriRen.activities.EmbeddedPlayerActivity;

/**
 * Only onPlayerStateChanged has its own behaviour here; every other callback keeps the interface's
 * empty default.
 */
public class EmbeddedPlayerEventListener implements Player.EventListener {
    public final EmbeddedPlayerActivity activity;

    public EmbeddedPlayerEventListener(EmbeddedPlayerActivity embeddedPlayerActivity) {
        this.activity = embeddedPlayerActivity;
    }

    @Override
    public void onPlayerStateChanged(boolean z, int i) {
        // Once the player is ready, the preview image is hidden.
        if (i == 3) {
            // 8 is View.GONE, so the preview image also stops taking space in the layout.
            this.activity.previewImage.setVisibility(8);
        }
    }
}
