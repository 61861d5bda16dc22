package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for ChatKit's MessagesListAdapter (com.stfalcon:chatkit 0.3.x, not served). Item 0 is
 * the newest message. Messages whose user id equals senderId are outgoing (right, no avatar);
 * the others are incoming (left, avatar through the ImageLoader).
 */
public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessagesListAdapter.ViewHolder> {

    private static final int INCOMING = 0;
    private static final int OUTGOING = 1;

    private final String senderId;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    LinearLayoutManager layoutManager;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    /** Adds a new message as the newest one; scrolls to it when scroll is true. */
    public void addToStart(MESSAGE message, boolean scroll) {
        // The library also inserts a date header when the new message starts another day; this
        // stub adds only message rows, with no time text.
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && layoutManager != null) layoutManager.scrollToPosition(0);
    }

    /** Adds older messages after the present ones; reverse flips an oldest-first list. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> older = new ArrayList<>(messages);
        if (reverse) Collections.reverse(older);
        int start = items.size();
        items.addAll(older);
        notifyItemRangeInserted(start, older.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return senderId.equals(items.get(position).getUser().getId()) ? OUTGOING : INCOMING;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int size = Math.round(40 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(viewType == OUTGOING ? Gravity.END : Gravity.START);
        row.setPadding(size / 4, size / 8, size / 4, size / 8);
        ImageView avatar = new ImageView(context);
        if (viewType == INCOMING) row.addView(avatar, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setPadding(size / 4, 0, size / 4, 0);
        row.addView(text);
        return new ViewHolder(row, avatar, text);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MESSAGE message = items.get(position);
        holder.text.setText(message.getText());
        if (holder.getItemViewType() == INCOMING && imageLoader != null) {
            // This runs even for a null or empty url; the library then hides the avatar view and
            // skips the loader, as it also does when there is no loader.
            imageLoader.loadImage(holder.avatar, message.getUser().getAvatar(), null);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView text;

        ViewHolder(LinearLayout row, ImageView avatar, TextView text) {
            super(row);
            this.avatar = avatar;
            this.text = text;
        }
    }
}
