/*
 * Lists conversations as rows that show the other user's avatar, name, last message and its time,
 * and reports a tapped conversation to listener. messages starts empty and is read on every count
 * and bind, so callers fill it and then notify the adapter.
 */
package app.media.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import app.media.ElrirenApi;
import app.media.api.ApiCallback;
import app.media.model.Conversation;

import java.util.ArrayList;
import java.util.Date;

import net.elriren.elriRen.R;

public class MessageAdapter extends RecyclerView.Adapter {
    public ArrayList<Conversation> messages=new ArrayList<>();

    public ApiCallback<Conversation> listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageViewHolder messageHolder = (MessageViewHolder) holder;
        Conversation item= messages.get(position);
        // ElrirenApi builds the avatar URL from the user id; the URL is not taken from the
        // conversation. centerCrop fills the circular view and crops whatever spills over.
        RequestCreator requestBuilder = Picasso.get().load(ElrirenApi.getAvatarUrl(item.getUser_id()));
        requestBuilder.fit();
        requestBuilder.centerCrop();
        requestBuilder.into(messageHolder.icon,null);
        messageHolder.user.setText(item.getUser_name());
        // The timestamp is read as milliseconds since the epoch. Date.toString prints it in the
        // device's default time zone.
        messageHolder.date.setText(new Date(item.getLast_msg_time()).toString());
        messageHolder.message.setText(item.getLast_msg());

        // The lambda captures the Conversation itself, not its position. It skips the call when no
        // listener is set.
        messageHolder.itemView.setOnClickListener(v ->{
            if (listener!=null) listener.onResult(item);
        });
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_message_entry, parent, false);
        return new MessageViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView icon;
        public TextView user;
        public TextView date;
        public TextView message;

        public MessageViewHolder(View itemView) {
            super(itemView);
            icon= itemView.findViewById(R.id.iv_message_icon);
            user= itemView.findViewById(R.id.tv_message_user);
            date= itemView.findViewById(R.id.tv_message_date);
            message= itemView.findViewById(R.id.tv_message_message);
        }
    }
}
