/*
 * Shows one stream passed in the intent: its title, owner icon, preview image, an HLS player for
 * live streams and a live chat list. onCreate fills the static views and asks the server to join
 * the chat. The URL in the answer opens an OkHttp WebSocket, whose ChatSocketListener appends
 * incoming chat messages on the main thread, and the send button writes JSON to the same socket.
 * onResume builds the player whenever it is missing and onPause releases it, so playback lasts
 * only while the activity is in the foreground. The fullscreen methods move the one PlayerView
 * between the page frame and a dialog. Subscribe and donate dialogs report back through
 * onDialogPositiveClick, which calls the API and shows subscription outcomes as toasts.
 */
package net.elriren.elriRen.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.ElrirenApi;
import app.media.UrlResponseHandler;
import app.media.list.ChatAdapter;
import app.dialog.InputDialog;
import app.dialog.SubscribeDialog;
import app.media.api.ApiCallback;
import app.listener.DialogCallback;
import app.media.model.Stream;
import app.media.model.Wallet;
import app.activity.callbacks.StreamingDetailDialog;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.concurrent.ExecutorService;

import net.elriren.elriRen.R;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamingDetailActivity extends AppCompatActivity implements Player.EventListener, DialogCallback {

    /**
     * Shared by every instance and installed as the process-wide default cookie handler, so
     * java.net HTTP connections, which read the default handler, can carry the session cookie that
     * onResume adds for the HLS URL.
     */
    public static final CookieManager cookieManager = new CookieManager();

    // Top.
    public PlayerView playerView;
    public Dialog fullscreenDialog;
    public PlayerControlView controlView;
    public ImageView fullscreenIcon;
    public ImageView previewImage;
    public SimpleExoPlayer player;
    /**
     * Tells whether playerView currently sits in fullscreenDialog; enterFullscreen and
     * exitFullscreen set it.
     */
    public boolean isFullscreen = false;

    // Bottom.
    public RecyclerView commentsList;
    public Button subscribeButton;
    public Button donateButton;

    // Data.
    public Stream mediaItem;
    public WebSocket webSocket;
    public ChatAdapter commentsAdapter;
    public OkHttpClient okHttpClient;

    static {
        // ACCEPT_ALL keeps cookies from any server, where the default policy keeps only those
        // whose domain matches the server that sent them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_streaming_detail);

        // Keep screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Cookies.
        if(CookieHandler.getDefault() != cookieManager) {
            // The handler is installed only when it is not already this manager, so later
            // instances leave it as it is.
            CookieHandler.setDefault(cookieManager);
        }

        // Top bar.
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Logo click opens the bottom activity.
        ImageView logo = toolbar.findViewById(R.id.iv_tabbar_logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(StreamingDetailActivity.this, BottomActivity.class);
                // CLEAR_TOP with SINGLE_TOP returns to an existing BottomActivity in the task,
                // finishing the activities above it, and hands it the intent instead of creating a
                // new instance.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }
        });

        Bundle extras = getIntent().getExtras();
        // The intent must carry a Stream under this key; every later step reads mediaItem without
        // a null check.
        this.mediaItem = extras.getParcelable("EXTRA_MEDIA_ITEM");
        this.commentsAdapter = new ChatAdapter();

        // Title.
        TextView title = findViewById(R.id.tv_streaming_title);
        title.setText(mediaItem.getTitle());

        // User.
        CircleImageView icon = findViewById(R.id.iv_streaming_icon);
        // Without a user image URL the icon is removed from the layout (GONE) instead of being
        // left empty.
        if(mediaItem.getUserImageURL() != null) {
            Picasso.get().load(mediaItem.getUserImageURL()).into(icon, null);
        } else {
            icon.setVisibility(View.GONE);
        }

        // Comments.
        this.commentsList = findViewById(R.id.rv_streaming_comments);
        commentsList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
        commentsList.setLayoutManager(llm);
        commentsList.setAdapter(commentsAdapter);

        // New comment.
        EditText newComment = findViewById(R.id.et_new_comment);
        Button sendComment = findViewById(R.id.btn_send_comment);
        // The text goes to the chat as a JSON object, e.g. typing hi sends
        // {"message":"hi","onlyMods":false}; the field is cleared only after send was called.
        sendComment.setOnClickListener((view) -> {
            // Until the chat join has answered there is no socket: the text stays to be sent later.
            if (webSocket == null) return;
            JSONObject msg = new JSONObject();

            try {
                msg.put("message", newComment.getText().toString());
                msg.put("onlyMods", false);

                Log.d("WEBSOCKET", String.valueOf(msg));

                webSocket.send(msg.toString());

                // Reset.
                newComment.setText("");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        // Subscribe.
        this.subscribeButton = findViewById(R.id.btn_subscribe);
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscribeDialog sd = new SubscribeDialog();
                // The dialog gets the stream and the current wallet through public fields before
                // it is shown.
                sd.subscription = mediaItem;
                sd.account = Wallet.getWallet();
                sd.show(getSupportFragmentManager(), "SubscribeDialog");
            }
        });

        // Donate.
        this.donateButton = findViewById(R.id.btn_donate);
        donateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog uses the subscribe dialog's tag; onDialogPositiveClick tells
                // the two apart by class, not by tag.
                InputDialog inputDialog = new InputDialog();
                // monthsErrorRes is reused for the amount error; onDialogPositiveClick later reads
                // the amount from the dialog's monthsInput field.
                inputDialog.titleRes = R.string.donate;
                inputDialog.hintRes = R.string.amount;
                inputDialog.monthsErrorRes = R.string.streaming_donation_error_amount;
                inputDialog.show(getSupportFragmentManager(), "SubscribeDialog");
            }
        });

        // Exo Player.
        this.previewImage = findViewById(R.id.exo_preview);
        // The main image is loaded for every stream; onResume hides it only once a live stream
        // starts playing.
        Picasso.get().load(mediaItem.getMainImageURL()).into(previewImage, null);

        // Websocket.
        int id = mediaItem.getId();
        this.okHttpClient = new OkHttpClient();
        // Runs with the URL taken from the chat join answer, and only then is webSocket assigned,
        // so until it runs both the send button and onDestroy see null.
        ApiCallback<String> listener = url -> {
            Log.d("WEBSOCKET", url);

            // Create the WebSocket.
            Request request = new Request.Builder().url(url).build();
            this.webSocket = okHttpClient.newWebSocket(request, new ChatSocketListener());
        };
        // For id 42 this requests baseUrl followed by streaming/42/chat/join.
        String url = ElrirenApi.baseUrl + "streaming/" + id + "/chat/join";
        ElrirenApi.fetch(url, new UrlResponseHandler(listener));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("elriRen", "onDestroy");

        // The socket only exists once the chat join request has answered.
        if(webSocket != null) {
            // Code 1000 is a normal closure in the WebSocket protocol.
            webSocket.close(1000, "");
        }

        // Shut down the client's dispatcher.
        Dispatcher dispatcher = okHttpClient.dispatcher();
        ExecutorService es = dispatcher.executorService();
        es.shutdown();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The player is released and dropped on every pause, so the next onResume builds and
        // prepares a new one.
        if(this.player != null) {
            player.setPlayWhenReady(false);
            player.release();
            player = null;

            // Leaving fullscreen puts playerView back into the page frame, dismisses the dialog
            // and resets isFullscreen to false.
            if(isFullscreen) {
                exitFullscreen();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The views and the fullscreen dialog are looked up once per activity instance; later
        // resumes reuse them.
        if(playerView == null) {
            this.playerView = findViewById(R.id.exoplayer_streaming);
            // Fullscreen.
            this.fullscreenDialog = new StreamingDetailDialog(StreamingDetailActivity.this, StreamingDetailActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            this.controlView = playerView.findViewById(R.id.exo_controller);

            // Fullscreen icon.
            this.fullscreenIcon = controlView.findViewById(R.id.exo_fullscreen_icon);

            // Fullscreen button.
            FrameLayout fullscreen = controlView.findViewById(R.id.exo_fullscreen_button);
            // One button toggles both ways, using isFullscreen to choose the direction.
            fullscreen.setOnClickListener((view) -> {
                if (!isFullscreen) {
                    enterFullscreen();
                } else {
                    exitFullscreen();
                }
            });
        }

        // Null on the first resume and after every onPause, which releases the previous player.
        if(this.player == null) {
            // Create the player.
            this.player = new SimpleExoPlayer.Builder(this).build();

            // Listen for state changes.
            player.addListener(this);

            // Player.
            playerView = findViewById(R.id.exoplayer_streaming);
            playerView.setPlayer(player);

            // Hide the seek bar and time labels.
            controlView.findViewById(R.id.exo_progress).setVisibility(View.GONE);
            controlView.findViewById(R.id.exo_position).setVisibility(View.GONE);
            controlView.findViewById(R.id.exo_duration).setVisibility(View.GONE);
            View live = controlView.findViewById(R.id.tv_live_indicator);
            live.setVisibility(View.VISIBLE);

            // Start streaming.
            if(mediaItem.isLive()) {
                Log.d("elriRen", mediaItem.getHls());

                // Add session cookie.
                HttpCookie session = new HttpCookie("elriren_session", ElrirenApi.getSessionId());
                URI hlsUrl = URI.create(mediaItem.getHls());
                cookieManager.getCookieStore().add(hlsUrl, session);

                // Start playing.
                DefaultHttpDataSourceFactory dataSourceFactory =
                        new DefaultHttpDataSourceFactory(Util.getUserAgent(this, "app-name"));
                // The HLS source fetches the playlist and its segments through the HTTP data
                // source above, which sends the given user agent.
                HlsMediaSource mediaSource =
                        new HlsMediaSource.Factory(dataSourceFactory)
                                .createMediaSource(Uri.parse(mediaItem.getHls()));

                // prepare starts loading and setPlayWhenReady(true) starts playback once enough is
                // buffered; the preview is hidden right away, and INVISIBLE keeps its space in the
                // layout.
                player.prepare(mediaSource);
                player.setPlayWhenReady(true);
                previewImage.setVisibility(View.INVISIBLE);
            } else {
                previewImage.setVisibility(View.VISIBLE);
            }
        }

        if(isFullscreen) {
            enterFullscreen();
        }
    }

    // Fullscreen stuff.
    public final void exitFullscreen() {
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        // The view is taken off its current parent first because an Android view can have only one
        // parent and addView would fail otherwise; it then goes back into main_media_frame.
        FrameLayout playerHolder = findViewById(R.id.main_media_frame);
        playerHolder.addView(playerView);
        isFullscreen = false;
        fullscreenDialog.dismiss();
        fullscreenIcon.setImageDrawable(ContextCompat.getDrawable(StreamingDetailActivity.this, R.drawable.ic_fullscreen_black_24dp));

    }

    /**
     * Moves playerView from the page into fullscreenDialog at full size, swaps the icon to the
     * exit image and shows the dialog; it needs onResume to have set playerView, fullscreenDialog
     * and fullscreenIcon.
     */
    public final void enterFullscreen() {
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        fullscreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenIcon.setImageDrawable(ContextCompat.getDrawable(StreamingDetailActivity.this, R.drawable.ic_fullscreen_exit_black_24dp));
        isFullscreen = true;
        fullscreenDialog.show();
    }

    // ExoPlayer EventListener.
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // When a live stream ends, the preview shows again, fullscreen is left (exitFullscreen
        // also runs when not in fullscreen, moving the view back into the same frame) and the
        // player view is hidden; nothing here sets it visible again.
        if (playbackState == Player.STATE_ENDED) {
            previewImage.setVisibility(View.VISIBLE);
            exitFullscreen();
            playerView.setVisibility(View.GONE);
        }
    }

    // Dialog callback.
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Any dialog that is not a SubscribeDialog is handled as an InputDialog; another type
        // would throw ClassCastException.
        if(dialog instanceof SubscribeDialog) {
            SubscribeDialog sd = (SubscribeDialog) dialog;
            // The months field must hold an integer; parseInt throws NumberFormatException on
            // empty or other text.
            int months = Integer.parseInt(sd.monthsInput.getText().toString());
            String password = null;
            // The password is read only when the wallet requires one; otherwise null is passed to
            // the API.
            if(Wallet.getWallet().isPasswordRequired()) {
                password = sd.passwordInput.getText().toString();
            }
            ElrirenApi.subscribe(mediaItem, months, password, new ApiCallback<Integer>() {
                @Override
                public void onResult(Integer result) {
                    // 0 means success: the toast takes the plurals resource with months as the
                    // quantity and the title and months as format arguments, e.g. 3 picks the
                    // plural form for 3, and the subscribe button is removed.
                    if(result == 0) {
                        // Success :)
                        Toast.makeText(StreamingDetailActivity.this, getResources().getQuantityString(R.plurals.purchases_self_streaming_subscription, months,
                                mediaItem.getTitle(), months), Toast.LENGTH_LONG).show();
                        subscribeButton.setVisibility(View.GONE);
                    } else {
                        // Negative codes map to error toasts; any code other than -1, -3, -4, -5
                        // and -6 shows nothing.
                        if(result == -3) {
                            // Self subscription.
                            Toast.makeText(StreamingDetailActivity.this, getString(R.string.streaming_subscription_error_self), Toast.LENGTH_LONG).show();
                        } else if(result == -4) {
                            // Already subscribed.
                            Toast.makeText(StreamingDetailActivity.this, getString(R.string.streaming_subscription_error_already), Toast.LENGTH_LONG).show();
                        } else if(result == -5) {
                            // Not enough money.
                            Toast.makeText(StreamingDetailActivity.this, getString(R.string.streaming_subscription_error_money), Toast.LENGTH_LONG).show();
                        } else if(result == -1) {
                            // Wallet problem.
                            Toast.makeText(StreamingDetailActivity.this, getString(R.string.streaming_subscription_error_wallet), Toast.LENGTH_LONG).show();
                        } else if(result == -6) {
                            // Unknown error.
                            Toast.makeText(StreamingDetailActivity.this, getString(R.string.streaming_subscription_error_unknown), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } else {
            InputDialog inputDialog = (InputDialog) dialog;
            // The donation amount is typed into the dialog's monthsInput field and parsed as a
            // float, e.g. 2.5; the API result is ignored.
            float amount = Float.parseFloat(inputDialog.monthsInput.getText().toString());
            String password = null;
            if(Wallet.getWallet().isPasswordRequired()) {
                password = inputDialog.passwordInput.getText().toString();
            }
            ElrirenApi.donate(mediaItem.getId(), amount, password, result -> {

            });
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    // Chat socket.
    public final class ChatSocketListener extends WebSocketListener {

        @Override public void onOpen(WebSocket webSocket, Response response) {
            Log.d("WEBSOCKET", "onOpen");
        }

        @Override
        public void onMessage(WebSocket webSocket, String message) {
            Log.d("WEBSOCKET", message);
            try {
                // Each text frame is parsed as JSON; only objects with type chat become messages,
                // other types are dropped, and malformed text only prints a stack trace.
                JSONObject data = new JSONObject(message);

                String type = data.getString("type");
                if(type.equals("chat")) {
                    // Parsed on the socket's thread; the list is changed on the main thread.
                    final Stream.ChatMessage chatMessage = new Stream.ChatMessage(data);
                    // OkHttp calls the listener on its own thread, which is why the work is posted
                    // here. The new message is always the last index, e.g. with 5 messages after
                    // the add, item 4 is inserted and the list scrolls to it.
                    runOnUiThread(() -> {
                    commentsAdapter.messages.add(chatMessage);
                    commentsAdapter.notifyItemInserted(commentsAdapter.messages.size() - 1);
                    commentsList.smoothScrollToPosition(commentsAdapter.getItemCount() - 1);
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            // Failures are only logged; webSocket keeps its reference and no reconnect is
            // attempted.
            Log.e("elriRen", String.valueOf(t.getLocalizedMessage()));
        }

        @Override public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answering the server's close with a normal 1000 close completes the closing
            // handshake.
            webSocket.close(1000, null);
            Log.d("WEBSOCKET", "onClosing");
        }
    }
}
