package app.activity.callbacks;

import android.widget.FrameLayout;

import net.elriren.elriRen.activities.EmbeddedPlayerActivity;

/**
 * The one-element array lets this runnable and listeners holding the same array share one flag.
 */
public class EmbeddedHideViewRunnable implements Runnable {
    public final boolean[] aspectState;
    public final FrameLayout contentFrame;

    public EmbeddedHideViewRunnable(EmbeddedPlayerActivity embeddedPlayerActivity, boolean[] aspectState, FrameLayout frameLayout) {
        this.aspectState = aspectState;
        this.contentFrame = frameLayout;
    }

    @Override
    public void run() {
        this.aspectState[0] = true;
        // 4 is View.INVISIBLE: the frame is hidden but keeps its layout space.
        this.contentFrame.setVisibility(4);
    }
}
