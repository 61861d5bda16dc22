/*
 * Only stores the detail activity and its floating comment button, both public and final, so code
 * holding this object can reach either one. It adds no behavior of its own.
 */
package net.elriren.elriRen.activities;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The video page and its comment button, which hides while the comments scroll down.
 */
public class MediaDetailPanelListener {
    public final MediaDetailActivity activity;
    public final FloatingActionButton commentButton;

    public MediaDetailPanelListener(MediaDetailActivity activity, FloatingActionButton commentButton) {
        this.activity = activity;
        this.commentButton = commentButton;
    }
}
