package app.media;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.dialog.LoadingDialog;
import app.media.ffmpeg.FfmpegCallback;
import app.media.ffmpeg.PathCallback;
import app.media.api.ApiCallback;
import app.media.callbacks.BackHandler;

import b.f.b.c_2;
import b.t.v;

import c.h.a.a.i1.k;
import c.h.a.a.i1.p;
import c.h.a.a.i1.r;
import c.h.a.a.i1.u;
import c.h.a.a.v0.b_2;

import com.google.android.exoplayer2.ui.PlayerView;
import com.tft.wavetrimmer2.WaveTrimmer;

import app.process.h_2;
import app.process.i_2;

import java.io.File;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArraySet;

import net.elriren.elriRen.R;
import net.elriren.elriRen.activities.BottomActivity;

/**
 * Editor for a recorded story. It plays the clip, can open a wave trimmer over it, and uploads
 * either the clip or a copy with an audio track swapped in.
 */
public class StoryEditorFragment extends Fragment
{
    public  c.h.a.a.t0                 player = null;
    public  String                     videoPath;
    public  c.h.a.a.g1.d_2             dataSourceFactory;
    public  p                          bandwidthMeter       = new p();
    public  k.a_2             mediaSourceFactory;
    public  LinearLayout               editorLayout;
    public  LinearLayout               waveView;
    /**
     * Used only as the -ss value in the remux command. Nothing in this class assigns it, so it
     * stays 0 unless it is set from outside.
     */
    public  double                     duration             = 0;
    public  boolean                    waveVisible          = false;
    public  WaveTrimmer                waveTrimmer;
    public  View                       rootView;
    /**
     * Chooses the upload path. True builds a remuxed file first and uploads that; false uploads
     * the recording as it is.
     */
    public  boolean                    trimmed              = false;

    /**
     * Toggles the wave trimmer overlay. Opening hides the editor controls and inflates a new wave
     * view into the root. Closing restores the controls and drops the view, so the next open
     * inflates a fresh one.
     */
    public void toggleWaveView()
    {
        if (!waveVisible)
        {
            editorLayout.setVisibility(View.INVISIBLE);
            // Mute the player
            player.A();
            float volume = c.h.a.a.j1.c0.a(0.0F, 0.0F, 1.0F);
            // Listeners are notified only when the value actually changes, so opening the overlay
            // again does not notify them a second time.
            if (player.z != volume)
            {
                player.z = volume;
                player.z();
                for (c.h.a.a.v0.a_2 listener : (CopyOnWriteArraySet<c.h.a.a.v0.a_2>) (CopyOnWriteArraySet) player.g)
                {
                    listener.f();
                    for (b_2 innerListener : listener.b_4)
                    {
                        innerListener.w();
                    }
                }
            }
            // The fragment layout's root must be a ConstraintLayout, or this cast throws
            // ClassCastException.
            ConstraintLayout col = (ConstraintLayout)rootView;
            // Inflated with a null parent, so the XML root's own layout params are ignored and the
            // params passed to addView apply instead.
            waveView = (LinearLayout)LayoutInflater.from(t()).inflate(R.layout.partial_wave_view,null);
            ((ViewGroup)rootView).addView(waveView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            // Copy the constraints of the root layout's children, then attach the wave view to the root layout
            c_2 cs = new c_2();
            int count = col.getChildCount();
            cs.a.clear();
            // The wave view was just added, so it is one of these children. Its layout must give
            // it an id too, because any child without one aborts with a RuntimeException.
            for (int i = 0; i < count; i++)
            {
                View view = col.getChildAt(i);
                ConstraintLayout.a_2 layoutParams = (ConstraintLayout.a_2)view.getLayoutParams();
                int id = view.getId();
                if (id == -1)
                    throw new RuntimeException("All children of ConstraintLayout must have ids to use ConstraintSet");

                if (!cs.a.containsKey(id))
                    cs.a.put(id, new c_2.a_2());

                c_2.a_2 constraint = cs.a.get(id);
                constraint.a(id, layoutParams);
                constraint.J = view.getVisibility();
                constraint.U = view.getAlpha();

                constraint.X = view.getRotation();
                constraint.Y = view.getRotationX();
                constraint.Z = view.getRotationY();
                constraint.a0 = view.getScaleX();
                constraint.b0 = view.getScaleY();

                float pivotX = view.getPivotX();
                float pivotY = view.getPivotY();

                // A zero pivot on both axes is not copied, so an untouched view keeps its stored
                // pivot values.
                if ((pivotX != 0.0) || (pivotY != 0.0))
                {
                    constraint.c0 = pivotX;
                    constraint.d0 = pivotY;
                }

                constraint.e0 = view.getTranslationX();
                constraint.f0 = view.getTranslationY();

                constraint.g0 = view.getTranslationZ();

                if (constraint.V)
                    constraint.W = view.getElevation();

                if ((view instanceof b.f.b.a_2))
                {
                    b.f.b.a_2 barrier = (b.f.b.a_2)view;
                    constraint.r0 = barrier.d();
                    constraint.u0 = barrier.getReferencedIds();
                    constraint.s0 = barrier.getType();
                }
            }
            // The loop above already created the wave view's entry. The check only guards the case
            // where it is absent.
            int waveViewId = waveView.getId();
            int rootId = col.getId();
            if (!cs.a.containsKey(waveViewId))
                cs.a.put(waveViewId, new c_2.a_2());

            c_2.a_2 waveLay = cs.a.get(waveViewId);
            switch (4) {
                case 3:
                {
                    waveLay.m              = rootId;
                    waveLay.l               = -1;
                    waveLay.p            = -1;
                    waveLay.F = 0;
                    break;
                }
                case 4:
                {
                    waveLay.o             = rootId;
                    waveLay.n              = -1;
                    waveLay.p            = -1;
                    waveLay.G = 0;
                    break;
                }
                case 1:
                {
                    throw new IllegalArgumentException(new StringBuilder().append("Left to ").append(cs.a(4)).append(" undefined").toString());
                }
                case 2:
                {
                    throw new IllegalArgumentException(new StringBuilder().append("right to ").append(cs.a(4)).append(" undefined").toString());
                }
                case 5:
                {
                    throw new IllegalArgumentException(new StringBuilder().append("right to ").append(cs.a(4)).append(" undefined").toString());
                }
                case 6:
                {
                    throw new IllegalArgumentException(new StringBuilder().append("right to ").append(cs.a(4)).append(" undefined").toString());
                }
                case 7:
                {
                    throw new IllegalArgumentException(new StringBuilder().append("right to ").append(cs.a(4)).append(" undefined").toString());
                }
                default:
                {
                    throw new IllegalArgumentException(cs.a(4) + " to " + cs.a(4) + " unknown");
                }
            }
            cs.a(col);
            col.setConstraintSet(null);
            waveTrimmer = (WaveTrimmer) waveView.findViewById(R.id.wave_trimmer);
            waveTrimmer.
                a(new WaveTrimmer.a_2() {});
            player.a(0L);
            player.a(true);
            waveVisible = true;
        }
        else
        {
            // Closing keeps the waveTrimmer reference. Only waveView is cleared, and the next open
            // reassigns both.
            editorLayout.setVisibility(View.VISIBLE);
            waveTrimmer.b();
            waveTrimmer.a();
            waveView.removeAllViews();
            ((ConstraintLayout)rootView).removeView(waveView);
            waveView = null;
            waveVisible = false;
        }
    }

    @Nullable
    @Override
    public View a(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false, so the view is returned without being attached to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_story_editor, container, false);
        c.h.a.a.g1.b_2.d_2 httpDataSourceFactory = new c.h.a.a.g1.b_2.d_2(bandwidthMeter);
        dataSourceFactory = new c.h.a.a.g1.d_2(httpDataSourceFactory);
        PlayerView playerView = rootView.findViewById(R.id.player_view);
        playerView.setShowMultiWindowTimeBar(true);
        FrameLayout frame = playerView.findViewById(R.id.exo_expand_card);
        frame.setVisibility(View.GONE);
        player = v.a(t(),
            dataSourceFactory);
        player.a(2);
        playerView.setPlayer(player);
        playerView.c();
        playerView.setUseController(false);
        mediaSourceFactory = new r(t(),
            c.h.a.a.j1.c0.a(t(), "yourApplicationName"));
        k.a_2 dataSourceFactory = mediaSourceFactory;
        u loadErrorHandlingPolicy = new u();
        c.h.a.a.a1.e_2 extractorsFactory = new c.h.a.a.a1.e_2();
        v.c(!false);

        // Requires videoPath to be set from the VIDEO_NAME argument before the view is created. If
        // it is null, Uri.parse throws NullPointerException.
        String mediaUrl = videoPath;
        Uri uri = Uri.parse(mediaUrl);
        c.h.a.a.e1.x videoSource =
            new c.h.a.a.e1.x(uri, dataSourceFactory, extractorsFactory, loadErrorHandlingPolicy,
            null, 1048576, null, null);
        player.a(videoSource);
        player.a(true);
        editorLayout    = rootView.findViewById(R.id.ll_editor);
        ImageButton playBut = rootView.findViewById(R.id.story_play);
        playBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds an ffmpeg command that takes video from the recording and audio from
                // cancion.mp3 on external storage. Both streams are copied without re-encoding,
                // and output stops at the shorter stream. The callback then uploads the output
                // path.
                if (trimmed) {
                    Context context = t();
                    String inputPath = videoPath;
                    String audioPath = Environment.getExternalStorageDirectory()+"/cancion.mp3";
                    double startPos = duration;
                    PathCallback audioPathCallback = (String path) -> uploadStory(path);
                    // hh is the 12-hour field, so two runs exactly twelve hours apart to the
                    // second would produce the same output name.
                    CharSequence date = DateFormat.format("yyyy_MM_dd_hh_mm_ss", new Date());
                    String outputPath = Environment.getExternalStorageDirectory()+"/Output_"+date+".mp4";
                    // -ss comes before the second -i, so it offsets the audio input, not the
                    // video. For example, duration 12.5 skips the first 12.5 s of the song.
                    String command = "-i "+inputPath+" -ss "+startPos+
                        " -i "+audioPath+" -map 0:v -map 1:a -c copy -shortest "+outputPath;
                    if (i_2.c_4 == null) {
                        i_2.c_4 = new i_2(new h_2(context));
                    }
                    if (i_2.c_4.a()) {
                        if (i_2.c_4 == null) {
                            i_2.c_4 = new i_2(new h_2(context));
                        }
                        // The command is split on single spaces, so no path in it may contain a
                        // space or the arguments shift.
                        String[] cmd = command.split(" ");
                        i_2.c_4.a(cmd, new FfmpegCallback(true,inputPath, audioPathCallback, outputPath, context));
                    } else {
                        Log.d("MediaApp","Not supported");
                        Toast.makeText(context, "FFmpeg is not supported!", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                    uploadStory(videoPath);
            }
        });
        ImageButton musicBut = rootView.findViewById(R.id.ib_music);
        musicBut.setOnClickListener(view -> toggleWaveView());
        ((BottomActivity)m()).setBackHandler(new BackHandler() {

        });
        return rootView;
    }

    @Override
    public void b(@Nullable Bundle savedInstanceState)
    {
        super.b(savedInstanceState);
        // Reads the path that StoryRecordFragment stores under VIDEO_NAME.
        Bundle bundle = this.i;
        if (bundle != null)
        {
            videoPath = bundle.getString("VIDEO_NAME");
        }
    }

    @Override
    public void q0()
    {
        H = true;
        ((b.b.k.l)m()).o().e();
    }

    @Override
    public void s0()
    {
        // After this, player is null, so toggleWaveView must not run again on this instance. The
        // trimmer is only cleaned up if the overlay was open.
        H = true;
        player.c(false);
        player.x();
        player = null;
        if (waveVisible)
        {
            waveTrimmer.a();
            waveTrimmer.b();
            waveTrimmer=null;
        }
    }

    /**
     * Shows a loading dialog and uploads the file. The screen is left only after the server
     * reports success.
     */
    public void uploadStory(String filePath)
    {
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.showLoading(m().j());
        File vidFile = new File(filePath);
        ElrirenApi.uploadStory(vidFile,new ApiCallback() {
            @Override
            public void accept(Object object) {
                // This cast unboxes, so the callback must deliver a non-null Boolean.
                boolean success = (boolean)object;
                if (success) {
                    loadingDialog.hide(false,false);
                    Toast.makeText(t(),"Story uploaded!",Toast.LENGTH_SHORT).show();
                    m().onBackPressed();
                }
            }
        });
    }

}
