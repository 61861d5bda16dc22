/*
 * Reports a tap on a comment's reply button through the adapter's replyListener, with true as the
 * flag so it can be told apart from the replies toggle, which sends false.
 */
package app.media.list;

import android.util.Pair;
import android.view.View;

import app.media.model.Comment;

public class CommentReplyClickListener implements View.OnClickListener {
        public final CommentAdapter adapter;
        public final Comment comment;

        public CommentReplyClickListener(CommentAdapter adapter, Comment comment) {
            this.adapter = adapter;
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            adapter.replyListener.onResult(new Pair<>(comment,true));
    }
}
