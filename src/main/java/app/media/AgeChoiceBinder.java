/*
 * Writes a chosen age option back into UploadDataFragment: the choice arrives as an ApiCallback
 * result and updates both the row's subtitle and the fragment's selection field.
 */
package app.media;

import androidx.core.util.Pair;

import app.media.api.ApiCallback;

/**
 * Shows item.first as the subtitle and stores item.second as selectedAgeIndex. item.second must
 * be a non-null Integer.
 */
public class AgeChoiceBinder implements ApiCallback {

    public final UploadDataFragment owner;
    public final UploadDataFragment.CellViewHolder holder;

    public AgeChoiceBinder(UploadDataFragment fragment, UploadDataFragment.CellViewHolder itemHolder) {
        owner = fragment;
        holder = itemHolder;
    }

    @Override
    public void onResult(Object obj) {
        // The raw Pair cast throws ClassCastException for any other result type.
        Pair item = (Pair)obj;
        holder.subtitleView.setText((CharSequence) item.first);
        owner.selectedAgeIndex = (Integer) item.second;
    }
}
