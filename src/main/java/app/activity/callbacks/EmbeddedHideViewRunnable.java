/*
 * Runnable that sets element 0 of the hidden-state array to true and then makes the frame
 * invisible. The flag is written first, so it already reads true by the time the visibility
 * changes.
 */
package app.activity.callbacks;

import android.view.View;
import android.widget.FrameLayout;

import net.elriren.elriRen.activities.EmbeddedPlayerActivity;

public class EmbeddedHideViewRunnable implements Runnable {
    public final boolean[] hiddenState;
    public final FrameLayout contentFrame;

    public EmbeddedHideViewRunnable(EmbeddedPlayerActivity embeddedPlayerActivity, boolean[] hiddenState, FrameLayout frameLayout) {
        this.hiddenState = hiddenState;
        this.contentFrame = frameLayout;
    }

    @Override
    public void run() {
        this.hiddenState[0] = true;
        // The frame is hidden but keeps its layout space.
        this.contentFrame.setVisibility(View.INVISIBLE);
    }
}
