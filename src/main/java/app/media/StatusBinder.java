package app.media;

import b.h.k.b_2;

import app.media.api.ApiCallback;

/**
 * Shows item.a_5 as the subtitle and stores item.b as selectedCategoryIndex. item.b must be a
 * non-null Integer.
 */
public class StatusBinder implements ApiCallback {

    public final UploadDataFragment owner;
    public final UploadDataFragment.CellViewHolder holder;

    public StatusBinder(UploadDataFragment fragment,UploadDataFragment.CellViewHolder itemHolder) {
        owner = fragment;
        holder = itemHolder;
    }

    @Override
    public void accept(Object obj) {
        b_2 item = (b_2)obj;
        holder.subtitleView.setText((CharSequence) item.a_5);
        owner.selectedCategoryIndex = (Integer) item.b;
    }
}
