package app.activity.callbacks;

import android.widget.FrameLayout;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import net.elriren.elriRen.activities.EmbeddedPlayerActivity;

public class EmbeddedAspectRatioListener implements AspectRatioFrameLayout.AspectRatioListener {
    public final boolean[] aspectState;
    public final FrameLayout contentFrame;

    public EmbeddedAspectRatioListener(EmbeddedPlayerActivity embeddedPlayerActivity, FrameLayout frameLayout, boolean[] aspectState) {
        this.contentFrame = frameLayout;
        this.aspectState = aspectState;
    }

    @Override
    public void onAspectRatioUpdated(float f, float f2, boolean z) {
        // 0 is View.VISIBLE and 8 is View.GONE; the third argument alone decides, and the shared
        // flag stores the same value.
        this.contentFrame.setVisibility(z ? 0 : 8);
        this.aspectState[0] = z;
    }
}
