/*
 * Holds a poster row's thumbnail and progress bar, looked up once from the inflated view so that
 * later binds can reuse them without searching again.
 */
package app.media.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import net.elriren.elriRen.R;

public class MediaPosterViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public ProgressBar progressBar;

    public MediaPosterViewHolder(View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.iv_main);
        progressBar= itemView.findViewById(R.id.progress_video);
    }
}
