/*
 * Handles aspect-ratio updates from the embedded player's layout. The frame is shown only when the
 * natural and target ratios differ, and that mismatch is stored in element 0 of a boolean array
 * the caller passes in.
 */
package app.activity.callbacks;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import net.elriren.elriRen.activities.EmbeddedPlayerActivity;

public class EmbeddedAspectRatioListener implements AspectRatioFrameLayout.AspectRatioListener {
    /**
     * Only element 0 is used, and the array is held by reference, so any code holding the same
     * array sees each write.
     */
    public final boolean[] aspectState;
    public final FrameLayout contentFrame;

    public EmbeddedAspectRatioListener(EmbeddedPlayerActivity embeddedPlayerActivity, FrameLayout frameLayout, boolean[] aspectState) {
        this.contentFrame = frameLayout;
        this.aspectState = aspectState;
    }

    @Override
    public void onAspectRatioUpdated(float targetAspectRatio, float naturalAspectRatio, boolean aspectRatioMismatch) {
        // The third argument alone decides between VISIBLE and GONE, and the shared
        // flag stores the same value.
        this.contentFrame.setVisibility(aspectRatioMismatch ? View.VISIBLE : View.GONE);
        this.aspectState[0] = aspectRatioMismatch;
    }
}
