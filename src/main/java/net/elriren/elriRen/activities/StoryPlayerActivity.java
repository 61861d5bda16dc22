/*
 * Plays a playlist of story groups full screen, one group at a time, as a concatenated ExoPlayer
 * source of the group's videos fetched with a session cookie. onCreate installs the shared cookie
 * manager and builds the player, its listener and the buttons in setupPlayer. It then loads the
 * group at storyGroupIndex with loadStories, which also rebuilds one progress bar per story and
 * rebinds the favorite, unfavorite and delete buttons. The player listener keeps storyIndex in
 * step with the current window, and when a group ends it moves to the next group or closes. The
 * previous and next buttons pause playback while held and navigate on short taps, while a Handler
 * loop fills the current bar from the playback position whenever no button is held.
 */
package net.elriren.elriRen.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.android.exoplayer2.ui.PlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

import app.media.ElrirenApi;
import app.media.model.Session;
import app.media.model.Playlist;
import app.media.model.Video;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;

import net.elriren.elriRen.R;

public class StoryPlayerActivity extends AppCompatActivity {
    /**
     * Shared by every instance and made the process-wide CookieHandler in onCreate; the static
     * block below sets it to accept cookies from any server.
     */
    public static final CookieManager cookieManager = new CookieManager();

    public DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    public DefaultTrackSelector trackSelector;
    public DataSource.Factory dataSourceFactory;
    public SimpleExoPlayer player;
    public Intent resultIntent = new Intent();
    public Playlist playlist;
    /**
     * True while a finger is down on the previous or next button; the progress loop stops
     * reposting itself while it is set.
     */
    public boolean touching = false;
    /**
     * storyGroupIndex selects the list in playlist.getStories() being played; storyIndex is the
     * player's window within that list, reset to 0 by loadStories and otherwise read from the
     * player in onPositionDiscontinuity.
     */
    public int storyGroupIndex = 0, storyIndex = 0;
    public ArrayList<ProgressBar> progressBars = new ArrayList<>();
    public Handler progressHandler;
    public CircleImageView userAvatar;
    public TextView userName;
    public ImageButton favButton, unfavButton, deleteButton;
    /**
     * Time of the last ACTION_DOWN, compared on ACTION_UP to tell a tap under 500 ms from a hold.
     */
    public long lastTouchTime;

    public StoryPlayerActivity() {
        new Intent("example.media.app.activities.StoryPlayerActivity");
    }

    /**
     * Replaces what the player plays with one group. setupPlayer must have run first, since it
     * sets dataSourceFactory, the player and the buttons. storyGroupIndex must already point at
     * this group, because setupProgressBars reads the group through it. The list must be
     * non-empty, as its first video supplies the avatar and name.
     */
    public void loadStories(ArrayList<Video> videos){
        // Reset before setupProgressBars, which reads storyIndex to pick the video whose owner
        // decides whether the delete listener is bound.
        storyIndex = 0;
        CookieStore cookieStore = cookieManager.getCookieStore();

        ConcatenatingMediaSource stories = new ConcatenatingMediaSource();
        for(Video video : videos){
            String videoUrl = ElrirenApi.baseUrl+"api/stories/watch/"+video.getID();
            // The session id is stored as a cookie for this exact URL, so the request that later
            // fetches the story can carry it.
            cookieStore.add(URI.create(videoUrl),new HttpCookie("elriren_session", ElrirenApi.getSessionId()));
            stories.addMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy()).createMediaSource(Uri.parse(videoUrl)));
        }

        setupProgressBars(videos.size());

        RequestCreator avatarRequest = Picasso.get().load(ElrirenApi.getAvatarUrl(videos.get(0).getUserID()));
        avatarRequest.fit();
        avatarRequest.centerCrop();
        avatarRequest.into(userAvatar, null);
        userName.setText(videos.get(0).getUsername());

        // Preparing a fresh source drops the previous group and starts at window 0; once it is
        // READY, onPlayerStateChanged starts the progress loop.
        player.prepare(stories);
        player.setPlayWhenReady(true);
    }

    /**
     * direction is the target story index (storyIndex plus or minus one), not a sign. navigate
     * only seeks or loads; storyIndex changes later, when onPositionDiscontinuity reads the new
     * window. Example with a 3-story group: at storyIndex 2, next gives 3, which is not below 3,
     * so the next group loads. At storyIndex 0, previous gives -1, and since -1 > 0 is false it
     * goes backward; with storyGroupIndex 1, group 0 loads from its first story.
     */
    public void navigate(int direction){
        if(direction < playlist.getStories().get(storyGroupIndex).size()) {
            if(direction > storyIndex) {
                // Jump to the next story of the group, if there is one
                int nextIndex = player.getNextWindowIndex();
                if(nextIndex != C.INDEX_UNSET)
                    player.seekToDefaultPosition(nextIndex);
            }
            else{
                // A later story of the group goes back to the story before it.
                if (storyIndex > 0) {
                    player.seekToDefaultPosition(player.getPreviousWindowIndex());
                    return;
                }
                // In the first group the player is asked for a previous window instead, which at
                // window 0 with the default repeat mode is unset, so nothing happens.
                if(storyGroupIndex - 1 > -1)
                    loadStories(playlist.getStories().get(--storyGroupIndex));
                else {
                    // Jump to the previous story of the group, if there is one
                    int previousIndex = player.getPreviousWindowIndex();
                    if(previousIndex != C.INDEX_UNSET)
                        player.seekToDefaultPosition(previousIndex);
                }
            }
        }else{
            // The pre-increment selects the next group before loadStories reads storyGroupIndex;
            // past the last group the activity closes.
            if(storyGroupIndex + 1 < playlist.getStories().size())
                loadStories(playlist.getStories().get(++storyGroupIndex));
            else
                finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen ends playback for good: the player is stopped, released and nulled,
        // and the activity is finished instead of being kept for a resume.
        if (player != null) {
            player.stop(false);
            player.release();
            player = null;
            finish();
        }
        // The progress loop reads the player, so it is cancelled here; otherwise a later tick
        // would dereference the nulled player.
        stopProgressUpdates();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setupPlayer() {
        // Used by loadStories for every story source, one reason setupPlayer must run before it.
        dataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(this, com.google.android.exoplayer2.util.Util.getUserAgent(this, "yourApplicationName"));

        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        PlayerView playerView = findViewById(R.id.player_view);
        // The controller is hidden and disabled, so the player shows no playback UI and the story
        // buttons handle taps.
        playerView.findViewById(R.id.exo_expand_card).setVisibility(View.GONE);
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
        playerView.setPlayer(player);
        playerView.hideController();
        playerView.setUseController(false);

        // Listeners
        Player.EventListener listener = new Player.EventListener() {
            @Override
            public void onPlayerError(com.google.android.exoplayer2.ExoPlaybackException error) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // A: playWhenReady = estado:
                //      true -> reproducción
                //      false -> pausa / fin de reproducción
                // B: playbackState = subestado:
                //      1 -> STATE_IDLE -> no player / pausa
                //      2 -> STATE_BUFFERING -> no hay datos suficientes para continuar la reproducción
                //      3 -> STATE_READY -> salta cuando cambia el estado a reproducción
                //      4 -> STATE_ENDED ->  ha acabado de reproducir

                if(playWhenReady && playbackState == Player.STATE_READY){
                    // Playing and READY covers both the first start of a group and resuming after
                    // a button is released, since setPlayWhenReady(true) raises this callback
                    // again; startProgressUpdates drops any earlier loop first.
                    Log.d("elriRen", "Starting");
                    startProgressUpdates();
                } else if(playbackState == Player.STATE_ENDED) {
                    Log.d("elriRen", "END");
                    // ENDED comes after the last window of the group finishes. The buttons stay
                    // hidden until the next group's setupProgressBars sets them for its first
                    // story.
                    storyIndex = 0;
                    favButton.setVisibility(View.INVISIBLE);
                    unfavButton.setVisibility(View.INVISIBLE);
                    deleteButton.setVisibility(View.INVISIBLE);
                    if(storyGroupIndex + 1 < playlist.getStories().size())
                        loadStories(playlist.getStories().get(++storyGroupIndex));
                    else
                        finish();
                }
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.d("elriRen",String.valueOf(player.getCurrentWindowIndex()));
                // Runs on automatic moves to the next window and on seeks from navigate. The
                // current window becomes storyIndex, the bars before it are filled, and the
                // buttons follow the new video.
                storyIndex = player.getCurrentWindowIndex();
                updateProgress(storyIndex);
                Log.d("elriRen", storyIndex+", "+storyGroupIndex);
                updateStoryControls(playlist.getStories().get(storyGroupIndex).get(storyIndex));
            }

            @Override
            public void onSeekProcessed() {

            }
        };

        player.addListener(listener);

        favButton = findViewById(R.id.ib_story_fav);
        unfavButton = findViewById(R.id.ib_story_unfav);
        deleteButton = findViewById(R.id.ib_story_delete);

        Button prevButton = findViewById(R.id.btn_story_previous);
        // Hold to pause: ACTION_DOWN pauses and stamps the time, and ACTION_UP resumes; only a
        // release under 500 ms counts as a tap that steps back. Example: down at 1000 ms and up at
        // 1300 ms gives 300 < 500, so navigate(storyIndex-1) runs; up at 1800 ms only resumes.
        prevButton.setOnTouchListener((view, motionEvent) -> {
            switch(motionEvent.getAction()){
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    player.setPlayWhenReady(false);
                    lastTouchTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    touching = false;
                    player.setPlayWhenReady(true);
                    if (System.currentTimeMillis() - lastTouchTime < 500)
                        navigate(storyIndex-1);
                    break;
                default:
                    // Other actions are left unconsumed.
                    return false;
            }
            return true;
        });
        // The touch listener consumes DOWN and UP, so View.onTouchEvent never sees them and a
        // finger tap does not reach this listener; it serves clicks raised another way, such as by
        // accessibility or keyboard.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigate(storyIndex-1);
            }
        });

        Button nextButton = findViewById(R.id.btn_story_next);
        // Same tap-or-hold handling as the previous button, but stepping forward.
        nextButton.setOnTouchListener((view, motionEvent) -> {

            switch(motionEvent.getAction()){
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    player.setPlayWhenReady(false);
                    lastTouchTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    touching = false;
                    player.setPlayWhenReady(true);
                    if (System.currentTimeMillis() - lastTouchTime < 500)
                        navigate(storyIndex+1);
                    break;
                default:
                    return false;
            }

            return true;
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigate(storyIndex+1);
            }
        });

    }

    /**
     * Called on every story change and after a favorite toggle succeeds. It shows exactly one of
     * fav and unfav to match the flag, and shows delete only for the session user's own stories.
     */
    public void updateStoryControls(Video video){
        if(video.isFavorite()) {
            favButton.setVisibility(View.GONE);
            unfavButton.setVisibility(View.VISIBLE);
        } else {
            favButton.setVisibility(View.VISIBLE);
            unfavButton.setVisibility(View.GONE);

        }

        if(video.getUserID() == Session.getInstance().getId())
            deleteButton.setVisibility(View.VISIBLE);
        else
            deleteButton.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the bar row for a new group and rebinds the story buttons to it; loadStories calls
     * it after resetting storyIndex to 0.
     */
    public void setupProgressBars(int count){
        LinearLayout progressBarsLayout = findViewById(R.id.ll_progress_bars);
        progressBarsLayout.removeAllViews();
        progressBars.clear();

        // Each bar gets weight 1, so the bars share the row's spare width equally.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);

        layoutParams.setMargins(5,0,5,0);

        for(int i = 0; i < count; i++) {
            ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setBackgroundColor(getResources().getColor(R.color.progressBG));
            // The max is 5000*97/5 = 97000, while updates write a percentage times 1000, up to
            // 100000; ProgressBar clamps to its max, so a bar reads full from 97% on.
            progressBar.setMax(5000 * 97 / 5);
            progressBarsLayout.addView(progressBar, layoutParams);
            progressBars.add(progressBar);
        }

        // The group list is captured here, but storyIndex is read at click time, so these
        // listeners act on whichever story of this group is showing.
        ArrayList<Video> videoList = playlist.getStories().get(storyGroupIndex);
        favButton.setOnClickListener( v ->
            ElrirenApi.favoriteStory(videoList.get(storyIndex).getID(),  success -> {
                if(success) {
                    Log.d("elriRen", ("Botón "+storyIndex+", "+storyGroupIndex));
                    videoList.get(storyIndex).setFavorite(true);
                    updateStoryControls(videoList.get(storyIndex));
                    resultIntent.putExtra("SECTION_NAME", "Favoritas");
                    // Result code 1 with the SECTION_NAME extra is returned to the caller when the
                    // activity finishes; repeated toggles overwrite the same extra.
                    setResult(1,resultIntent);
                }
        }));

        unfavButton.setOnClickListener( v ->
            ElrirenApi.unfavoriteStory(videoList.get(storyIndex).getID(), success -> {
                if(success) {
                    videoList.get(storyIndex).setFavorite(false);
                    updateStoryControls(videoList.get(storyIndex));
                    resultIntent.putExtra("SECTION_NAME", "Favoritas");
                    setResult(1,resultIntent);
                }
        }));

        // The delete listener is bound only when the group's first story belongs to the session
        // user; updateStoryControls sets the button's visibility for each story.
        if(videoList.get(storyIndex).getUserID() == Session.getInstance().getId()) {
            deleteButton.setOnClickListener(v ->
                    ElrirenApi.deleteStory(videoList.get(storyIndex).getID(), success -> {
                        if(success) {
                            Toast.makeText(this,"Story deleted!",Toast.LENGTH_SHORT).show();
                            // Result code 2 reports the deletion, and finish returns to the caller
                            // at once.
                            setResult(2, resultIntent);
                            finish();
                        }
            }));
        }

        // Sets the buttons for the first story, where the group starts.
        updateStoryControls(playlist.getStories().get(storyGroupIndex).get(0));
    }

    /**
     * Fills every bar before index and empties the rest, including the current one, which the
     * progress loop then fills. Example: index 2 with 4 bars gives 100000, 100000, 0, 0.
     */
    public void updateProgress(int index){
        for(int i = 0; i < progressBars.size(); i++){
            progressBars.get(i).setProgress(i < index ? 100000 : 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Installed before any story loads: the default HTTP data source uses HttpURLConnection,
        // which consults the process-wide CookieHandler, so the cookies added in loadStories can
        // go with the stream requests.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        userAvatar = findViewById(R.id.iv_story_user);
        userName = findViewById(R.id.tv_story_user);
        // The playlist arrives serialized in the STORIES extra; group 0 loads first, since
        // storyGroupIndex starts at 0.
        playlist = (Playlist) getIntent().getSerializableExtra("STORIES");

        // Must precede loadStories, which needs the data source factory, the player and the
        // buttons that setupPlayer finds.
        setupPlayer();

        // Load videos
        loadStories(playlist.getStories().get(storyGroupIndex));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
    }

    public void startProgressUpdates() {
        // The loop of an earlier start must not outlive the handler that replaces it.
        stopProgressUpdates();
        // new Handler() binds to the calling thread's looper, the main thread here, so run() can
        // update views.
        progressHandler = new Handler();
        Runnable progressUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                // While a button is held, the runnable returns without reposting, which ends the
                // loop; the next READY with playWhenReady restarts it. Example: 2500 ms into a
                // 5000 ms story gives 2500*100/5000 = 50, written as 50000 of 97000.
                if(!touching) {
                    // Progress bar update
                    progressBars.get(storyIndex)
                        .setProgress((int)(player.getCurrentPosition() * 100 / player.getDuration()) * 1000);

                    // A delay of 0 reposts for the next pass of the main looper, so the bar
                    // refreshes as often as the queue allows.
                    progressHandler.postDelayed(this,0);
                }
            }
        };
        progressHandler.postDelayed(progressUpdateRunnable,0);
    }

    public void stopProgressUpdates() {
        // A null token removes every pending callback and message, cancelling any queued tick.
        if (progressHandler != null)
            progressHandler.removeCallbacksAndMessages(null);
    }
}
