package app.media.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import c.l.a.u;
import c.l.a.y;

import app.media.ElrirenApi;
import app.media.list.ProfileViewHolder;
import app.media.model.Media;
import app.media.model.MediaItem;
import app.media.model.Video2;

import e.b.a.a.b_2;
import e.b.a.a.d_2;

import net.elriren.elriRen.R;

public class RelatedVideosAdapter extends d_2 {

    public Video2 video;

    public ItemClickListener<MediaItem> listener;


    public RelatedVideosAdapter(Media media) {
        super(b_2.a().a(R.layout.vh_media_related).a());
        // Any Media that is not a Video2 throws ClassCastException here.
        this.video = (Video2) media;
    }

    @Override
    public int a() {
        // related must be non-null.
        return video.getRelated().size();
    }

    @Override
    public RecyclerView.ViewHolder c(View view) {
        return new ProfileViewHolder(view);
    }

    @Override
    public void a(RecyclerView.ViewHolder d, int position) {

        final ProfileViewHolder holder = (ProfileViewHolder) d;
        final MediaItem item = video.getRelated().get(position);

        holder.views.setText(item.getTitle());
        holder.author.setText(item.getAuthor());
        holder.summary.setText(item.getDescription());
        // The cast truncates, so 42.9 shows as 42.
        holder.progressBar.setProgress((int) item.getWatch_percent());
        // Drops the first character of the thumbnail path, e.g. "/img/a.jpg" becomes "img/a.jpg";
        // the thumbnail must be at least one character long.
        y load = u.a().a(ElrirenApi.baseUrl + item.getThumbnail().substring(1));
        load.d = true;
        load.b();
        load.a(holder.thumbnail, null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener must be set before a row is tapped.
                listener.onItemClick(item);
            }
        });

    }

}
