/*
 * Shows the user's conversations in a RecyclerView and opens a chat or the friends screen on tap.
 * The views and MessageAdapter are built once in onCreateView. Each onResume then fetches the
 * message index, and its callback expects a Pair whose first list replaces the adapter's
 * conversations and whose second replaces the friends field. The floating button hands that
 * friends list to FriendsActivity, so it carries whatever the latest completed load delivered, or
 * an empty list before any load finishes.
 */
package app.media;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DividerItemDecoration;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.media.api.ApiCallback;
import app.media.list.MessageAdapter;
import app.media.model.Conversation;
import app.media.model.User;

import java.util.ArrayList;

import net.elriren.elriRen.R;
import net.elriren.elriRen.activities.ChatActivity;
import net.elriren.elriRen.activities.FriendsActivity;

/**
 * Chat list screen. The conversations and friends are reloaded on every onResume.
 */
public class ChatListFragment extends Fragment {

    /**
     * Created in onCreateView and reached again from the onResume callback, which swaps in new
     * conversations and notifies it.
     */
    public MessageAdapter chatAdapter;
    public RecyclerView chatList;

    /**
     * Starts empty and is replaced, not merged, by each completed index load.
     */
    public ArrayList<User> friends = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout

        View layoutView = inflater.inflate(R.layout.fragment_chat, container, false);
        FloatingActionButton fabAdd = layoutView.findViewById(R.id.fab_chat);

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FriendsActivity.class);
                // The field is read when the button is clicked, not when the listener is made, so
                // the most recent loaded friends are sent under EXTRA_FRIENDS.
                intent.putExtra("EXTRA_FRIENDS", friends);
                startActivity(intent, null);

            }
        });

        chatList = layoutView.findViewById(R.id.rv_chat);

        DividerItemDecoration separatorDecoration = new DividerItemDecoration(getContext(),
                LinearLayoutManager.VERTICAL);

        // Set divider for separator decorator
        separatorDecoration.setDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.divider));
        chatAdapter = new MessageAdapter();
        // Items reaching this listener are cast to Conversation and sent to ChatActivity under
        // MESSAGE_ENTRY; any other item type would throw ClassCastException.
        chatAdapter.listener = new ApiCallback() {
            @Override
            public void onResult(Object item) {
                Conversation conversation = (Conversation) item;
                Intent intent = new Intent(getContext(), ChatActivity.class);
                intent.putExtra("MESSAGE_ENTRY", conversation);
                startActivity(intent, null);
            }
        };
        chatList.setLayoutManager(new LinearLayoutManager(getContext()));
        chatList.addItemDecoration(separatorDecoration);
        chatList.setAdapter(chatAdapter);

        return layoutView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Show the loaded chats and remember the friends list
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onResult(Object item) {
                Pair<ArrayList<Conversation>, ArrayList<User>> data = (Pair<ArrayList<Conversation>, ArrayList<User>>) item;

                // Update chat and friends
                MessageAdapter adapter = getChatAdapter(ChatListFragment.this);
                // The reply's list replaces the adapter's list wholesale, and notifyDataSetChanged
                // redraws every row since no finer change is known.
                adapter.messages = data.first;
                adapter.notifyDataSetChanged();
                ChatListFragment.this.friends = data.second;
                getChatAdapter(ChatListFragment.this)
                        .notifyDataSetChanged();

                // An empty conversation list hides the RecyclerView with INVISIBLE, which keeps
                // its layout space; a later non-empty load shows it again.
                chatList.setVisibility(data.first.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            }
        };

        // Load the message index
        String url = ElrirenApi.baseUrl + "api/messages/index";

        // Runs on every onResume, so each call starts a fresh load that overwrites the previous
        // result.
        ElrirenApi.fetch(url, new IndexFriendsResponseHandler(callback));
    }

    /**
     * Static accessor the anonymous callback uses to reach the adapter of the enclosing fragment.
     */
    public static MessageAdapter getChatAdapter(ChatListFragment frag) {
        return frag.chatAdapter;
    }
}
