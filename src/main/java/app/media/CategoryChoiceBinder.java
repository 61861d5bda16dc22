/*
 * Writes a chosen category option back into UploadDataFragment: the ApiCallback result updates the
 * row's subtitle through the held CellViewHolder and the fragment's shared selection field.
 */
package app.media;

import androidx.core.util.Pair;

import app.media.api.ApiCallback;

/**
 * Shows item.first as the subtitle and stores item.second as selectedCategoryIndex. item.second
 * must be a non-null Integer.
 */
public class CategoryChoiceBinder implements ApiCallback {

    public final UploadDataFragment owner;
    public final UploadDataFragment.CellViewHolder holder;

    public CategoryChoiceBinder(UploadDataFragment fragment,UploadDataFragment.CellViewHolder itemHolder) {
        owner = fragment;
        holder = itemHolder;
    }

    @Override
    public void onResult(Object obj) {
        Pair item = (Pair)obj;
        // item.first must be a CharSequence or null, or this cast throws ClassCastException.
        holder.subtitleView.setText((CharSequence) item.first);
        owner.selectedCategoryIndex = (Integer) item.second;
    }
}
