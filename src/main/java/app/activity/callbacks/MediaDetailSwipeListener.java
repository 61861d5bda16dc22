package app.activity.callbacks;

import android.view.View;

import app.media.CommentsFragment.CommentCallback;

import net.elriren.elriRen.activities.MediaDetailPanelListener;

public class MediaDetailSwipeListener implements CommentCallback {
    public final MediaDetailPanelListener owner;

    public MediaDetailSwipeListener(MediaDetailPanelListener mediaDetailPanelListener) {
        this.owner = mediaDetailPanelListener;
    }

    // Hides the panel for a positive offset and shows it again for a negative one.
    public void onScroll(int dy) {
        // The visibility checks keep hide() and show() from repeating when the panel is already in that
        // state; an offset of zero does nothing.
        if (dy > 0 && this.owner.commentButton.getVisibility() == View.VISIBLE) {
            this.owner.commentButton.hide();
        } else if (dy < 0 && this.owner.commentButton.getVisibility() != View.VISIBLE) {
            this.owner.commentButton.show();
        }
    }
}
