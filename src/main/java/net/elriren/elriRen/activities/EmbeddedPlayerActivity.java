/*
 * Base screen that plays a StreamableMedia over HLS with ExoPlayer once it is bought, and offers
 * to buy it otherwise. A subclass calls bindViews after setContentView, then calls showFilm when
 * the details arrive. showFilm either shows a preview and the buy button, or calls startPlayback.
 * The player is built in onResume and released in onPause, which also reports the watch time, and
 * position carries the place across pauses and saved state. Fullscreen moves the one PlayerView
 * between main_media_frame and a dialog. A shared CookieManager installed as the default
 * CookieHandler carries the session cookie to the stream requests.
 */
package net.elriren.elriRen.activities;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import app.media.ElrirenApi;
import app.activity.callbacks.BuyVideoClickListener;
import app.activity.callbacks.EmbeddedAspectRatioListener;
import app.activity.callbacks.EmbeddedControllerVisibilityListener;
import app.activity.callbacks.EmbeddedFavoriteClickListener;
import app.activity.callbacks.EmbeddedHideViewRunnable;
import app.activity.callbacks.EmbeddedPlayerEventListener;
import app.activity.callbacks.FullscreenDialog;
import app.dialog.LoadingDialog;
import app.media.api.ApiCallback;
import app.listener.DialogCallback;
import app.media.model.Media;
import app.media.model.StreamableMedia;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

import net.elriren.elriRen.R;

public class EmbeddedPlayerActivity extends AppCompatActivity implements DialogCallback {
    /**
     * One manager per process, installed as the default CookieHandler in onCreate; startPlayback
     * adds the session cookie to it, and HttpURLConnection-based sources such as
     * DefaultHttpDataSource read cookies from the default handler.
     */
    public static final CookieManager cookieManager = new CookieManager();

    public SimpleExoPlayer player;
    public PlayerView playerView;
    public ImageView previewImage;
    public ImageButton favButton;
    public LoadingDialog buyDialog;

    public StreamableMedia film;
    public Button buyButton;
    /**
     * Playback position in milliseconds; C.TIME_UNSET means there is none, and startPlayback then
     * does not seek.
     */
    public long position = C.TIME_UNSET;

    public ImageView fullscreenIcon;
    public Dialog fullscreenDialog;
    public boolean fullscreen = false;

    public boolean zoomed = false;
    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
    }

    public void bindViews() {
        favButton           = findViewById(R.id.btn_fav);
        buyButton           = findViewById(R.id.btn_buy);
        // Until showFilm runs, buyDialog serves as the loading indicator; a non-null buyDialog
        // with a null film means the details are still loading, which onPause and onResume check.
        buyDialog           = new LoadingDialog();
    }

    public void updateBoughtState() {
        // A bought film unlocks rotation; showFilm locks unbought films to portrait.
        if(film.isBought()) {
            buyButton.setVisibility(View.INVISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    private void setUpFullscreenOperations() {
        // The controller's fullscreen button toggles according to the fullscreen flag, and the
        // dialog hosts the player view while fullscreen.
        fullscreenDialog= new FullscreenDialog(this, this, R.style.FullScreenDialogStyle);

        PlayerControlView controller = playerView.findViewById(R.id.exo_controller);

        fullscreenIcon = controller.findViewById(R.id.exo_fullscreen_icon);
        FrameLayout fullscreenButton = controller.findViewById(R.id.exo_fullscreen_button);
        fullscreenButton
                .setOnClickListener(v -> {
                    if (!fullscreen)
                        enterFullscreen();
                    else exitFullscreen();
                });
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        LoadingDialog loading = new LoadingDialog();
        String message = getResources().getString(R.string.buying);
        // The film title is formatted into the buying message; the callback dismisses the loading
        // dialog whether or not the purchase succeeded.
        loading.message = String.format(message, film.getTitle());
        loading.showLoading(getSupportFragmentManager());
        ElrirenApi.purchaseMedia(film, (success) -> {
            loading.dismiss();
            if (success) {
                String boughtMessage = getResources().getString(R.string.just_bought);
                Toast.makeText(EmbeddedPlayerActivity.this, String.format(boughtMessage, film.getTitle()), Toast.LENGTH_SHORT).show();

                // Marking the film bought locally hides the buy button, frees rotation and starts
                // playback without reloading the details.
                film.setBought(true);
                updateBoughtState();
                startPlayback();
            } else {
                Toast.makeText(EmbeddedPlayerActivity.this, getString(R.string.transaction_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // The position is read before release, since a released player cannot report it; the
            // watch time is sent in seconds, e.g. 90500 ms gives 90.5.
            position = player.getCurrentPosition();
            player.stop();
            player.release();
            player = null;
            ElrirenApi.updateWatchTime(film, position / 1000f, null);
            // exitFullscreen puts the view back in the frame and clears the flag, so onResume does
            // not enter fullscreen again.
            if(fullscreen)
                exitFullscreen();
        }
        // Only the details-loading dialog is hidden here; onResume shows it again while film is
        // still null.
        if (buyDialog != null && film == null) {
            buyDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The view lookup and fullscreen wiring happen once; later resumes reuse them.
        if (playerView == null) {
            playerView = findViewById(R.id.exoplayer);
            setUpFullscreenOperations();
        }

        // One-element arrays let the lambda and the listener objects share flags they can change.
        boolean[] aspectMismatch = new boolean[]{false};
        boolean[] expandCardHidden = new boolean[]{false};
        if (player == null) {
            previewImage = findViewById(R.id.exo_preview);
            PlayerView playerView = findViewById(R.id.exoplayer);
            // The buffering spinner shows whenever the player buffers, even while paused.
            playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);
            // A new player is built on every resume, because onPause released the old one and set
            // it to null.
            player = new SimpleExoPlayer.Builder(this).build();
            EmbeddedPlayerEventListener eventListener = new EmbeddedPlayerEventListener(this);
            // registers the event listener with the player
            player.addListener(eventListener);

            playerView.setPlayer(player);
            Handler handler = new Handler();
            final FrameLayout expandRatioCard = playerView.findViewById(R.id.exo_expand_card);

            ImageButton expandRatioButton = playerView.findViewById(R.id.exo_expand_button);
            expandRatioButton.setOnClickListener(v -> {
                // zoomed is read before it flips: from false the view switches to ZOOM with the
                // zoom-out icon, then zoomed becomes true.
                this.playerView.setResizeMode(this.zoomed ? AspectRatioFrameLayout.RESIZE_MODE_FIT : AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                expandRatioButton.setImageResource(this.zoomed ? R.drawable.ic_zoom_in_black_24dp : R.drawable.ic_zoom_out_black_24dp);

                this.zoomed = !this.zoomed;
                expandCardHidden[0] = false;
                // Dropping pending callbacks restarts the timer, so the card hides 1500 ms after
                // the last tap, not the first.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new EmbeddedHideViewRunnable(this, expandCardHidden, expandRatioCard), 1500);
            });


            this.playerView.setAspectRatioListener(new EmbeddedAspectRatioListener(this, expandRatioCard, aspectMismatch));

            playerView.setControllerVisibilityListener(new EmbeddedControllerVisibilityListener(this, aspectMismatch, expandCardHidden, expandRatioCard));
            // After a pause the new player plays the bought film again from the kept position.
            if (film != null && film.isBought()) startPlayback();
        }
        if (fullscreen) {
            enterFullscreen();
        }
        if (buyDialog != null && film == null) {
            buyDialog.showLoading(getSupportFragmentManager());
        }
    }

    /**
     * Reverses enterFullscreen: the view leaves the dialog, returns to main_media_frame, and the
     * dialog is dismissed.
     */
    public final void exitFullscreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        ((FrameLayout) findViewById(R.id.main_media_frame)).addView(playerView);
        fullscreen = false;
        fullscreenDialog.dismiss();
        fullscreenIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_black_24dp));
    }

    public void updateFavState() {
        favButton.setColorFilter(
                film.isFav()
                        ? getResources().getColor(R.color.colorAccent)
                        : Color.argb(255, 255, 255, 255)
        );
    }

    public final void enterFullscreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        fullscreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_exit_black_24dp));
        fullscreen = true;
        fullscreenDialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotating to landscape enters fullscreen and portrait leaves it; any other orientation
        // changes nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullscreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            exitFullscreen();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (savedInstanceState != null) {
            // After recreation the saved position comes back; a missing key gives C.TIME_UNSET.
            position = savedInstanceState.getLong("position", C.TIME_UNSET);
        }

        CookieHandler current = CookieHandler.getDefault();
        // The shared manager is installed only when another handler, or none, is the current
        // default.
        if (current != EmbeddedPlayerActivity.cookieManager) {
            CookieHandler.setDefault(EmbeddedPlayerActivity.cookieManager);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putLong("position", position);
    }

    public void showFilm(StreamableMedia film) {
        // Expects the buyDialog from bindViews not yet cleared; once details arrive it is
        // dismissed and set to null.
        this.buyDialog.dismiss();
        this.buyDialog = null;

        this.film = film;
        updateBoughtState();
        updateFavState();
        favButton.setOnClickListener(new EmbeddedFavoriteClickListener(this));
        buyButton.setOnClickListener(new BuyVideoClickListener(this));

        if (!film.isBought()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // substring(1) drops the thumbnail path's first character before it is appended to
            // baseUrl, e.g. "/t/1.jpg" gives baseUrl + "t/1.jpg".
            RequestCreator creator = Picasso.get().load(ElrirenApi.baseUrl + film.getThumbnail().substring(1));
            creator.fit();
            creator.centerInside();
            creator.into(previewImage, null);
        } else {
            startPlayback();
        }

        // Start time in seconds becomes milliseconds, e.g. 90 gives 90000; this runs after
        // startPlayback is called, but the seek reads position only when the streams callback
        // fires.
        position = film.getStartTime() * 1000L;
        buyButton.setText(getString(R.string.millenium_quantity_short, film.getPrice()));
    }

    public void startPlayback() {
        ApiCallback mediaLoadCallback = new ApiCallback() {
            @Override
            public void onResult(Object result) {
                // Paused while the streams were asked for: onResume asks again for the new player.
                if (player == null) return;
                Media.MediaStreams mediaStreams = (Media.MediaStreams) result;
                List<String> resolutions = mediaStreams.getResolutionsArray();
                // Plays the route keyed by the last entry of the resolutions list.
                String mediaUrl = (String) mediaStreams.getRoutes().get(resolutions.get(resolutions.size() - 1));
                Log.d("elriRen", mediaUrl);

                CookieStore store = EmbeddedPlayerActivity.cookieManager.getCookieStore();
                // The cookie is stored under the stream URL so that requests for the playlist and
                // segments carry the session id.
                store.add(URI.create(mediaUrl), new HttpCookie("elriren_session", ElrirenApi.getSessionId()));
                DefaultHttpDataSourceFactory factory = new DefaultHttpDataSourceFactory(Util.getUserAgent(EmbeddedPlayerActivity.this, "app-name"));
                HlsMediaSource mediaSource = new HlsMediaSource.Factory(factory).createMediaSource(Uri.parse(mediaUrl));
                player.prepare(mediaSource);
                player.setPlayWhenReady(true);

                if (position != C.TIME_UNSET) {
                    player.seekTo(position);
                }
            }
        };
        ElrirenApi.loadHlsStreams(film, mediaLoadCallback);
    }

    public static long getPosition(EmbeddedPlayerActivity activity) {
        return activity.position;
    }
}
