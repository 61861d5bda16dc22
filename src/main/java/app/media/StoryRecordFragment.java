/*
 * Records video with a front-facing CameraView that EventBus events control while the fragment is
 * started. Each new video is written to video.mp4 in the app's files directory. When a video is
 * taken, a story opens StoryEditorFragment in place of this fragment with that path, and any other
 * recording starts UploadVideoActivity with it. A self-reposting Runnable, once posted to the
 * handler, shows the time elapsed since startTime as m:ss.
 */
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

import androidx.fragment.app.FragmentTransaction;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Facing;

import com.otaliastudios.cameraview.CameraView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.Locale;

import net.elriren.elriRen.R;
import net.elriren.elriRen.activities.UploadVideoActivity;

import org.greenrobot.eventbus.ThreadMode;

public class StoryRecordFragment extends Fragment
{

    public CameraView          cameraView;
    /**
     * Records whether takeVideo was last called, so the same notification 1 either starts or stops
     * the recording.
     */
    public boolean             recording           = false;
    public boolean             isStory;
    /**
     * RecordCountDownTimer.onFinish clears this flag before it stops the video.
     */
    public boolean             stopping            = false;
    public CountDownTimer      countDownTimer;
    public TextView            timeText;
    public CardView            timeCard;
    /**
     * Wall-clock millis that the elapsed-time text counts from.
     */
    public long                startTime           = 0;
    public Handler             handler             = new Handler();
    public Runnable            timeUpdater         = new Runnable()
    {
        @Override
        public void run()
        {
            // For example, 125,400 ms gives 125 seconds, then 2 minutes and 5 seconds, shown as
            // 2:05.
            long millis = System.currentTimeMillis() - startTime;
            int seconds = (int) (millis / 1000);

            int minutes = seconds / 60;
            seconds = seconds % 60;

            timeText.setText(String.format(Locale.forLanguageTag("es"),"%d:%02d", minutes, seconds));
            // Reposting itself keeps the text updating every half second until the runnable is
            // removed from the handler.
            handler.postDelayed(this, 500);
        }
    };

    @Override
    public void onStart()
    {
        super.onStart();
        // The fragment is registered in onStart and unregistered in onStop, so onMessageEvent
        // receives events only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public static StoryRecordFragment newInstance(boolean isStory)
    {
        Bundle args = new Bundle();
        // onCreateView reads IS_STORY from these arguments, so instances need to be created
        // through this method.
        args.putBoolean("IS_STORY",isStory);
        StoryRecordFragment fragment = new StoryRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_story_record, container, false);
        isStory = getArguments().getBoolean("IS_STORY");

        cameraView = view.findViewById(R.id.camera);
        // Binding the camera to this fragment's lifecycle opens and closes it along with the
        // fragment.
        cameraView.setLifecycleOwner(this);
        cameraView.setFacing(Facing.FRONT);
        cameraView.addCameraListener(new CameraListener()
        {
            @Override
            public void onVideoTaken(@NonNull VideoResult result)
            {
                Log.d("MediaApp",result.getFile().getAbsolutePath());
                if (isStory)
                {
                    // The path is rebuilt from the files directory and the file name, which
                    // matches the video.mp4 target passed to takeVideo.
                    String videoPath = StoryRecordFragment.this.getActivity().getFilesDir() + File.separator + result.getFile().getName();
                    Fragment storyEditor = new StoryEditorFragment();
                    Bundle args = new Bundle();
                    args.putString("VIDEO_NAME",videoPath);
                    storyEditor.setArguments(args);
                    FragmentTransaction transaction = StoryRecordFragment.this.getActivity().getSupportFragmentManager().beginTransaction();
                    // Putting the transaction on the back stack lets the back button return to the
                    // camera.
                    transaction.addToBackStack(null);
                    transaction.replace(R.id.fragment, storyEditor, "CAMERA_PLAYER");
                    transaction.commit();
                }
                else
                {
                    Intent intent = new Intent(StoryRecordFragment.this.getActivity(),UploadVideoActivity.class);
                    intent.putExtra("VIDEO_PATH",StoryRecordFragment.this.getActivity().getFilesDir() + File.separator + result.getFile().getName());
                    StoryRecordFragment.this.startActivity(intent);
                }
            }
        });
        timeCard = view.findViewById(R.id.cv_time);
        // The elapsed-time card starts hidden.
        timeCard.setVisibility(View.INVISIBLE);
        timeText = view.findViewById(R.id.tv_streaming_time);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event<CameraFragment> event)
    {
        // ThreadMode.MAIN delivers this on the main thread, where the camera view calls below are
        // made.
        int notificationID = event.getNotificationID();
        // Notification 1 toggles recording and 2 flips the camera facing; 3 (a picked file) is not for here.
        if (notificationID == 1)
            if (recording)
            {
                cameraView.stopVideo();
                recording = false;
            }
            else
            {
                // Every take goes to the same video.mp4, so each new recording overwrites the
                // previous one.
                cameraView.takeVideo(new File(getActivity().getFilesDir(),"video.mp4"));
                recording = true;
            }
        else
        {
            if (notificationID != 2)
                return;
            // Any facing other than BACK switches to BACK, and BACK switches to FRONT.
            Facing facing = Facing.BACK;
            if (cameraView.getFacing() == Facing.BACK)
                facing = Facing.FRONT;

            cameraView.setFacing(facing);
        }
    }

    public class RecordTask
    {

        /**
         * The fragment whose flag and camera RecordCountDownTimer acts on.
         */
        final StoryRecordFragment owner;

        RecordTask(StoryRecordFragment fragment)
        {
            owner = fragment;
        }

    }
}
