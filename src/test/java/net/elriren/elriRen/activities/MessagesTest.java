/*
 * Covers messaging between alice (id 1) and bob (id 2): the chat tab of BottomActivity, finding a
 * friend in FriendsActivity, and ChatActivity exchanging messages through the test server.
 * Session.init must set the local user before a ChatActivity or the main screen that lists chats
 * is built, after logging in through ServerTestBase. The helpers at the end do all the waiting on
 * what lists show. rows gives a list's children sorted by position after one frame, and awaitRows
 * retries until their texts match the expected ones exactly and in order.
 */
package net.elriren.elriRen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.messages.MessageInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.Year;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.media.ChatListFragment;
import app.media.model.Conversation;
import app.media.model.Session;
import app.media.model.User;
import net.elriren.elriRen.R;
import net.elriren.elriRen.ServerTestBase;

/** Messages: the chat tab, finding a person, the chat. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends ServerTestBase {

    /** bob's chat tab lists alice's message with its date and avatar; a tap opens the chat; a resume reloads the tab. */
    @Test
    public void chatTabListsConversationsAndReloadsOnResume() {
        login("alice", "alice-secret");
        // openChat sets the local user through Session.init; the other side is given only by id
        // and name.
        ActivityController<ChatActivity> alice = openChat(new User(1, "alice"), 2, "bob");
        send(alice.get(), "hola *amigo*");
        awaitShown(alice.get(), "hola *amigo*");
        // alice's chat is torn down so that only bob's screens are alive for the rest of the test.
        alice.pause().stop().destroy();

        login("bob", "bob-secret");
        Session.init(new User(2, "bob"));
        ActivityController<BottomActivity> main = Robolectric.buildActivity(BottomActivity.class).setup();
        RecyclerView chats = openChatTab(main.get()).chatList;
        View row = awaitRows(chats, R.id.tv_message_message, "hola *amigo*").get(0);
        assertEquals("alice", ((TextView) row.findViewById(R.id.tv_message_user)).getText().toString());
        // Only the suffix is checked: a space followed by the current year.
        assertTrue(((TextView) row.findViewById(R.id.tv_message_date)).getText().toString().endsWith(" " + Year.now()));
        // The avatar arrives later; each attempt draws a frame through rows before reading the
        // drawable.
        await(() -> { rows(chats); return ((ImageView) row.findViewById(R.id.iv_message_icon)).getDrawable(); });

        row.performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is paused while the chat is on top, so the later resume is what makes
        // the tab reload.
        main.pause();
        ActivityController<ChatActivity> bob = Robolectric.buildActivity(ChatActivity.class, open).setup();
        assertEquals("alice", bob.get().getSupportActionBar().getTitle());
        awaitShown(bob.get(), "hola *amigo*");
        send(bob.get(), "adiós");
        awaitShown(bob.get(), "hola *amigo*", "adiós");
        bob.pause().stop().destroy();
        main.resume();
        // After the resume the row shows the conversation's latest message instead of the first
        // one.
        awaitRows(chats, R.id.tv_message_message, "adiós");
    }

    /** The chat tab's button lists alice's friends; a search asks the server, clearing it filters the friends again; a tap opens a chat. */
    @Test
    public void findAPersonAndOpenAChat() {
        login("alice", "alice-secret");
        BottomActivity main = Robolectric.buildActivity(BottomActivity.class).setup().get();
        ChatListFragment tab = openChatTab(main);
        // the index has come: no conversations yet, so the list is hidden
        await(() -> tab.chatList.getVisibility() == View.INVISIBLE ? true : null);
        tab.getView().findViewById(R.id.fab_chat).performClick();
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = friends.findViewById(R.id.rv_search);
        awaitRows(list, R.id.tv_friends, "bob");

        Toolbar toolbar = friends.findViewById(R.id.toolbar_main);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // A non-empty query is answered by the server and lists alice; an empty query goes back to
        // the friends list with only bob.
        search.setQuery("ali", false);
        awaitRows(list, R.id.tv_friends, "alice");
        search.setQuery("", false);
        awaitRows(list, R.id.tv_friends, "bob").get(0).performClick();

        Intent chat = shadowOf(friends).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with a Conversation under MESSAGE_ENTRY, the same key openChat uses.
        Conversation with = (Conversation) chat.getSerializableExtra("MESSAGE_ENTRY");
        assertEquals(2, with.getUser_id());
        assertEquals("bob", with.getUser_name());
    }

    /** alice writes to bob; bob reads it in the history and answers; both screens show both in order. */
    @Test
    public void twoUsersChatAndSeeBothMessagesInOrder() {
        login("alice", "alice-secret");
        ActivityController<ChatActivity> alice = openChat(new User(1, "alice"), 2, "bob");
        send(alice.get(), "hola *amigo*");
        // the server's echo is what shows the sender's own message
        awaitShown(alice.get(), "hola *amigo*");

        login("bob", "bob-secret");
        ActivityController<ChatActivity> bob = openChat(new User(2, "bob"), 1, "alice");
        awaitShown(bob.get(), "hola *amigo*");
        // :ic_millennium: names a drawable of the app and becomes an image; :wave: names none
        send(bob.get(), "bien :ic_millennium: :wave:");
        awaitShown(bob.get(), "hola *amigo*", "bien \uFFFC :wave:");
        List<TextView> rows = awaitShown(alice.get(), "hola *amigo*", "bien \uFFFC :wave:");
        assertEquals(1, ((Spanned) rows.get(1).getText()).getSpans(0, rows.get(1).length(), ImageSpan.class).length);
        alice.pause().stop().destroy();
        bob.pause().stop().destroy();
    }

    static ChatListFragment openChatTab(BottomActivity main) {
        main.findViewById(R.id.navigation_chat).performClick();
        // The fragment is looked up by the navigation item's id written as a string, the tag under
        // which the tab is added.
        return await(() -> (ChatListFragment) main.getSupportFragmentManager().findFragmentByTag("" + R.id.navigation_chat));
    }

    static ActivityController<ChatActivity> openChat(User me, int otherId, String otherName) {
        Session.init(me);
        Conversation with = new Conversation();
        with.setUser_id(otherId);
        with.setUser_name(otherName);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("MESSAGE_ENTRY", with);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    /** Types the text into the chat's input and taps send. */
    static void send(ChatActivity chat, String text) {
        MessageInput input = chat.findViewById(R.id.input);
        ((EditText) input.getChildAt(0)).setText(text);
        input.getChildAt(1).performClick();
    }

    /** Waits until the chat shows exactly these texts, top to bottom; gives their views. */
    static List<TextView> awaitShown(ChatActivity chat, String... texts) {
        List<TextView> shown = new ArrayList<>();
        for (View row : awaitRows(chat.findViewById(R.id.messagesList), 0, texts)) {
            // The message text is taken from the last child of each row.
            shown.add((TextView) ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1));
        }
        return shown;
    }

    /** Waits until the list's rows show exactly these texts (in the view textId, or the row's last view when 0), top to bottom. */
    static List<View> awaitRows(RecyclerView list, int textId, String... texts) {
        return await(() -> {
            List<View> rows = rows(list);
            List<String> got = new ArrayList<>();
            for (View row : rows) {
                ViewGroup group = (ViewGroup) row;
                // A row without the textId view, or whose last child is not a TextView, throws
                // instead of counting as a mismatch.
                got.add(((TextView) (textId != 0 ? row.findViewById(textId) : group.getChildAt(group.getChildCount() - 1))).getText().toString());
            }
            // Exact list equality: an extra, missing or reordered row gives null, so the wait goes
            // on.
            return got.equals(List.of(texts)) ? rows : null;
        });
    }

    /** The list's rows, top to bottom, after a frame has been drawn. */
    static List<View> rows(RecyclerView list) {
        // Advancing the main looper by 16 ms runs pending posts and one frame so children are laid
        // out; sorting by top gives screen order regardless of child order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        rows.sort(Comparator.comparingInt(View::getTop));
        return rows;
    }
}
