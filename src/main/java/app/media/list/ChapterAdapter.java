/*
 * Binds season chapters to rows that show a title, a duration string, a watch-progress bar and a
 * thumbnail loaded with Picasso. Taps go through a ChapterClickListener that holds this adapter
 * and the chapter. That listener reads the adapter's listener field only when the tap happens, so
 * it may be assigned after rows are bound but must be set before any tap. The chapter list is the
 * caller's own object, so changes to it need a matching notify call.
 */
package app.media.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media.ElrirenApi;
import app.media.api.ApiCallback;
import app.media.model.Season.SeasonChapter;

import java.util.ArrayList;

import net.elriren.elriRen.R;

public class ChapterAdapter extends RecyclerView.Adapter {

    public ArrayList<SeasonChapter> chapters;
    public ApiCallback<SeasonChapter> listener;

    public ChapterAdapter(ArrayList<SeasonChapter> chapters) {
        this.chapters = chapters;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChapterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_chapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        ChapterViewHolder holder = (ChapterViewHolder) viewHolder;
        SeasonChapter chapter = chapters.get(position);

        holder.title.setText(chapter.getTitle());
        holder.duration.setText(chapter.getDurationStr());
        // getProgress is passed straight to the bar, so it is read on the bar's scale, whose
        // maximum comes from the layout or defaults to 100.
        holder.progress.setProgress(chapter.getProgress());

        // The first character of the thumbnail path is dropped before it is appended to baseUrl.
        // An empty path throws. This request calls centerInside() rather than centerCrop().
        com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.get().load(ElrirenApi.baseUrl + chapter.getThumbnail().substring(1));
        // fit() waits until the ImageView has been measured and resizes the image to its bounds,
        // so the whole thumbnail stays visible inside them.
        request.fit();
        request.centerInside();
        // With a null callback, load failures are not reported back here.
        request.into(holder.thumbnail, null);

        // A new listener object is made on every bind, so a recycled row always points at the
        // chapter it currently shows.
        holder.itemView.setOnClickListener(new ChapterClickListener(this, chapter));
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    static public class ChapterViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView duration;
        public ImageView thumbnail;
        public ProgressBar progress;

        public ChapterViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tv_chapter_name);
            duration = itemView.findViewById(R.id.tv_chapter_duration);
            thumbnail = itemView.findViewById(R.id.iv_chapter);
            progress = itemView.findViewById(R.id.progress_video);
        }
    }
}
