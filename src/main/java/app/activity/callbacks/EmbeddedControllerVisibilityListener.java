/*
 * Keeps a frame in step with the player controller's visibility, but only while element 0 of both
 * the aspect array and the hidden array is true. While either flag is false, controller visibility
 * changes are ignored and the frame stays as it is.
 */
package app.activity.callbacks;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ui.PlayerControlView;

import net.elriren.elriRen.activities.EmbeddedPlayerActivity;

public class EmbeddedControllerVisibilityListener implements PlayerControlView.VisibilityListener {
    public final boolean[] aspectState;
    public final FrameLayout contentFrame;
    public final boolean[] hiddenState;

    public EmbeddedControllerVisibilityListener(EmbeddedPlayerActivity embeddedPlayerActivity, boolean[] aspectState, boolean[] hiddenState, FrameLayout frameLayout) {
        this.aspectState = aspectState;
        this.hiddenState = hiddenState;
        this.contentFrame = frameLayout;
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // The frame follows the controller only while both flags are set.
        if (aspectState[0] && this.hiddenState[0]) {
            // Any value other than VISIBLE, GONE included, becomes INVISIBLE, so the frame keeps
            // its layout space.
            this.contentFrame.setVisibility(visibility != View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
