/*
 * A click listener built for one video cell. It keeps the owning fragment and the Media to open,
 * and builds a fresh intent on every click.
 */
package app.media;

import android.content.Intent;
import android.view.View;

import app.media.model.Media;
import app.media.model.MediaItem;

import net.elriren.elriRen.activities.MediaDetailActivity;

/**
 * Opens MediaDetailActivity for one Media, wrapped as a MediaItem under "EXTRA_MEDIA_ITEM". The
 * launch goes through the fragment that owns the clicked view.
 */
public class ProfileVideoClickListener implements View.OnClickListener {
    public final ProfileFragment fragment;
    public final Media media;

    public ProfileVideoClickListener(ProfileFragment fragment, Media media) {
        this.fragment = fragment;
        this.media = media;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.getActivity(), MediaDetailActivity.class);
        intent.putExtra("EXTRA_MEDIA_ITEM", new MediaItem(media));
        // Starting from the fragment needs it to be attached to an activity.
        // Fragment.startActivity throws IllegalStateException otherwise.
        fragment.startActivity(intent);
    }
}
