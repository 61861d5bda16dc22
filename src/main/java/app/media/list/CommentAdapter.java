/*
 * Shows video comments and their replies in one flat list, with replies inserted as rows directly
 * after their parent and drawn indented without a reply button. Each row binds the author,
 * formatted date, text, avatar and an owner highlight. It also wires two click handlers, one for
 * expanding or collapsing replies and one for the reply button, and both report through
 * replyListener as a comment plus a flag. The comments list is null until the caller assigns it:
 * item count treats null as empty, but addComments needs it set. Expanded state and loaded replies
 * live on each Comment, so they survive rebinding.
 */
package app.media.list;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import app.media.ElrirenApi;
import app.media.api.ApiCallback;
import app.media.model.Comment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.elriren.elriRen.R;

public class CommentAdapter extends RecyclerView.Adapter {

    public ArrayList<Comment> comments;
    public Context context;
    public ApiCallback<Pair<Comment, Boolean>> replyListener;
    /**
     * 24-hour time first, then day-month-year, formatted in the device's default time zone.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy", Locale.forLanguageTag("es"));

    public CommentAdapter(Context context ) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Returning 0 for a null list lets the RecyclerView be attached before any comments
        // arrive.
        return comments != null ? comments.size() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_video_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        CommentViewHolder holder = (CommentViewHolder) viewHolder;
        Comment comment = comments.get(position);
        // getTimestamp is used as milliseconds since the epoch.
        Date date = new Date(comment.getTimestamp());

        holder.username.setText(comment.getUsername());
        holder.date.setText(dateFormat.format(date));
        holder.content.setText(comment.getContent());

        com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.get().load(ElrirenApi.getAvatarUrl(comment.getUserID()));
        request.fit();
        request.centerCrop();
        request.into(holder.avatar, null);

        // Both branches set both views, so a recycled row never keeps the indent or button state
        // of the comment it showed before.
        if (!comment.isParent()) {
            holder.indent.setVisibility(View.VISIBLE);
            holder.replyButton.setVisibility(View.GONE);
        } else {
            holder.indent.setVisibility(View.GONE);
            holder.replyButton.setVisibility(View.VISIBLE);
        }

        if (comment.isOwnerComment()) {
            holder.ownerCard.setCardBackgroundColor(context.getResources().getColor(R.color.owner_comment));
            // Owner comments get 9 px of horizontal and 1 px of vertical content padding inside
            // the coloured card, and other comments get none.
            holder.ownerCard.setContentPadding(9, 1, 9, 1);
        } else {
            holder.ownerCard.setCardBackgroundColor(context.getResources().getColor(R.color.transparent));
            holder.ownerCard.setContentPadding(0, 0, 0, 0);
        }

        // getQuantityText picks the plural form for getAnswers(), and String.format below puts the
        // count into it; both labels are built even though only one is shown.
        CharSequence seeText = context.getResources().getQuantityText(R.plurals.see_replies, comment.getAnswers());
        CharSequence hideText = context.getResources().getQuantityText(R.plurals.hide_replies, comment.getAnswers());

        String showString = String.format(seeText.toString(), comment.getAnswers());
        String hideString = String.format(hideText.toString(), comment.getAnswers());
        // With 0 answers the replies button is hidden entirely.
        holder.repliesButton.setVisibility(comment.getAnswers() != 0 ? View.VISIBLE : View.GONE);
        holder.repliesButton.setText(comment.isExpanded() ? hideString : showString);
        // The listener gets both labels so it can swap the text itself after toggling, without a
        // rebind.
        holder.repliesButton.setOnClickListener(new CommentRepliesClickListener(this, holder, comment, hideString, showString));
        holder.replyButton.setOnClickListener(new CommentReplyClickListener(this, comment));
    }

    /**
     * Marks every inserted comment as a reply, splices the list in at position and notifies only
     * that range. For example, 3 comments at position 4 become rows 4 to 6, and the former row 4
     * moves to 7. Position must lie between 0 and the current size, or addAll throws.
     */
    public void addComments(int position, List<Comment> comments) {
        for (Comment comment : comments) {
            comment.setParent(false);
        }
        this.comments.addAll(position, comments);
        int count = comments.size();
        notifyItemRangeInserted(position, count);
    }

    /**
     * Stores the replies on the parent first, then inserts whatever the parent returns from
     * getSubComments just below the parent's row.
     */
    public void addSubComments(Comment comment, int position, ArrayList<Comment> comments) {
        comment.setSubComments(comments);
        addComments(position + 1, comment.getSubComments());
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {

        public TextView username;
        public TextView date;
        public TextView content;
        public TextView repliesButton;
        public CircleImageView avatar;
        public View indent;
        public ImageButton replyButton;
        public CardView ownerCard;

        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);

            username = itemView.findViewById(R.id.tv_comment_user);
            date = itemView.findViewById(R.id.tv_comment_date);
            content = itemView.findViewById(R.id.tv_comment_message);
            repliesButton = itemView.findViewById(R.id.tv_btn_replies);
            avatar = itemView.findViewById(R.id.iv_comment_icon);
            indent = itemView.findViewById(R.id.view_comment_indent);
            replyButton = itemView.findViewById(R.id.btn_comment_reply);
            ownerCard = itemView.findViewById(R.id.cv_owner);
        }
    }
}
