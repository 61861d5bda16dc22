package app.media;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.media.model.Event;

import b.l.a.r;

import c.j.a.b_2;
import c.j.a.p;

import com.otaliastudios.cameraview.CameraView;

import j.a.a.c_2;
import j.a.a.m;

import java.io.File;
import java.util.Locale;

import net.elriren.elriRen.R;
import net.elriren.elriRen.activities.UploadVideoActivity;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Camera screen that records into the app files directory. When a result arrives, it either opens
 * the story editor or starts UploadVideoActivity, depending on the IS_STORY argument.
 */
public class StoryRecordFragment extends Fragment
{

    public CameraView          cameraView;
    public boolean             recording           = false;
    public boolean             isStory;
    public boolean             stopping            = false;
    public CountDownTimer      countDownTimer;
    public TextView            timeText;
    public CardView            timeCard;
    public long                startTime           = 0;
    public Handler             handler             = new Handler();
    public Runnable            timeUpdater         = new Runnable()
    {
        @Override
        public void run()
        {
            // Elapsed time since startTime, shown as minutes:seconds. For example, 125300 ms gives
            // 125 s, which displays as "2:05".
            long millis = System.currentTimeMillis() - startTime;
            int seconds = (int) (millis / 1000);

            int minutes = seconds / 60;
            seconds = seconds % 60;

            timeText.setText(String.format(Locale.forLanguageTag("es"),"%d:%02d", minutes, seconds));
            // Reposts itself every 500 ms, so it keeps running until it is removed from the
            // handler. Updating twice a second keeps the shown second no more than half a second
            // late.
            handler.postDelayed(this, 500);
        }
    };

    @Override
    public void r0()
    {
        H = true;
        c_2.b().b(this);
    }

    @Override
    public void s0()
    {
        c_2.b().c(this);
        H = true;
    }

    /**
     * IS_STORY is read without a default, so this fragment should be created only through this
     * factory.
     */
    public static StoryRecordFragment newInstance(boolean aStory)
    {
        Bundle args = new Bundle();
        args.putBoolean("IS_STORY",aStory);
        StoryRecordFragment fragment = new StoryRecordFragment();
        fragment.k(args);
        return fragment;
    }

    @Nullable
    @Override
    public View a(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_story_record, container, false);
        isStory = r().getBoolean("IS_STORY");

        cameraView = view.findViewById(R.id.camera);
        cameraView.setLifecycleOwner(this);
        cameraView.setFacing(c.j.a.q.d_2.FRONT);
        cameraView.a(new b_2()
        {
            @Override
            public void a(@NonNull p result)
            {
                Log.d("MediaApp",result.a.getAbsolutePath());
                if (isStory)
                {
                    // The path is rebuilt from the files directory plus the result's file name.
                    // This means the recording must sit directly in getFilesDir(), as video.mp4
                    // does below.
                    String videoPath = StoryRecordFragment.this.m().getFilesDir() + File.separator + result.a.getName();
                    Fragment storyEditor = new StoryEditorFragment();
                    Bundle args = new Bundle();
                    args.putString("VIDEO_NAME",videoPath);
                    storyEditor.k(args);
                    r transaction = StoryRecordFragment.this.m().j().a();
                    transaction.a((String) null);
                    transaction.a(R.id.fragment, storyEditor, "CAMERA_PLAYER");
                    transaction.a();
                }
                else
                {
                    Intent intent = new Intent(StoryRecordFragment.this.m(),UploadVideoActivity.class);
                    intent.putExtra("VIDEO_PATH",StoryRecordFragment.this.m().getFilesDir() + File.separator + result.a.getName());
                    StoryRecordFragment.this.a(intent);
                }
            }
        });
        timeCard = (CardView)view.findViewById(R.id.cv_time);
        timeCard.setVisibility(View.INVISIBLE);
        timeText = (TextView)view.findViewById(R.id.tv_streaming_time);
        return view;
    }

    @Override
    public void b(@Nullable Bundle savedInstanceState)
    {
        super.b(savedInstanceState);
    }

    @m(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event<CameraFragment> event)
    {
        int notificationID = event.getNotificationID();
        // Notification 1 toggles recording. Any other id flips the camera facing.
        if (notificationID == 1)
            if (recording)
            {
                cameraView.f();
                recording = false;
            }
            else
            {
                // Every recording overwrites the same video.mp4 in the files directory.
                cameraView.a(new File(m().getFilesDir(),"video.mp4"));
                recording = true;
            }
        else
        {
            c.j.a.q.d_2 facing = c.j.a.q.d_2.BACK;
            // Only BACK switches to FRONT. Any other facing value switches to BACK.
            if (cameraView.getFacing() == c.j.a.q.d_2.BACK)
                facing = c.j.a.q.d_2.FRONT;

            cameraView.setFacing(facing);
        }
    }

    /**
     * Holds the owning fragment so RecordCountDownTimer can reach its fields.
     */
    public class RecordTask
    {

        final StoryRecordFragment owner;

        RecordTask(StoryRecordFragment frag)
        {
            owner = frag;
        }

    }
}
