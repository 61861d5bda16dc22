/*
 * Stores a profile response on the media detail activity, then enables and refreshes the follow
 * button. The profile is stored first, so it is in place when updateFollowButton runs.
 */
package app.activity.callbacks;

import app.media.api.ApiCallback;
import app.media.model.ProfileResponse;

import net.elriren.elriRen.activities.MediaDetailPanelListener;

public class MediaDetailLoadCallback implements ApiCallback {
    public final MediaDetailPanelListener owner;

    @Override
    public void onResult(Object result) {
        this.owner.activity.userProfile = (ProfileResponse) result;
        this.owner.activity.followButton.setEnabled(true);
        this.owner.activity.updateFollowButton();
    }

    public MediaDetailLoadCallback(MediaDetailPanelListener mediaDetailPanelListener) {
        this.owner = mediaDetailPanelListener;
    }
}
