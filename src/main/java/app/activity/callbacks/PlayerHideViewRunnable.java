/*
 * Runnable that sets element 0 of the hidden-state array to true and then makes the frame
 * invisible. Because the flag is written first, it already reads true when the visibility changes.
 */
package app.activity.callbacks;

import android.view.View;
import android.widget.FrameLayout;

import net.elriren.elriRen.activities.PlayerActivity;

public class PlayerHideViewRunnable implements Runnable {
    public final boolean[] hiddenState;
    public final FrameLayout contentFrame;

    public PlayerHideViewRunnable(PlayerActivity playerActivity, boolean[] hiddenState, FrameLayout frameLayout) {
        this.hiddenState = hiddenState;
        this.contentFrame = frameLayout;
    }

    @Override
    public void run() {
        this.hiddenState[0] = true;
        // INVISIBLE, so the frame keeps its layout space while hidden.
        this.contentFrame.setVisibility(View.INVISIBLE);
    }
}
