/*
 * Writes a chosen price option back into UploadDataFragment and toggles a related TextInputLayout.
 * The three targets are fixed at construction and are updated together each time a choice arrives.
 */
package app.media;

import android.view.View;

import androidx.core.util.Pair;

import com.google.android.material.textfield.TextInputLayout;

import app.media.api.ApiCallback;

/**
 * Shows item.first as the subtitle and stores item.second as selectedPriceIndex. The input
 * layout is visible only when that index is 0 and hidden for any other value.
 */
public class PriceChoiceBinder implements ApiCallback {

    public final UploadDataFragment owner;
    public final UploadDataFragment.CellViewHolder holder;
    public final TextInputLayout layout;

    public PriceChoiceBinder(UploadDataFragment fragment, UploadDataFragment.CellViewHolder itemHolder,
                               TextInputLayout inputLayout) {
        owner = fragment;
        holder = itemHolder;
        layout = inputLayout;
    }

    @Override
    public void onResult(Object obj) {
        Pair item = (Pair)obj;
        holder.subtitleView.setText((CharSequence) item.first);
        // Unboxing cast, so item.second must be a non-null Integer.
        owner.selectedPriceIndex = (Integer) item.second;
        // For example, an index of 0 shows the layout, while 2 sets it to GONE so it takes no
        // space.
        layout.setVisibility(owner.selectedPriceIndex == 0 ? View.VISIBLE : View.GONE);
    }
}
