/*
 * Binds a list of MediaItem to one of three cell layouts, chosen per adapter rather than per item.
 * onCreateViewHolder inflates by layoutStyle, and onBindViewHolder casts the holder back the same
 * way and loads images with Picasso against ElrirenApi.baseUrl. Each tap is forwarded to
 * itemClickListener with the tapped MediaItem.
 */
package app.media.list;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.media.ElrirenApi;
import app.media.adapter.ItemClickListener;
import app.media.info.MediaInfo;
import app.media.model.MediaItem;

import java.util.List;

import net.elriren.elriRen.R;

public class MediaItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so changes to the list show only after the adapter is notified.
     */
    public List<MediaItem> items;
    public ItemClickListener<MediaInfo> itemClickListener;
    public LayoutStyle layoutStyle=LayoutStyle.POSTER;
    /**
     * When true, poster cells show the watch-progress bar. CARD cells ignore it.
     */
    public boolean showProgress = false;

    public enum LayoutStyle {

        POSTER, // vh_media_card_poster
        CARD, // vh_streaming
        CIRCLE // vh_story
    }


    public MediaItemAdapter(List<MediaItem> items){
        this.items=items;
    }

    public MediaItemAdapter(List<MediaItem> items, LayoutStyle layoutStyle){
        this.items=items;
        this.layoutStyle=layoutStyle;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemClickListener(ItemClickListener<MediaInfo> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // getItemViewType is not overridden, so every holder shares one view type. layoutStyle
        // must be set before holders are created, or onBindViewHolder casts a holder of the wrong
        // class.
        switch (layoutStyle){
            case CARD:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_streaming,  parent, false);
                return new StreamingAdapter.StreamingViewHolder(v);
            case CIRCLE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_story,  parent, false);
                return new MediaPosterViewHolder(v);
            case POSTER:
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_media_card_poster,  parent, false);
                return new MediaPosterViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaItem item= items.get(position);
        switch (layoutStyle){
            case CARD:
                StreamingAdapter.StreamingViewHolder streamingHolder = (StreamingAdapter.StreamingViewHolder) holder;
                // The tag stores the adapter position at bind time.
                holder.itemView.setTag(position);
                holder.itemView.setBackgroundColor(Color.parseColor("#000000"));
                // substring(1) drops the leading character, so a thumbnail of "/t/a.jpg" loads
                // baseUrl + "t/a.jpg". A null or empty thumbnail throws here.
                RequestCreator requestBuilder = Picasso.get().load(ElrirenApi.baseUrl + item.getThumbnail().substring(1));
                requestBuilder.fit();
                requestBuilder.centerInside();
                requestBuilder.into(streamingHolder.cover,null);
                // The avatar URL is built from the author id by ElrirenApi.getAvatarUrl.
                requestBuilder = Picasso.get().load(ElrirenApi.getAvatarUrl(item.getAuthorId()));
                requestBuilder.fit();
                requestBuilder.centerInside();
                requestBuilder.into(streamingHolder.authorAvatar,null);

                streamingHolder.title.setText(item.getTitle());
                streamingHolder.authorName.setText(item.getAuthor());
                break;
            case CIRCLE:
            case POSTER:
            default:
                // CIRCLE cells share this branch, so the vh_story layout must provide the same
                // thumbnail and progress views.
                MediaPosterViewHolder posterHolder = (MediaPosterViewHolder) holder;
                holder.itemView.setTag(position);
                // The poster is used when it is non-empty. Otherwise the thumbnail is used, and it
                // must then be non-empty.
                if(item.getPoster()!=null && item.getPoster().length()>0)
                {
                    requestBuilder=     Picasso.get().load(ElrirenApi.baseUrl + item.getPoster().substring(1));
                    requestBuilder.fit();
                }else{
                    requestBuilder= Picasso.get().load(ElrirenApi.baseUrl + item.getThumbnail().substring(1));
                    requestBuilder.fit();
                }
                // Applied to whichever request was built above.
                requestBuilder.centerInside();
                requestBuilder.into(posterHolder.thumbnail,null);
                posterHolder.progressBar.setVisibility(showProgress?View.VISIBLE:View.GONE);
                // The int cast drops the fraction, so 42.9 shows as 42 on the bar.
                posterHolder.progressBar.setProgress((int)item.getWatch_percent());
                break;
        }

        // A new listener is set on every bind, capturing the item at this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener set later still applies. It must
                // be set before the first tap.
                itemClickListener.onItemClick(item);
            }
        });
    }
}
