package app.activity.callbacks;

import app.media.CommentsFragment.CommentCallback;

import net.elriren.elriRen.activities.MediaDetailPanelListener;

public class MediaDetailSwipeListener implements CommentCallback {
    public final MediaDetailPanelListener owner;

    public MediaDetailSwipeListener(MediaDetailPanelListener mediaDetailPanelListener) {
        this.owner = mediaDetailPanelListener;
    }

    // Hides the panel for a positive offset and shows it again for a negative one.
    public void onScroll(int i) {
        // The visibility checks keep b() and f() from repeating when the panel is already in that
        // state; an offset of zero does nothing.
        if (i > 0 && this.owner.panel.getVisibility() == 0) {
            this.owner.panel.hide();
        } else if (i < 0 && this.owner.panel.getVisibility() != 0) {
            this.owner.panel.show();
        }
    }
}
