/*
 * Lists the comments of one media item loaded from the server, and can reopen a parent comment's
 * answers after a reload. onCreate reads the media from the arguments, registers with the EventBus
 * and creates the adapter. onCreateView wires the list, the scroll and reply listeners, and then
 * starts the first load. Tapping a parent comment stores its id in selectedCommentId, and when the
 * loadComments response arrives that comment is found again and expanded, either by fetching its
 * answers or by inserting the answers it already holds. An event with notification id 1 triggers
 * another reload, and onDestroy unregisters from the bus.
 */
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.media.api.ApiCallback;
import app.media.list.CommentAdapter;
import app.media.model.Comment;
import app.media.model.Event;
import app.media.model.Media;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

import net.elriren.elriRen.R;
import net.elriren.elriRen.activities.NewCommentActivity;

import org.greenrobot.eventbus.ThreadMode;

public class CommentsFragment extends RecyclerViewFragment {
    /**
     * Set from the MEDIA_DETAIL argument in onCreate; loadComments reads its id, so it must be
     * present before the first load.
     */
    public Media media;
    /**
     * Receives only the vertical scroll distance; the horizontal dx is dropped.
     */
    public CommentCallback scrollListener;
    public CommentAdapter commentAdapter;
    /**
     * -1 means that no comment is waiting to be expanded. Any other value is the id of the parent
     * comment to reopen after the next load, and it is reset to -1 once it has been handled or not
     * found.
     */
    public int selectedCommentId = -1;

    /**
     * Replaces the whole adapter list with the server response and then, if a parent comment was
     * selected, expands it again. Each call sends a new request, so a reload drops any expansion
     * shown before except the one remembered comment.
     */
    public final void loadComments() {
        String mediaID = media.getId();

        ApiCallback callback = new ApiCallback() {
            @Override
            public void onResult(Object obj) {
                ArrayList<Comment> theComments = (ArrayList<Comment>) obj;
                // The adapter's list is replaced as a whole, so only the full notifyDataSetChanged
                // matches the change; item-level notifications would not.
                commentAdapter.comments = theComments;
                commentAdapter.notifyDataSetChanged();

                if (selectedCommentId != -1) {
                    int index = -1;
                    // The index == -1 condition ends the loop at the first match. For ids [5, 9,
                    // 12] and selectedCommentId 9, the loop sets index to 1 and exits.
                    for (int i = 0; i < commentAdapter.comments.size() && index == -1; i++) {
                        if (commentAdapter.comments.get(i).getId() == selectedCommentId) {
                            index = i;
                        }
                    }
                    // The selected parent may be gone from the reloaded list.
                    if (index == -1) {
                        selectedCommentId = -1;
                        return;
                    }
                    Comment comment = commentAdapter.comments.get(index);
                    // A parent with no stored answers gets them from the server, and
                    // addSubComments inserts them at its position when they arrive. Otherwise its
                    // own answers are inserted right after it, at index + 1.
                    if (comment.getSubComments().isEmpty()) {
                        // Copied into a local so the lambda below can capture it; index is
                        // reassigned in the loop and so is not effectively final.
                        int position = index;
                        ElrirenApi.loadCommentAnswers(comment.getId(), comments -> commentAdapter.addSubComments(comment, position, comments));
                    } else {
                        commentAdapter.addComments(index + 1, comment.getSubComments());
                    }
                    // The comment is marked expanded and the selection is cleared right away, even
                    // when the fetched answers arrive later.
                    comment.setExpanded(true);
                    selectedCommentId = -1;
                }
            }
        };

        // Uses media read from the arguments in onCreate().
        ElrirenApi.fetch(ElrirenApi.baseUrl + "api/videos/comments/list?video=" + mediaID, new CommentsResponseHandler(callback));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), LinearLayout.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.divider);
        itemDecoration.setDrawable(drawable);

        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(commentAdapter);
        // Every scroll reports dy to scrollListener, so it must be set before the list scrolls.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollListener.onScroll(dy);
            }
        });
        // Called by the adapter with a Pair of a comment and a flag. A parent comment's id is
        // stored so the next reload reopens it. When the flag is true, the new-comment screen is
        // opened with the media id and the comment.
        commentAdapter.replyListener = new ApiCallback() {
            @Override
            public void onResult(Object obj) {
                Pair<Comment, Boolean> reply = (Pair<Comment, Boolean>) obj;
                if ((reply.first).isParent()) {
                    selectedCommentId = (reply.first).getId();
                }
                if (reply.second) {
                    Intent intent = new Intent(getContext(), NewCommentActivity.class);
                    intent.putExtra("ITEM_ID", media.getId());
                    intent.putExtra("COMMENT", reply.first);
                    startActivity(intent);
                }
            }
        };

        // Runs each time the view is created, so coming back to the fragment from the back stack
        // fetches the list again.
        loadComments();

        return view;
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate, so events stop reaching this fragment once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Public no-argument constructor, which the system needs to re-create the fragment; data goes
     * in through the arguments set by newInstance.
     */
    public CommentsFragment() {
    }

    /**
     * Stores the media under MEDIA_DETAIL, which onCreate reads back.
     */
    public static CommentsFragment newInstance(Media media) {
        Bundle args = new Bundle();
        args.putParcelable("MEDIA_DETAIL", media);
        CommentsFragment fragment = new CommentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once per fragment instance, matching the unregister in onDestroy.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            media = getArguments().getParcelable("MEDIA_DETAIL");
        }
        // onCreateView attaches commentAdapter, so it has to exist before the view is created.
        commentAdapter = new CommentAdapter(getContext());
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, whatever thread posted it. Only
     * notification id 1 reloads the list; other ids are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event<NewCommentActivity> event) {
        Log.d("MediaApp", "onMessageEvent");
        if (event.getNotificationID() == 1) {
            loadComments();
        }
    }

    /**
     * Implemented by whoever owns the fragment. It receives dy from every scroll of the list,
     * which is positive when the user scrolls toward the end of the list.
     */
    public interface CommentCallback {
        void onScroll(int dy);
    }
}
