/*
 * Shows notifications in chat-comment cells. Each row reuses ChatAdapter's holder, putting a
 * formatted time where the username goes, the text where the message goes, and the icon or a
 * fallback in the avatar.
 */
package app.media.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.media.model.Notification;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.elriren.elriRen.R;

public class NotificationAdapter extends RecyclerView.Adapter {
    public List<Notification> notifications;
    /**
     * A 24-hour time followed by day/month/year, formatted in the device's default time zone.
     */
    public SimpleDateFormat dateFormat= new SimpleDateFormat("HH:mm:ss dd/MM/yyyy", Locale.forLanguageTag("es-ES"));
    public NotificationAdapter(List<Notification> notifications){
        this.notifications = notifications;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder must come from onCreateViewHolder below, which always builds a
        // ChatViewHolder.
        ChatAdapter.ChatViewHolder chatHolder = (ChatAdapter.ChatViewHolder) holder;
        Notification notification = notifications.get(position);

        // Date takes milliseconds since the epoch, so timestamps must be in milliseconds.
        chatHolder.username.setText(dateFormat.format(new Date(notification.getTimestamp())));
        chatHolder.message.setText(notification.getText());
        // A null icon uses the bundled drawable instead of a network load.
        if (notification.getIcon() != null) {
            RequestCreator requestBuilder = Picasso.get().load(notification.getIcon());
            requestBuilder.fit();
            requestBuilder.centerCrop();
            requestBuilder.into(chatHolder.avatar,null);
        }else
        {
            // Setting the image here also replaces an icon left over from a recycled row.
            chatHolder.avatar.setImageResource(R.drawable.ic_millennium);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_streaming_comment, parent, false);
        return new ChatAdapter.ChatViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }
}
