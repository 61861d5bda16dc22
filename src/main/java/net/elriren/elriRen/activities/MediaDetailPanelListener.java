package net.elriren.elriRen.activities;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The video page and its comment button, which hides while the comments scroll down.
 */
public class MediaDetailPanelListener {
    public final MediaDetailActivity activity;
    public final FloatingActionButton panel;

    public MediaDetailPanelListener(MediaDetailActivity activity, FloatingActionButton panel) {
        this.activity = activity;
        this.panel = panel;
    }
}
