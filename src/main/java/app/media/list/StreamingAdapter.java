/*
 * Shows streams as cards with a cover image, title, author name and author avatar, and passes a
 * tapped MediaInfo to listener. The dark flag is fixed in the constructor and gives rows a black
 * background. items is assigned by the caller after construction and may still be null, which
 * shows as an empty list.
 */
package app.media.list;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import app.media.adapter.ItemClickListener;
import app.media.info.MediaInfo;

import java.util.ArrayList;

import net.elriren.elriRen.R;

public class StreamingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The flag only ever turns rows black. When it is false, the layout's own background stays as
     * it is.
     */
    public boolean dark = false;
    public ArrayList<MediaInfo> items;
    public ItemClickListener<MediaInfo> listener;

    public StreamingAdapter(boolean dark){
        this.dark = dark;
    }

    @Override
    public int getItemCount() {
        // A null items list counts as zero rows, so onBindViewHolder is never reached before items
        // is set.
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_streaming, parent, false);
        return new StreamingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StreamingViewHolder streamingHolder = (StreamingViewHolder) holder;
        MediaInfo item = items.get(position);
        // Every row of a dark adapter gets the same colour, so a recycled view never needs its
        // background reset.
        if(dark)
        holder.itemView.setBackgroundColor(Color.parseColor("#000000"));
        streamingHolder.title.setText(item.getTitle());
        streamingHolder.authorName.setText(item.getAuthor());

        // The cover and the avatar load as two separate Picasso requests. fit scales each image to
        // its view's measured size, and centerCrop fills the view.
        RequestCreator requestCreator = Picasso.get()
                .load(item.getMainImageURL());
        requestCreator.fit();
        requestCreator.centerCrop();
        requestCreator.into(streamingHolder.cover,null);
        RequestCreator requestIcon = Picasso.get().load(item.getUserImageURL());
        requestIcon.fit();
        requestIcon.centerCrop();
        requestIcon.into(streamingHolder.authorAvatar,null);

        streamingHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener has no null check here, so it must be assigned before any row is
                // tapped.
                listener.onItemClick(item);
            }
        });

    }

    public static class StreamingViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView cover;
        public TextView authorName;
        public CircleImageView authorAvatar;
        public StreamingViewHolder(View itemView) {
            super(itemView);
            cover= itemView.findViewById(R.id.iv_streaming_cover);
            authorAvatar= itemView.findViewById(R.id.iv_streaming_author);
            title = itemView.findViewById(R.id.tv_streaming_title);
            authorName= itemView.findViewById(R.id.tv_streaming_author);
        }
    }
}
