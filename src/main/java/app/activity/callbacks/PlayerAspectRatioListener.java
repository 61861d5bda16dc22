/*
 * On each aspect-ratio update from the player's layout, the frame is shown only when the natural
 * and target ratios differ. The mismatch is stored in element 0 of the passed array for other
 * holders of that array.
 */
package app.activity.callbacks;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import net.elriren.elriRen.activities.PlayerActivity;

public class PlayerAspectRatioListener implements AspectRatioFrameLayout.AspectRatioListener {
    public final boolean[] aspectState;
    public final FrameLayout contentFrame;

    public PlayerAspectRatioListener(PlayerActivity playerActivity, FrameLayout frameLayout, boolean[] aspectState) {
        this.contentFrame = frameLayout;
        this.aspectState = aspectState;
    }

    @Override
    public void onAspectRatioUpdated(float targetAspectRatio, float naturalAspectRatio, boolean aspectRatioMismatch) {
        // GONE rather than INVISIBLE, so when the ratios match the frame also frees its layout
        // space.
        this.contentFrame.setVisibility(aspectRatioMismatch ? View.VISIBLE : View.GONE);
        this.aspectState[0] = aspectRatioMismatch;
    }
}
