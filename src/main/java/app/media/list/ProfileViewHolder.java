/*
 * Holds a profile row's thumbnail, view count, summary, author and progress bar, looked up once
 * from the inflated view so that binds can fill them directly.
 */
package app.media.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.elriren.elriRen.R;

public class ProfileViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public TextView views;
    public TextView summary;
    public TextView author;
    public ProgressBar progressBar;

    public ProfileViewHolder(View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.iv_profile_thumbnail);
        views = itemView.findViewById(R.id.tv_profile_views);
        summary = itemView.findViewById(R.id.tv_profile_summary);
        author = itemView.findViewById(R.id.tv_profile_author);
        // This looks up the same progress_video id that MediaPosterViewHolder uses, so both row
        // layouts give their progress bar the same id.
        progressBar=itemView.findViewById(R.id.progress_video);

    }
}
