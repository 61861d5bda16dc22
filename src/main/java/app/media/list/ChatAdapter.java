/*
 * Renders live-stream chat messages: the sender's name with a coloured tag for streamers, the text
 * and style returned by MessageParser.parse, a 24-hour time and an avatar loaded with Picasso. The
 * messages list starts empty and is filled by the caller, who must notify the adapter of
 * insertions. Rows fade in the first time a position beyond the highest one already animated is
 * bound. The fade is cleared when a row leaves the window, so recycled views do not keep a running
 * animation.
 */
package app.media.list;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import app.media.ElrirenApi;
import app.media.model.Stream.ChatMessage;
import app.media.parser.MessageParser;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.elriren.elriRen.R;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<ChatMessage> messages = new ArrayList<>();
    /**
     * Highest position that has already played the fade-in; starting at -1 lets position 0 animate
     * on its first bind.
     */
    public int lastAnimatedPosition = -1;
    /**
     * Formats in the device's default time zone; SimpleDateFormat is not thread-safe, so it is
     * only meant for use from the binding thread.
     */
    public DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.forLanguageTag("es-ES"));

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_streaming_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        ChatViewHolder holder = (ChatViewHolder) viewHolder;

        ChatMessage message = messages.get(position);
        // getTimestamp is treated as milliseconds since the epoch; for example, 3723000 formats as
        // 01:02:03 when the default zone is UTC.
        Timestamp timestamp = new Timestamp(message.getTimestamp());

        Date date = new Date(timestamp.getTime());

        // getRole() must not be null here, because equals is called on it.
        if (message.getRole().equals("streamer")) {
            // For a username "abc" the text becomes "abc [Streamer]", 14 characters, so the span
            // runs from index 3 to 14.
            String name = message.getUsername() + " [Streamer]";
            Spannable spannable = new SpannableString(name);

            // colour only the trailing " [Streamer]" tag (11 characters)
            spannable.setSpan(new ForegroundColorSpan(Color.MAGENTA),
                    name.length() - 11,
                    name.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.username.setText(spannable, TextView.BufferType.SPANNABLE);
        } else {
            holder.username.setText(message.getUsername());
        }

        MessageParser.Result result = MessageParser.parse(message.getMessage());

        // The branches are exclusive, so one result sets either a typeface style or a paint flag,
        // never both. The last branch handles any other non-DEFAULT style by going back to normal
        // weight and clearing the paint flags.
        if (result.style != MessageParser.Style.DEFAULT) {
            if (result.style == MessageParser.Style.BOLD) {
                holder.message.setTypeface(holder.message.getTypeface(), Typeface.BOLD);
            } else if (result.style == MessageParser.Style.ITALIC) {
                holder.message.setTypeface(holder.message.getTypeface(), Typeface.ITALIC);
            } else if (result.style == MessageParser.Style.UNDERLINED) {
                // The flag is OR-ed into the existing paint flags, so flags already set on the
                // view are kept.
                holder.message.setPaintFlags(holder.message.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else if (result.style == MessageParser.Style.STRIKEDTHROUGH) {
                holder.message.setPaintFlags(holder.message.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.message.setTypeface(Typeface.create(holder.message.getTypeface(), Typeface.NORMAL));
                // Zero clears every paint flag, including underline and strikethrough left by an
                // earlier bind of this holder.
                holder.message.setPaintFlags(0);
            }
        }

        holder.message.setText(result.text);
        holder.time.setText(timeFormat.format(date));


        // fit() with centerCrop fills the circular avatar view and crops whatever overflows it.
        com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.get().load(ElrirenApi.getAvatarUrl(message.getUserID()));
        request.fit();
        request.centerCrop();
        request.into(holder.avatar, null);

        // A row at or below the highest position already animated, such as one reached by
        // scrolling back, is shown without the fade.
        if (position > lastAnimatedPosition) {
            View view = viewHolder.itemView;
            Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
            view.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Clearing here stops a fade that is still running when the row scrolls away, so the view
        // is not reused mid-animation.
        holder.itemView.clearAnimation();
    }

    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatar;
        public TextView username;
        public TextView message;
        public TextView time;

        public ChatViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_streaming_comment_icon);
            username = itemView.findViewById(R.id.tv_streaming_comment_user);
            message = itemView.findViewById(R.id.tv_streaming_comment_message);
            time = itemView.findViewById(R.id.tv_streaming_comment_date);
        }
    }
}
