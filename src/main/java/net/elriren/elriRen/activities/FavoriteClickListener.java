/*
 * Handles taps on the series favorite button: if the series is bought, it flips the local favorite
 * flag right away and sends it to the server through ElrirenApi.setFavorite; if not, it shows a
 * buy_series toast. The FavoriteResultListener it creates receives the server's answer.
 */
package net.elriren.elriRen.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import app.media.ElrirenApi;

import net.elriren.elriRen.R;

public class FavoriteClickListener implements View.OnClickListener {
    public final SeriesActivity activity;
    public final ImageButton button;

    public FavoriteClickListener(SeriesActivity activity, ImageButton button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        if (activity.series.isBought()) {
            // The flag is flipped before the request is sent, so setFavorite carries the new
            // value; if the server fails, FavoriteResultListener flips it back.
            activity.series.setFav(!activity.series.isFav());
            ElrirenApi.setFavorite(activity.series, new FavoriteResultListener(this));
        } else {
            Toast.makeText(activity, R.string.buy_series, Toast.LENGTH_SHORT).show();
        }
    }
}
