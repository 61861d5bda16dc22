package app.media;

import android.os.CountDownTimer;

/**
 * Ticks do nothing. When the countdown ends, it clears the owner's stopping flag and then calls
 * stopVideo() on its camera view.
 */
public class RecordCountDownTimer extends CountDownTimer
{
    public final StoryRecordFragment.RecordTask recordTask;

    public RecordCountDownTimer(StoryRecordFragment.RecordTask task, long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        recordTask = task;
    }

    @Override
    public void onTick(long millisUntilFinished)
    {

    }

    @Override
    public void onFinish()
    {
        recordTask.owner.stopping = false;
        recordTask.owner.cameraView.stopVideo();
    }
}
