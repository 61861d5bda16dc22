/*
 * Lists upload networks with a name, video count, resolutions, fee and a favourite button, and
 * lets the user pick one with a radio button. Selection is stored both on each Listing and in the
 * adapter, which remembers the chosen network and its row so a new pick can unselect and redraw
 * the old one. selectListener and favoriteListener are optional and are skipped when null.
 */
package app.media.list;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media.api.ApiCallback;
import app.media.model.Listing;

import java.util.ArrayList;
import java.util.List;

import net.elriren.elriRen.R;

public class NetworkAdapter extends RecyclerView.Adapter {

    public List<Listing> items = new ArrayList<>();
    public Listing selectedNetwork;
    /**
     * NO_POSITION means nothing has been picked yet, so there is no old row to redraw.
     */
    public int selectedPosition = RecyclerView.NO_POSITION;
    public ApiCallback<Listing> selectListener;
    public ApiCallback<Listing> favoriteListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NetworkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_upload_networks, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        NetworkViewHolder holder = (NetworkViewHolder) viewHolder;
        Listing network = items.get(position);

        holder.name.setText(network.getName());
        holder.count.setText(holder.itemView.getContext().getString(R.string.upload_video_count, network.getVideosCount()));
        // Each resolution goes on its own line.
        holder.resolutions.setText(TextUtils.join("\n", network.getResolutions()));
        // The fee is shown as its value followed by a percent sign, so 5 becomes "5%".
        holder.fee.setText(network.getFee() + "%");

        holder.favoriteButton.setColorFilter(network.isFav() ? holder.itemView.getContext().getResources().getColor(R.color.colorAccent) : Color.WHITE);
        // The radio state comes from the Listing, not the holder, so recycled rows show the
        // correct state.
        holder.radioButton.setChecked(network.isSelected());

        // The listener is called before the flags change, so it sees the previous selected state.
        // With row 2 selected, tapping row 5 selects 5, clears 2, refreshes both and stores 5.
        // Tapping row 5 again only turns it off and refreshes that row.
        holder.itemView.setOnClickListener(v -> {
            if (selectListener != null) {
                selectListener.onResult(network);
            }

            network.setSelected(!network.isSelected());

            if (selectedNetwork != null && selectedNetwork != network) {
                selectedNetwork.setSelected(false);
            }
            selectedNetwork = network;

            if (selectedPosition != RecyclerView.NO_POSITION && selectedPosition != position) {
                notifyItemChanged(selectedPosition);
            }

            notifyItemRangeChanged(position, 1);
            selectedPosition = position;
        });

        holder.favoriteButton.setOnClickListener(v -> {
            if (favoriteListener != null) {
                favoriteListener.onResult(network);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class NetworkViewHolder extends RecyclerView.ViewHolder {
        public RadioButton radioButton;
        public ImageButton favoriteButton;
        public TextView name;
        public TextView count;
        public TextView resolutions;
        public TextView fee;

        public NetworkViewHolder(@NonNull View itemView) {
            super(itemView);

            radioButton = itemView.findViewById(R.id.rb_upload_network);
            favoriteButton = itemView.findViewById(R.id.ib_upload_network);

            name = itemView.findViewById(R.id.tv_network_name);
            count = itemView.findViewById(R.id.tv_network_count);
            resolutions = itemView.findViewById(R.id.tv_network_resolutions);
            fee = itemView.findViewById(R.id.tv_network_fee);
        }
    }
}
