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

public class StreamCommentAdapter extends RecyclerView.Adapter {
    public List<Notification> messages;
    public SimpleDateFormat dateFormat= new SimpleDateFormat("HH:mm:ss dd/MM/yyyy", Locale.forLanguageTag("es-ES"));
    public StreamCommentAdapter(List<Notification> messages){
        this.messages = messages;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatAdapter.ChatViewHolder chatHolder = (ChatAdapter.ChatViewHolder) holder;
        Notification msg = messages.get(position);

        chatHolder.username.setText(dateFormat.format(new Date(msg.getTimestamp())));
        chatHolder.message.setText(msg.getText());
        if (msg.getIcon() != null) {
            RequestCreator requestBuilder = Picasso.get().load(msg.getIcon());
            requestBuilder.fit();
            requestBuilder.centerCrop();
            requestBuilder.into(chatHolder.avatar,null);
        }else
        {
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
        return messages.size();
    }
}
