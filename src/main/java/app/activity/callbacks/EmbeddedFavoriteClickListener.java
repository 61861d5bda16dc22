/*
 * Toggles the favourite mark on the player activity's film when clicked, but only if the film has
 * been bought. The flag is flipped locally first and then sent to the server. The callback either
 * refreshes the activity's favourite state or flips the flag back. Media that has not been bought
 * gets a short toast instead.
 */
package app.activity.callbacks;

import android.view.View;
import android.widget.Toast;

import app.media.ElrirenApi;
import app.media.api.ApiCallback;
import app.media.model.Media;
import app.media.model.MediaItem;

import net.elriren.elriRen.R;
import net.elriren.elriRen.activities.EmbeddedPlayerActivity;

public class EmbeddedFavoriteClickListener implements View.OnClickListener {
    public final EmbeddedPlayerActivity activity;

    public EmbeddedFavoriteClickListener(EmbeddedPlayerActivity embeddedPlayerActivity) {
        this.activity = embeddedPlayerActivity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.film.isBought()) {
            Media media = this.activity.film;
            // Flipped before the request, so the film passed to setFavorite already carries the
            // new value; for example false becomes true here.
            media.setFav(!media.isFav());
            ElrirenApi.setFavorite(this.activity.film, new ApiCallback() {
                @Override
                public void onResult(Object result) {
                    // True means the server accepted it, and updateFavState then reflects the flag
                    // that was already changed.
                    if (((Boolean) result).booleanValue()) {
                        EmbeddedFavoriteClickListener.this.activity.updateFavState();
                        return;
                    }
                    // The request failed, so the local toggle is undone.
                    Media media = EmbeddedFavoriteClickListener.this.activity.film;
                    media.setFav(!media.isFav());
                }
            });
            return;
        }
        // VIDEO media gets the buy_video string and every other type gets buy_film.
        Toast.makeText(this.activity, this.activity.film.getType() == MediaItem.MediaType.VIDEO ? R.string.buy_video : R.string.buy_film, Toast.LENGTH_SHORT).show();
    }
}
