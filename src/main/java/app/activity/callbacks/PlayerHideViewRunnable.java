package app.activity.callbacks;

import android.widget.FrameLayout;

import net.elriren.elriRen.activities.PlayerActivity;

/**
 * The one-element array lets this runnable and listeners holding the same array share one flag.
 */
public class PlayerHideViewRunnable implements Runnable {
    public final boolean[] aspectState;
    public final FrameLayout contentFrame;

    public PlayerHideViewRunnable(PlayerActivity playerActivity, boolean[] aspectState, FrameLayout frameLayout) {
        this.aspectState = aspectState;
        this.contentFrame = frameLayout;
    }

    @Override
    public void run() {
        this.aspectState[0] = true;
        // 4 is View.INVISIBLE, so the frame keeps its layout space while hidden.
        this.contentFrame.setVisibility(4);
    }
}
