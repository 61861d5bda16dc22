/*
 * Shows sponsored media as image-only rows and passes a tapped item to itemClickListener. Each
 * image URL is baseUrl joined with the item's background path. Each row view is tagged with its
 * position.
 */
package app.media.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.media.ElrirenApi;
import app.media.adapter.ItemClickListener;
import app.media.info.MediaInfo;
import app.media.model.MediaItem;

import java.util.List;

import net.elriren.elriRen.R;

public class SponsoredAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<MediaItem> items;
    public ItemClickListener<MediaInfo> itemClickListener;

    public SponsoredAdapter(List<MediaItem> items){
        this.items=items;

    }

    @Override
    public int getItemCount() {
        return items.size();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_media_sponsored, parent, false);
        return new SponsoredViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaItem item= items.get(position);
        SponsoredViewHolder sponsoredHolder= (SponsoredViewHolder) holder;
        // The tag is written again on every bind, because recycled views move between positions.
        sponsoredHolder.itemView.setTag(position);

        // substring(1) drops the first character of the background path before the join. For
        // example, "/img/a.png" gives baseUrl + "img/a.png".
        RequestCreator requestBuilder = Picasso.get().load(ElrirenApi.baseUrl + item.getBackground().substring(1));
        requestBuilder.fit();
        requestBuilder.centerInside();
        requestBuilder.into(sponsoredHolder.image, null);


        // itemClickListener is called without a null check, so it must be set before any row can
        // be tapped.
        holder.itemView.setOnClickListener(view -> {
            itemClickListener.onItemClick(item);
        });
    }

    /**
     * This is an inner class, not a static one, so each holder keeps a reference to its enclosing
     * adapter.
     */
    public class SponsoredViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public SponsoredViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_sponsored);
        }
    }
}
