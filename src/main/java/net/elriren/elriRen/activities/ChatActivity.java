/*
 * Shows a one-to-one chat with the user named in the conversation passed in the intent. onCreate
 * loads the message history once over HTTP. onResume opens a WebSocket, and its listener adds each
 * incoming message to the list. Text the user submits goes out over that same socket as a JSON
 * object. History and live messages both pass through formatMessageText, which HTML-escapes the
 * text and turns :name: tokens into inline drawables through imageGetter. The client and socket
 * are built only when webSocket is null, and onDestroy closes them.
 */
package net.elriren.elriRen.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;

import app.media.ElrirenApi;
import app.media.MessagesResponseHandler;
import app.media.api.ApiCallback;
import app.media.model.ChatMessage;
import app.media.model.Conversation;
import app.media.model.Session;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.elriren.elriRen.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity {

    /**
     * Matches a colon-wrapped word of letters, digits or underscores, e.g. ":smile:";
     * formatMessageText strips the colons before the drawable lookup.
     */
    public Pattern emojiPattern                = Pattern.compile(":([A-Za-z0-9_]+):");
    public MessageInput messageInput;
    public WebSocket webSocket;
    public OkHttpClient client;

    public Conversation conversation;
    public MessagesListAdapter<ChatMessage> adapter;

    /**
     * ChatKit calls this for each image URL it shows; Picasso fetches the image and sets it on the
     * view with no callback.
     */
    public ImageLoader imageLoader = new ImageLoader() {
        public void loadImage(ImageView imageView, String url, Object payload) {
            Picasso.get().load(url).into(imageView, null);
        }
    };

    // replaces :name: tokens with the matching drawable, when one exists
    public static CharSequence formatMessageText(ChatActivity activity, String messageText) {
        // Escaping first means HTML typed by users shows as literal text, so only the img tags
        // added below are markup; the pattern's characters are not changed by escaping, so tokens
        // still match.
        String newMessageText = TextUtils.htmlEncode(messageText);
        Matcher matcher = activity.emojiPattern.matcher(newMessageText);
        while (matcher.find()) {
            // E.g. ":smile:" becomes "smile" and is looked up as a drawable in this package;
            // getIdentifier returns 0 when there is none, and the token is then left as text.
            String text = matcher.group().replace(":", "");
            int resource = activity.getResources().getIdentifier(text, "drawable", activity.getPackageName());
            if (resource != 0) {
                // The matcher keeps scanning the escaped string it was built on, while replace
                // swaps every copy of the token at once, so a repeated token is already replaced
                // when it is matched again; the src holds the numeric resource id.
                newMessageText = newMessageText.replace(matcher.group(), "<img src='" + resource + "'>");
            }
        }

        return Html.fromHtml(newMessageText, activity.imageGetter, null);
    }

    /**
     * Turns each img src written by formatMessageText back into a resource id; a src that is not a
     * number makes parseInt throw; each emoji is drawn in a fixed 60 by 60 pixel box.
     */
    public Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable d = getResources().getDrawable(Integer.parseInt(source));
            d.setBounds(0, 0, 60, 60);
            return d;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        conversation = (Conversation) getIntent().getSerializableExtra("MESSAGE_ENTRY");

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(conversation.getUser_name());

        // ChatKit compares each message's sender id with this string to decide which messages are
        // outgoing, so the session's id marks the current user's own messages.
        adapter = new MessagesListAdapter<ChatMessage>(String.valueOf(Session.getInstance().getId()), imageLoader);
        ((MessagesList) findViewById(R.id.messagesList)).setAdapter(adapter);

        messageInput = findViewById(R.id.input);
        messageInput.setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence input) {
                try {
                    // E.g. typing "hi" to user 7 sends {"to":7,"content":"hi"}; nothing is added
                    // to the list here, because the list changes only through history and
                    // onMessage.
                    String msg = new JSONObject().put("to", conversation.getUser_id()).put("content", input.toString()).toString();
                    Log.d("elriRen", msg);
                    webSocket.send(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returning true tells MessageInput to accept the submission and clear the field,
                // even when JSON building failed.
                return true;
            }
        });

        int userId = conversation.getUser_id();
        ApiCallback onHistoryReceived = new ApiCallback() {
            @Override
            public void onResult(Object result) {
                // The handler's result is treated as a raw list of ChatMessage, and each message's
                // content is replaced by its formatted text before the list is added.
                ArrayList msgs = (ArrayList) result;
                for (ChatMessage message : (ArrayList<ChatMessage>) msgs)
                    message.setContent(formatMessageText(ChatActivity.this, message.getContent().toString()));
                adapter.addToEnd(msgs, true);
            }
        };
        // E.g. user id 7 requests baseUrl + "api/messages/history/7".
        ElrirenApi.fetch(ElrirenApi.baseUrl + "api/messages/history/" + userId, new MessagesResponseHandler(onHistoryReceived));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 1000 is the WebSocket status code for a normal closure.
        webSocket.close(1000, "");
        // shut down the client's executor
        client.dispatcher().executorService().shutdown();
        client = null;
    }

    /**
     * OkHttp calls these methods on its own background thread; only onMessage changes anything,
     * and the others just log.
     */
    public final class ChatSocketListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Log.d("elriRen", "onOpen");
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Log.d("elriRen", "onFailure");
            t.printStackTrace();
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            Log.d("elriRen", "onClosed");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Log.d("elriRen", "onMessage: " + text);

            try {
                // A frame that does not map onto ChatMessage throws IOException, which is logged,
                // and the frame is dropped.
                final ChatMessage message = new com.fasterxml.jackson.databind.ObjectMapper(null, null, null)
                        .readValue(text, ChatMessage.class);
                message.setContent(formatMessageText(ChatActivity.this, message.getContent().toString()));

                // The listener runs off the main thread, so the adapter is changed through
                // runOnUiThread.
                ChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addToStart(message, true);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A socket from an earlier onResume is kept, so coming back to the screen does not open a
        // second connection.
        if (webSocket != null) {
            return;
        }
        client = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = client.newBuilder();
        // attaches the session cookie to every request
        clientBuilder.cookieJar(new CookieJar() {
            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                // The url is ignored, so every request, including the WebSocket handshake, carries
                // one elriren_session cookie holding the current session id; a null id or one with
                // surrounding whitespace throws before the cookie is built.
                ArrayList<Cookie> cookies = new ArrayList<Cookie>(1);
                Cookie.Builder cookieBuilder = new Cookie.Builder();
                String domain = okhttp3.internal.Util.canonicalizeHost("media-server.example");
                if (domain == null) {
                    throw new IllegalArgumentException("unexpected domain: " + "media-server.example");
                }
                cookieBuilder.domain(domain);
                if (!"elriren_session".trim().equals("elriren_session")) {
                    throw new IllegalArgumentException("name is not trimmed");
                }
                cookieBuilder.name("elriren_session");
                String sessionId = ElrirenApi.getSessionId();
                if (sessionId == null) {
                    throw new NullPointerException("value == null");
                }
                if (!sessionId.trim().equals(sessionId)) {
                    throw new IllegalArgumentException("value is not trimmed");
                }
                cookieBuilder.value(sessionId);
                cookies.add(cookieBuilder.build());
                return cookies;
            }

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            }
        });
        client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(ElrirenApi.baseUrl + "api/messages/ws");
        Request request = requestBuilder.build();
        // Connects asynchronously; open, message, failure and close events arrive on
        // ChatSocketListener.
        webSocket = client.newWebSocket(request, new ChatSocketListener());
    }

    public static MessagesListAdapter getAdapter(ChatActivity activity) {
        return activity.adapter;
    }
}
