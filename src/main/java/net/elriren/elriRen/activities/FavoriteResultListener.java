/*
 * Handles the server's reply to a favorite change: on success it repaints the favorite icon from
 * the new flag, and on failure it undoes the flip that FavoriteClickListener made before sending.
 */
package net.elriren.elriRen.activities;

import app.media.api.ApiCallback;

public class FavoriteResultListener implements ApiCallback {
    public final FavoriteClickListener clickListener;

    public FavoriteResultListener(FavoriteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResult(Object result) {
        // The result is cast to Boolean, so any other result type throws ClassCastException, and a
        // null result throws on unboxing.
        boolean success = (Boolean) result;
        if (success) {
            SeriesActivity.updateFavIconFor(clickListener.activity, clickListener.button);
        } else {
            // The icon is left alone here because it was never repainted for the failed change.
            clickListener.activity.series.setFav(!clickListener.activity.series.isFav());
        }
    }
}
