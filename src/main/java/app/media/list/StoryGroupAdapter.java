/*
 * Shows one circular avatar per story group, where each group is a key in an ordered map of
 * videos, and on a tap hands the listener a playlist that starts at that group. The constructor
 * copies the keys once, in the map's insertion order, so a row position maps to a key, and it
 * builds a single Playlist from the whole map. Neither copy follows later changes to the map,
 * while getItemCount reads the map's size each time.
 */
package app.media.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import app.media.ElrirenApi;
import app.media.api.ApiCallback;
import app.media.model.Playlist;
import app.media.model.Video;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.elriren.elriRen.R;

public class StoryGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public LinkedHashMap<String, ArrayList<Video>> storyMap;
    public ApiCallback<Playlist> listener;
    public ArrayList<String> keys;
    public Playlist playlist;

    public StoryGroupAdapter(LinkedHashMap<String, ArrayList<Video>> storyMap, ApiCallback<Playlist> listener) {
        this.storyMap = storyMap;
        this.listener = listener;
        keys = new ArrayList<>();
        keys.addAll(storyMap.keySet());
        playlist = new Playlist(storyMap);
    }

    @Override
    public int getItemCount() {
        return storyMap.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StoryViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_story, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        StoryViewHolder holder = (StoryViewHolder) viewHolder;

        String key = keys.get(position);
        ArrayList<Video> items = storyMap.get(key);

        // The avatar comes from the first video's user, so every group needs at least one video or
        // get(0) throws.
        com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.get().load(ElrirenApi.getAvatarUrl(items.get(0).getUserID()));
        request.fit();
        request.centerCrop();
        request.into(holder.avatar, null);

        holder.itemView.setOnClickListener(v -> {
            // The sub playlist runs from this row's position up to the story count, both taken
            // from the playlist built in the constructor.
            listener.onResult(playlist.subPlayList(position, playlist.getStories().size()));
        });
    }

    static public class StoryViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView avatar;

        public StoryViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_main);
        }
    }
}
