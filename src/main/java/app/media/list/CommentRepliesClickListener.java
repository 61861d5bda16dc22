/*
 * Toggles the replies under a parent comment. It first notifies the adapter's replyListener with
 * the comment and false. It then either removes the reply rows below the parent or inserts them,
 * fetching them from the API the first time and reusing the cached list on later expansions. The
 * expanded flag flips and the button label changes right away, even while a fetch is still
 * pending.
 */
package app.media.list;

import android.util.Pair;
import android.view.View;

import app.media.ElrirenApi;
import app.media.api.ApiCallback;
import app.media.model.Comment;

import java.util.ArrayList;

public class CommentRepliesClickListener implements View.OnClickListener {
        public final CommentAdapter adapter;
        public final CommentAdapter.CommentViewHolder holder;
        public final Comment comment;
        public final String hideText;
        public final String showText;

        public CommentRepliesClickListener(CommentAdapter adapter, CommentAdapter.CommentViewHolder holder, Comment comment, String hideText, String showText) {
            this.adapter = adapter;
            this.holder = holder;
            this.comment = comment;
            this.hideText = hideText;
            this.showText = showText;
        }

        @Override
        public void onClick(View v) {
            // Read at tap time, so it reflects inserts and removals made since the row was bound.
            final int position = holder.getBindingAdapterPosition();

            if (!comment.isParent()) {
                return;
            }
            // A tap while the first replies are still loading is ignored, as nothing was inserted yet.
            if (comment.isExpanded() && comment.getSubComments().isEmpty()) {
                return;
            }

            adapter.replyListener.onResult(new Pair<>(comment,false));

            // Collapsing removes getAnswers() rows at one index, and each removal shifts the next
            // reply up; a parent at row 2 with 3 answers loses rows 3, 4 and 5.
            if (comment.isExpanded()) {
                int pos = position + 1;
                int count = comment.getAnswers();
                for (int i = 0; i < count; i++) {
                    adapter.comments.remove(pos);
                }
                adapter.notifyItemRangeRemoved(pos, count);
            } else {
                if (comment.getSubComments().isEmpty()) {
                    // The callback uses the position read at tap time and inserts the replies
                    // right after that row when they arrive.
                    ElrirenApi.loadCommentAnswers(comment.getId(), new ApiCallback() {
                        @Override
                        public void onResult(Object result) {
                            ArrayList<Comment> comments = (ArrayList<Comment>) result;
                            comment.setSubComments(comments);
                            adapter.addComments(position + 1, comment.getSubComments());
                        }
                    });
                } else {
                    adapter.addComments(position + 1, comment.getSubComments());
                }
            }

            comment.setExpanded(!comment.isExpanded());
            holder.repliesButton.setText(comment.isExpanded() ? hideText : showText);
    }
}
