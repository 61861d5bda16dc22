package app.media;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.h.e.a_2;
import b.r.c.g_2;
import b.r.c.h_2;

import app.activity.callbacks.MediaDetailSwipeListener;
import app.media.api.ApiCallback;
import app.media.list.CommentAdapter;
import app.media.model.Comment;
import app.media.model.Event;
import app.media.model.Media;

import j.a.a.c_2;
import j.a.a.m;

import java.io.Serializable;
import java.util.ArrayList;

import net.elriren.elriRen.R;
import net.elriren.elriRen.activities.NewCommentActivity;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Comments of one media item. selectedCommentId is -1 when no thread needs reopening after a
 * reload.
 */
public class CommentsFragment extends RecyclerViewFragment {
    public Media media;
    public CommentCallback scrollListener;
    public CommentAdapter commentAdapter;
    public int selectedCommentId = -1;

    /**
     * Replaces the whole list. If a parent comment was selected before a reply, its thread is
     * expanded again afterwards.
     */
    public final void loadComments() {
        String mediaID = media.getId();

        ApiCallback callback = new ApiCallback() {
            @Override
            public void accept(Object obj) {
                ArrayList<Comment> theComments = (ArrayList<Comment>) obj;
                commentAdapter.comments = theComments;
                commentAdapter.b_4.b();

                if (selectedCommentId != -1) {
                    int index = -1;
                    // Stops at the first comment whose id matches.
                    for (int i = 0; i < commentAdapter.comments.size() && index == -1; i++) {
                        if (commentAdapter.comments.get(i).getId() == selectedCommentId) {
                            index = i;
                        }
                    }
                    Comment comment = commentAdapter.comments.get(index);
                    // Cached answers are inserted right away. Otherwise they are fetched first and
                    // added under the same parent.
                    if (comment.getSubComments().isEmpty()) {
                        // The lambda needs an effectively final copy, because index is reassigned
                        // in the loop.
                        int position = index;
                        ElrirenApi.loadCommentAnswers(comment.getId(), comments -> commentAdapter.addSubComments(comment, position, comments));
                    } else {
                        // Answers go just below their parent: for a parent at 3 they start at 4.
                        commentAdapter.addComments(index + 1, comment.getSubComments());
                    }
                    comment.setExpanded(true);
                    // Cleared so each selection expands only once, not on every later reload.
                    selectedCommentId = -1;
                }
            }
        };

        // Uses media read from the arguments in b().
        ElrirenApi.fetch(ElrirenApi.baseUrl + "api/videos/comments/list?video=" + mediaID, new ItemsResponseHandler(callback));
    }

    @Override
    public View a(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        View v = super.a(inflater, container, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(t()));

        h_2 itemDecoration = new h_2(t(), LinearLayout.VERTICAL);
        Drawable drawable = a_2.c(t(), R.drawable.divider);
        itemDecoration.a(drawable);

        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setItemAnimator(new g_2());
        recyclerView.setAdapter(commentAdapter);
        // scrollListener is cast on every scroll, so whatever is assigned to it must be a
        // MediaDetailSwipeListener.
        recyclerView.addOnScrollListener(new RecyclerView.t() {
            @Override
            public void a(RecyclerView recyclerView, int dx, int dy) {
                ((MediaDetailSwipeListener) scrollListener).onCommentsScrolled(dy);
            }
        });
        // Choosing a parent records its id; for a child comment the id is left as it was. The
        // Boolean decides whether the reply screen opens.
        commentAdapter.replyListener = new ApiCallback() {
            @Override
            public void accept(Object obj) {
                Pair<Comment, Boolean> p = (Pair<Comment, Boolean>) obj;
                if ((p.first).isParent()) {
                    selectedCommentId = (p.first).getId();
                }
                if (p.second) {
                    Intent intent = new Intent(t(), NewCommentActivity.class);
                    intent.putExtra("ITEM_ID", selectedCommentId);
                    intent.putExtra("COMMENT", (Serializable) p.first);
                    a(intent);
                }
            }
        };

        // Runs on every view creation, after the adapter is attached.
        loadComments();

        return v;
    }

    @Override
    public void d0() {
        c_2.b().c(this);
        H = true;
    }

    public CommentsFragment() {
    }

    public static CommentsFragment newInstance(Media media) {
        Bundle args = new Bundle();
        args.putParcelable("MEDIA_DETAIL", media);
        CommentsFragment fragment = new CommentsFragment();
        fragment.k(args);
        return fragment;
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        c_2.b().b(this);
        if (r() != null) {
            media = (Media) r().getParcelable("MEDIA_DETAIL");
        }
        // a() attaches commentAdapter, so it has to exist before the view is created.
        commentAdapter = new CommentAdapter(t());
    }

    /**
     * Delivered on the main thread because the reload updates the adapter. ID 1 triggers a full
     * reload.
     */
    @m(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event<NewCommentActivity> event) {
        Log.d("MediaApp", "onMessageEvent");
        if (event.getNotificationID() == 1) {
            loadComments();
        }
    }

    public interface CommentCallback {
    }
}
