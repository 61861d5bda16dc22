package app.media;

import android.os.CountDownTimer;

/**
 * Ticks do nothing. When the countdown ends, it clears the owner's stopping flag and then calls
 * stopVideo() on its camera view.
 */
public class RecordCountDownTimer extends CountDownTimer
{
    public final StoryRecordFragment.RecordTask outer;

    public RecordCountDownTimer(StoryRecordFragment.RecordTask recordTask, long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        outer = recordTask;
    }

    @Override
    public void onTick(long millisUntilFinished)
    {

    }

    @Override
    public void onFinish()
    {
        boolean aStopping = false;
        outer.owner.stopping = aStopping;
        outer.owner.cameraView.stopVideo();
    }
}
